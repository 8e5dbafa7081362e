/*
 * Immutable geographic point with latitude and longitude in radians, the unit the Ellipsoid series
 * expect.
 */
package com.garmefen.geodesy.earth.projection.point;

/**
 * Geographic point: latitude and longitude in radians, height in metres
 */
public class PointLatLonH {

	private final double latitude;
	private final double longitude;
	private final double height;

	public PointLatLonH(double latitude, double longitude, double height) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.height = height;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getHeight() {
		return height;
	}
}
