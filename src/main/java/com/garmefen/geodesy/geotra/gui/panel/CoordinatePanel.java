/*
 * Edits or shows the coordinates of one side: the user types degrees and metres, getters turn them
 * into points in radians and metres, and setters format results back. A radio pair chooses which
 * pair the source side submits, while the target side gets plain labels and read-only fields. As a
 * projection listener it shows or hides the reference fields, and the has-reference checks depend
 * on that visibility.
 */
package com.garmefen.geodesy.geotra.gui.panel;

import com.garmefen.geodesy.earth.projection.ProjectionType;
import com.garmefen.geodesy.earth.projection.point.PointENH;
import com.garmefen.geodesy.earth.projection.point.PointLatLonH;
import com.garmefen.geodesy.geotra.gui.GeoTra;

import info.clearthought.layout.TableLayout;

import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Coordinates of one side (degrees and metres on screen, radians in the points) and the reference of its projection
 */
public class CoordinatePanel extends JPanel implements ProjectionChangedListener {

	private static final long serialVersionUID = -1846127093471262815L;

	final JRadioButton latLonRB = new JRadioButton(text("latLon"), true);
	final JRadioButton eastNorthRB = new JRadioButton(text("eastNorth"));
	final JTextField latTF = new JTextField(12), lonTF = new JTextField(12), eastTF = new JTextField(12), northTF = new JTextField(12), heightTF = new JTextField(12);
	final JTextField refLonTF = new JTextField(12), refLatTF = new JTextField(12);
	private final JLabel refLonLabel = new JLabel(text("refLon")), refLatLabel = new JLabel(text("refLat")), warnLabel = new JLabel();

	/**
	 * @param isSourceSystem true: the user submits coordinates, false: results only
	 * @param hideHeight true: no height field, heights are 0
	 */
	public CoordinatePanel(boolean isSourceSystem, boolean hideHeight) {
		double p = TableLayout.PREFERRED;
		// Three columns (label, first value, second value) and five rows: lat/lon, east/north,
		// height, reference longitude with warning icon, reference latitude.
		TableLayout layout = new TableLayout(new double[][] { { p, p, p }, { p, p, p, p, p } });
		layout.setHGap(5);
		setLayout(layout);
		ButtonGroup group = new ButtonGroup();
		group.add(latLonRB);
		group.add(eastNorthRB);
		// Only the source side gets clickable buttons; the target side shows labels with the same
		// text, so its buttons keep their default, lat/lon selected.
		add(isSourceSystem ? latLonRB : new JLabel(latLonRB.getText()), "0, 0");
		add(latTF, "1, 0");
		add(lonTF, "2, 0");
		add(isSourceSystem ? eastNorthRB : new JLabel(eastNorthRB.getText()), "0, 1");
		add(eastTF, "1, 1");
		add(northTF, "2, 1");
		// Without the height row the field still exists, so an empty field keeps height() at 0.
		if (!hideHeight) {
			add(new JLabel(text("height")), "0, 2");
			add(heightTF, "1, 2");
		}
		add(refLonLabel, "0, 3");
		add(refLonTF, "1, 3");
		add(warnLabel, "2, 3");
		add(refLatLabel, "0, 4");
		add(refLatTF, "1, 4");
		// The reference fields are left editable on both sides.
		for (JTextField tf : new JTextField[] { latTF, lonTF, eastTF, northTF, heightTF })
			tf.setEditable(isSourceSystem);
	}

	private static String text(String key) {
		return GeoTra.BABEL.getString("CoordinatePanel", key);
	}

	private static double value(JTextField tf) {
		try {
			return Double.parseDouble(tf.getText().trim());
		}
		catch (NumberFormatException e) {
			// Empty or unparsable text becomes NaN, which the has-checks use to detect missing
			// input.
			return Double.NaN;
		}
	}

