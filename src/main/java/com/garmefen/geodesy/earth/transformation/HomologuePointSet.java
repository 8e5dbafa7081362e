/*
 * Holds one point in both coordinate forms, latitude/longitude/height and east/north/height, for
 * both the source and the target system. Transformator builds it after a grid shift, and the batch
 * writer takes its target half for output. The four references are set once in the constructor and
 * never replaced.
 */
package com.garmefen.geodesy.earth.transformation;

import com.garmefen.geodesy.earth.projection.point.PointENH;
import com.garmefen.geodesy.earth.projection.point.PointLatLonH;

/**
 * One transformed point in the source and in the target system
 */
public class HomologuePointSet {

	private final PointLatLonH sourceLatLon;
	private final PointENH sourceEastNorth;
	private final PointLatLonH targetLatLon;
	private final PointENH targetEastNorth;

	public HomologuePointSet(PointLatLonH sourceLatLon, PointENH sourceEastNorth, PointLatLonH targetLatLon, PointENH targetEastNorth) {
		this.sourceLatLon = sourceLatLon;
		this.sourceEastNorth = sourceEastNorth;
		this.targetLatLon = targetLatLon;
		this.targetEastNorth = targetEastNorth;
	}

	public PointLatLonH getSourcePointLatitudeLongitudeHeight() {
		return sourceLatLon;
	}

	public PointENH getSourcePointEastNorthHeight() {
		return sourceEastNorth;
	}

	public PointLatLonH getTargetPointLatitudeLongitudeHeight() {
		return targetLatLon;
	}

	public PointENH getTargetPointEastNorthHeight() {
		return targetEastNorth;
	}
}
