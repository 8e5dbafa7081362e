/*
 * Immutable projected point. getX returns north and getY returns east, so swapping the getters at
 * a call site exchanges the axes.
 */
package com.garmefen.geodesy.earth.projection.point;

/**
 * Projected point: east (y), north (x) and height in metres
 */
public class PointENH {

	private final double east;
	private final double north;
	private final double height;

	public PointENH(double east, double north, double height) {
		this.east = east;
		this.north = north;
		this.height = height;
	}

	/** @return east */
	public double getY() {
		return east;
	}

	/** @return north */
	public double getX() {
		return north;
	}

	public double getHeight() {
		return height;
	}
}
