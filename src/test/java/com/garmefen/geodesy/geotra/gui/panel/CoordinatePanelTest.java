/*
 * Checks when the coordinate panel reports a complete latitude/longitude or east/north entry, and
 * which reference fields each projection type needs.
 */
package com.garmefen.geodesy.geotra.gui.panel;

import static org.junit.Assert.*;

import com.garmefen.geodesy.earth.projection.ProjectionType;
import com.garmefen.geodesy.earth.projection.point.PointLatLonH;

import org.junit.Test;

public class CoordinatePanelTest {

	@Test
	public void submissionNeedsChosenPairAndNumbers() {
		CoordinatePanel panel = new CoordinatePanel(true, false);
		// Without the number check the chosen pair is enough; with it, empty fields fail.
		assertTrue(panel.isLatLonCoordsSubmission(false));
		assertFalse(panel.isLatLonCoordsSubmission(true));
		panel.latTF.setText("51.5");
		panel.lonTF.setText("9.25");
		assertTrue(panel.isLatLonCoordsSubmission(true));
		PointLatLonH point = panel.getLatLonCoords();
		assertEquals(Math.toRadians(51.5), point.getLatitude(), 1e-15);
		// Degrees become radians and an empty height becomes 0, but non-numeric height text fails.
		assertEquals(0, point.getHeight(), 0);
		panel.heightTF.setText("x");
		assertFalse(panel.isLatLonCoordsSubmission(true));
		panel.eastNorthRB.setSelected(true);
		// Choosing east/north switches which submission is valid.
		assertFalse(panel.isLatLonCoordsSubmission(false));
		assertTrue(panel.isEastNorthCoordsSubmission(false));
		panel.heightTF.setText("");
		panel.eastTF.setText("3500000");
		// Both east and north are required; an empty height is accepted.
		assertFalse(panel.isEastNorthCoordsSubmission(true));
		panel.northTF.setText("5700000");
		assertTrue(panel.isEastNorthCoordsSubmission(true));
	}

	@Test
	public void referenceFieldsFollowProjection() {
		CoordinatePanel panel = new CoordinatePanel(false, false);
		panel.refLatTF.setText("51");
		// GK 3° needs only the reference longitude; the latitude text is ignored.
		panel.projectionChanged(ProjectionType.GK_3);
		assertFalse(panel.hasReferenceLongitude());
		panel.refLonTF.setText("10");
		assertTrue(panel.hasReferenceLongitude());
		assertFalse(panel.hasReferenceLongitudeAndLatitude());
		assertEquals(Math.toRadians(10), panel.getReferenceLongitude(), 1e-15);
		// Soldner needs both reference values; MGI M31 needs neither.
		panel.projectionChanged(ProjectionType.SOLDNER);
		assertTrue(panel.hasReferenceLongitudeAndLatitude());
		assertEquals(Math.toRadians(51), panel.getReferenceLatitude(), 1e-15);
		panel.projectionChanged(ProjectionType.MGI_M31);
		assertFalse(panel.hasReferenceLongitude() || panel.hasReferenceLongitudeAndLatitude());
	}
}