	/** @return height, 0 for an empty field */
	private double height() {
		// An empty field means 0, but text that does not parse gives NaN and so fails hasValues.
		return heightTF.getText().trim().isEmpty() ? 0 : value(heightTF);
	}

	private boolean hasValues(JTextField tf1, JTextField tf2) {
		// Summing lets one NaN test cover all three values; e.g. 48.2 + NaN + 0 is NaN.
		return !Double.isNaN(value(tf1) + value(tf2) + height());
	}

	/**
	 * @param checkValues true: the fields must also hold numbers
	 * @return whether latitude/longitude is the chosen pair
	 */
	public boolean isLatLonCoordsSubmission(boolean checkValues) {
		return latLonRB.isSelected() && (!checkValues || hasValues(latTF, lonTF));
	}

	/**
	 * @param checkValues true: the fields must also hold numbers
	 * @return whether east/north is the chosen pair
	 */
	public boolean isEastNorthCoordsSubmission(boolean checkValues) {
		return eastNorthRB.isSelected() && (!checkValues || hasValues(eastTF, northTF));
	}

	public PointLatLonH getLatLonCoords() {
		return new PointLatLonH(Math.toRadians(value(latTF)), Math.toRadians(value(lonTF)), height());
	}

	public PointENH getEastNorthCoords() {
		return new PointENH(value(eastTF), value(northTF), height());
	}

	public void setLatLonCoords(PointLatLonH point) {
		latTF.setText(format(Math.toDegrees(point.getLatitude()), 9));
		lonTF.setText(format(Math.toDegrees(point.getLongitude()), 9));
		heightTF.setText(format(point.getHeight(), 4));
	}

	public void setEastNorthCoords(PointENH point) {
		// East is taken from getY and north from getX, the same mapping the batch writer uses.
		eastTF.setText(format(point.getY(), 4));
		northTF.setText(format(point.getX(), 4));
		heightTF.setText(format(point.getHeight(), 4));
	}

	private static String format(double value, int digits) {
		// Locale.ENGLISH keeps a decimal point whatever the default locale is, so value() can
		// parse the text back.
		return String.format(Locale.ENGLISH, "%." + digits + "f", value);
	}

	/** @return whether a central meridian is shown and given */
	public boolean hasReferenceLongitude() {
		// A hidden field counts as absent even if it still holds a number.
		return refLonTF.isVisible() && !Double.isNaN(value(refLonTF));
	}

	/** @return whether a central meridian and an origin latitude are shown and given */
	public boolean hasReferenceLongitudeAndLatitude() {
		return hasReferenceLongitude() && refLatTF.isVisible() && !Double.isNaN(value(refLatTF));
	}

	/** @return central meridian in radians */
	public double getReferenceLongitude() {
		return Math.toRadians(value(refLonTF));
	}

	/** @return origin latitude in radians */
	public double getReferenceLatitude() {
		return Math.toRadians(value(refLatTF));
	}

	/**
	 * Shows a warning icon with this tooltip beside the central meridian
	 * @param message tooltip, null clears the warning
	 */
	public void displayWarningMessage(String message) {
		warnLabel.setIcon(message == null ? null : new ImageIcon(getClass().getResource("/com/garmefen/geodesy/geotra/gui/icon/exclamation.png")));
		warnLabel.setToolTipText(message);
	}

	/** Shows the central meridian for Gauss-Krüger, UTM and Soldner, the origin latitude for Soldner only */
	@Override
	public void projectionChanged(ProjectionType type) {
		// The longitude reference is shown unless the type name starts with MGI_M; the latitude
		// reference only for SOLDNER.
		boolean lon = !type.name().startsWith("MGI_M"), lat = type == ProjectionType.SOLDNER;
		refLonLabel.setVisible(lon);
		refLonTF.setVisible(lon);
		refLatLabel.setVisible(lat);
		refLatTF.setVisible(lat);
		// Relayout is needed after visibility changes.
		revalidate();
	}
}
