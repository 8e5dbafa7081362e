/*
 * Tells the batch reader whether lines hold latitude/longitude or east/north.
 */
package com.garmefen.geodesy.geotra.io;

/**
 * Coordinate type of a batch point file
 */
public enum CoordinateType {
	LatLonHeight,
	EastNorthHeight
}
