/*
 * Shows the datum of one side of a loaded grid file and lets the user choose a map projection and
 * whether its approximation formulas are used. getGeodeticDatum combines these into a fresh datum.
 * Changing the selected projection notifies every registered listener.
 */
package com.garmefen.geodesy.geotra.gui.panel;

import com.garmefen.geodesy.earth.datum.GeodeticDatum;
import com.garmefen.geodesy.earth.projection.MapProjection;
import com.garmefen.geodesy.earth.projection.ProjectionType;
import com.garmefen.geodesy.geotra.gui.GeoTra;
import com.garmefen.geodesy.geotra.io.nt.NTGrid;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Geodetic reference system of one side: datum of the grid, map projection and its formulas
 */
public class GridSystemPanel extends JPanel {

	private static final long serialVersionUID = 4213775802134568195L;

	private NTGrid[] grids;
	private GeodeticDatum datum;
	private final JLabel datumLabel = new JLabel();
	private final JComboBox<String> projectionCB = new JComboBox<String>();
	private final JCheckBox approximationCB = new JCheckBox(GeoTra.BABEL.getString("GridSystemPanel", "approximation"), true);
	private final List<ProjectionChangedListener> listeners = new ArrayList<ProjectionChangedListener>();

	public GridSystemPanel() {
		super(new FlowLayout(FlowLayout.LEFT, 10, 3));
		// Items follow ProjectionType.values() order, so getProjectionType can map the selected
		// index straight back to the type.
		for (ProjectionType type : ProjectionType.values())
			projectionCB.addItem(type.getLabel());
		projectionCB.addActionListener(e -> {
			for (ProjectionChangedListener listener : listeners)
				listener.projectionChanged(getProjectionType());
		});
		add(datumLabel);
		add(new JLabel(GeoTra.BABEL.getString("GridSystemPanel", "projection")));
		add(projectionCB);
		add(approximationCB);
	}

	/**
	 * Keeps the grids and shows the datum of this side
	 * @param grids sub grids of the grid file
	 * @param type datum type of this side (source or target system of the grid header)
	 */
	public void setGrid(NTGrid[] grids, String type) {
		this.grids = grids;
		// The datum comes from the first sub grid: a type equal to its source datum type picks the
		// source datum, and any other type picks the target.
		datum = type.equals(grids[0].getSourceDatum().getType()) ? grids[0].getSourceDatum() : grids[0].getTargetDatum();
		datumLabel.setText(String.format(GeoTra.BABEL.getString("GridSystemPanel", "datum"), datum.getType(), datum.getEllipsoid()));
	}

	public NTGrid[] getGrids() {
		return grids;
	}

	/** @return datum of this side with the chosen map projection */
	public GeodeticDatum getGeodeticDatum() {
		// Each call builds a new MapProjection, so a changed projection or checkbox takes effect
		// on the next call.
		return new GeodeticDatum(datum.getType(), datum.getEllipsoid(), new MapProjection(datum.getEllipsoid(), getProjectionType(), approximationCB.isSelected()));
	}

	/** Registers the listener and tells it the current projection */
	public void addProjectionChangedListener(ProjectionChangedListener listener) {
		listeners.add(listener);
		// The immediate call lets a new listener match the current selection before any change
		// happens.
		listener.projectionChanged(getProjectionType());
	}

	private ProjectionType getProjectionType() {
		return ProjectionType.values()[projectionCB.getSelectedIndex()];
	}
}
