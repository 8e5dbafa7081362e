/*
 * Pairs a fixed type name and ellipsoid with a map projection that can be replaced or left null.
 * toString yields only the type, so lists and combo boxes show the name.
 */
package com.garmefen.geodesy.earth.datum;

import com.garmefen.geodesy.earth.ellipsoid.Ellipsoid;
import com.garmefen.geodesy.earth.projection.MapProjection;

/**
 * Geodetic datum: its type (name), ellipsoid and the map projection chosen for it
 */
public class GeodeticDatum {

	private final String type;
	private final Ellipsoid ellipsoid;
	private MapProjection mapProjection;

	public GeodeticDatum(String type, Ellipsoid ellipsoid, MapProjection mapProjection) {
		this.type = type;
		this.ellipsoid = ellipsoid;
		this.mapProjection = mapProjection;
	}

	public String getType() {
		return type;
	}

	public Ellipsoid getEllipsoid() {
		return ellipsoid;
	}

	/** @return map projection, null while none is chosen */
	public MapProjection getMapProjection() {
		return mapProjection;
	}

	public void setMapProjection(MapProjection mapProjection) {
		this.mapProjection = mapProjection;
	}

	@Override
	public String toString() {
		return type;
	}
}
