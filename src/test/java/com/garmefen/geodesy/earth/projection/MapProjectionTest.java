/*
 * Checks map projections on GRS80: meridian arc length, round trips for every projection type in
 * strict and approximated form, agreement of the two forms, and false easting with zone prefix for
 * default and chosen central meridians.
 */
package com.garmefen.geodesy.earth.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmefen.geodesy.earth.ellipsoid.Ellipsoid;
import com.garmefen.geodesy.earth.projection.point.PointENH;
import com.garmefen.geodesy.earth.projection.point.PointLatLonH;

import org.junit.Test;

public class MapProjectionTest {

	private static final Ellipsoid GRS80 = new Ellipsoid(6378137.0, 6356752.31414);
	/**
	 * Multiplying by RHO turns degrees into radians.
	 */
	private static final double RHO = Math.PI / 180.0;

	private static PointLatLonH bl(double latDeg, double lonDeg) {
		// Height 12.5 must pass through both directions unchanged.
		return new PointLatLonH(latDeg * RHO, lonDeg * RHO, 12.5);
	}

	private static void assertRoundTrip(ProjectionType type, boolean approx, PointLatLonH p, double... origin) {
		MapProjection mp = new MapProjection(GRS80, type, approx);
		// Optional origin values are longitude, then latitude, in radians.
		PointENH en = origin.length == 0 ? mp.LatLon2EastNorth(p) : mp.LatLon2EastNorth(p, origin[0], origin[1]);
		PointLatLonH back = origin.length == 0 ? mp.EastNorth2LatLon(en) : mp.EastNorth2LatLon(en, origin[0], origin[1]);
		String msg = type + (approx ? " approx" : " strict");
		assertEquals(msg, p.getLatitude(), back.getLatitude(), 1e-9);
		assertEquals(msg, p.getLongitude(), back.getLongitude(), 1e-9);
		assertEquals(msg, p.getHeight(), back.getHeight(), 0.0);
	}

	@Test
	public void meridianArcOfGrs80() {
		// Latitude π/2 gives the arc from the equator to the pole.
		assertEquals(10001965.729, GRS80.getMeridianArcLengthFromLatitude(Math.PI / 2.0), 1e-3);
		// Arc to latitude inverts latitude to arc within 1e-11 rad.
		assertEquals(0.9, GRS80.getLatitudeFromMeridianArcLength(GRS80.getMeridianArcLengthFromLatitude(0.9)), 1e-11);
	}

	@Test
	public void roundTripsOfEveryType() {
		for (boolean approx : new boolean[] { true, false }) {
			assertRoundTrip(ProjectionType.GK_3, approx, bl(52.3, 10.4));
			assertRoundTrip(ProjectionType.GK_6, approx, bl(48.1, 13.9));
			assertRoundTrip(ProjectionType.UTM_NORTH, approx, bl(50.7, 7.1));
			assertRoundTrip(ProjectionType.UTM_SOUTH, approx, bl(-33.9, 18.4));
			assertRoundTrip(ProjectionType.MGI_M31, approx, bl(47.5, 14.1));
			assertRoundTrip(ProjectionType.MGI_DKSBiH_GK, approx, bl(43.9, 17.6));
			assertRoundTrip(ProjectionType.MGI_DKSBiH_UTM, approx, bl(44.2, 18.3));
			// Soldner needs its origin, passed as longitude then latitude.
			assertRoundTrip(ProjectionType.SOLDNER, approx, bl(52.42, 13.63), 13.62720366 * RHO, 52.41864827 * RHO);
		}
	}

	@Test
	public void strictAndApproximatedAgreeNearTheCentralMeridian() {
		for (ProjectionType type : new ProjectionType[] { ProjectionType.GK_3, ProjectionType.UTM_NORTH, ProjectionType.UTM_SOUTH }) {
			// Southern UTM gets a southern latitude; 10.2° lies 1.2° from the central meridian 9°.
			PointLatLonH p = bl(type.isNorthernHemisphere() ? 51.0 : -51.0, 10.2);
			PointENH approx = new MapProjection(GRS80, type, true).LatLon2EastNorth(p);
			PointENH strict = new MapProjection(GRS80, type, false).LatLon2EastNorth(p);
			assertEquals(type.toString(), approx.getY(), strict.getY(), 1e-3);
			assertEquals(type.toString(), approx.getX(), strict.getX(), 1e-3);
		}
	}

	@Test
	public void centralMeridianGetsFalseEastingWithZonePrefix() {
		// On the central meridian the easting is 500000 plus a million times the zone number: 3
		// for GK 3° at 9°, 2 for GK 6°, 32 for UTM.
		assertEquals(3500000.0, new MapProjection(GRS80, ProjectionType.GK_3).LatLon2EastNorth(bl(50.0, 9.0)).getY(), 1e-6);
		assertEquals(2500000.0, new MapProjection(GRS80, ProjectionType.GK_6).LatLon2EastNorth(bl(50.0, 9.0)).getY(), 1e-6);
		assertEquals(32500000.0, new MapProjection(GRS80, ProjectionType.UTM_NORTH, false).LatLon2EastNorth(bl(50.0, 9.0)).getY(), 1e-6);
		MapProjection gk = new MapProjection(GRS80, ProjectionType.GK_3);
		// A chosen central meridian of 12° gives prefix 4 even though the point lies at 10°.
		PointENH en = gk.LatLon2EastNorth(bl(50.0, 10.0), 12.0 * RHO);
		assertEquals(4000000.0, Math.floor(en.getY() / 1e6) * 1e6, 0.0);
		assertEquals(10.0 * RHO, gk.EastNorth2LatLon(en, 12.0 * RHO).getLongitude(), 1e-9);
		assertTrue(gk.isValidCentralMeridian(12.0 * RHO));
		// 12° is a valid central meridian for GK 3°, 13° is not.
		assertFalse(gk.isValidCentralMeridian(13.0 * RHO));
	}
}
