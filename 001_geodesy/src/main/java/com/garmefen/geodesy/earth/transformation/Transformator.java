package com.garmefen.geodesy.earth.transformation;

import com.garmefen.geodesy.earth.datum.GeodeticDatum;
import com.garmefen.geodesy.earth.projection.point.PointENH;
import com.garmefen.geodesy.earth.projection.point.PointLatLonH;
import com.garmefen.geodesy.geotra.io.nt.NTGrid;

/** TODO issue 3: API skeleton, every body is to be written */
public class Transformator {

	public Transformator(NTGrid[] grids, GeodeticDatum sourceDatum, GeodeticDatum targetDatum, boolean autoSelectSubGrid) {
	}

	public HomologuePointSet transformLatitudeLongitudeHeight(PointLatLonH point) {
		throw new UnsupportedOperationException("TODO issue 3");
	}

	public HomologuePointSet transformEastNorthHeight(PointENH point) {
		throw new UnsupportedOperationException("TODO issue 3");
	}

	public void setReferenceLongitudeSourceSystem(double lambda0) {
	}

	public void setReferenceLongitudeTargetSystem(double lambda0) {
	}

	public void setReferenceLongitudeAndLatitudeSourceSystem(double lambda0, double phi0) {
	}

	public void setReferenceLongitudeAndLatitudeTargetSystem(double lambda0, double phi0) {
	}

	public boolean isValidSourceSystemCenterMeridian() {
		throw new UnsupportedOperationException("TODO issue 3");
	}

	public boolean isValidTargetSystemCenterMeridian() {
		throw new UnsupportedOperationException("TODO issue 3");
	}

	public void setValueForExtrapolationLimit(double limit) {
	}

	public boolean hasHigherResolutionGrid() {
		throw new UnsupportedOperationException("TODO issue 3");
	}

	public static NTGrid getSubGrid(NTGrid[] grids, HomologuePointSet pointSet, boolean useSourcePoint) {
		throw new UnsupportedOperationException("TODO issue 3");
	}

	public TransformationType getTransformationType() {
		throw new UnsupportedOperationException("TODO issue 3");
	}
}
