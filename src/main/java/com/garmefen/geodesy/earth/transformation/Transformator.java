/*
 * Shifts a point from the source datum to the target datum by interpolating an NTv2 sub grid, then
 * projects both ends to east/north with each datum's map projection. One entry point takes
 * latitude/longitude directly and the other first unprojects east/north with the source reference;
 * both lead into transform, which converts radians to seconds with longitudes positive west, as
 * the grids expect. The reference setters and the extrapolation limit stay in effect for every
 * later call, and hasHigherResolutionGrid reflects only the most recent transform.
 */
package com.garmefen.geodesy.earth.transformation;

import com.garmefen.geodesy.earth.datum.GeodeticDatum;
import com.garmefen.geodesy.earth.projection.MapProjection;
import com.garmefen.geodesy.earth.projection.point.PointENH;
import com.garmefen.geodesy.earth.projection.point.PointLatLonH;
import com.garmefen.geodesy.geotra.io.nt.NTGrid;

import java.util.Arrays;
import java.util.List;

/**
 * Datum transformation through NTv2 sub grids, with the map projection of each datum
 */
public class Transformator {

	/** radians of one second of arc */
	private static final double SECOND = Math.PI / 648000.0;

	private final List<NTGrid> grids;
	private final GeodeticDatum sourceDatum, targetDatum;
	private final boolean autoSelectSubGrid;
	/** reference longitude (and latitude) of each side, null for the zone of the point */
	private double[] sourceReference, targetReference;
	/** extrapolation limit in seconds of arc */
	private double limit = 0;
	/**
	 * Reset by every transform, so it stays false when the point lies outside every grid.
	 */
	private boolean hasHigherResolutionGrid = false;

	public Transformator(NTGrid[] grids, GeodeticDatum sourceDatum, GeodeticDatum targetDatum, boolean autoSelectSubGrid) {
		this.grids = Arrays.asList(grids);
		this.sourceDatum = sourceDatum;
		this.targetDatum = targetDatum;
		this.autoSelectSubGrid = autoSelectSubGrid;
	}

	/**
	 * @param point source point, radians
	 * @return the point in both systems, null if no grid holds it
	 */
	public HomologuePointSet transformLatitudeLongitudeHeight(PointLatLonH point) {
		return transform(point, null);
	}

	/**
	 * @param point source point in the source projection
	 * @return the point in both systems, null if no grid holds it
	 */
	public HomologuePointSet transformEastNorthHeight(PointENH point) {
		MapProjection p = sourceDatum.getMapProjection();
		double[] r = sourceReference;
		// The length of the reference array picks the overload: null uses the point's own zone,
		// one element gives a central meridian, two give meridian and origin latitude.
		return transform(r == null ? p.EastNorth2LatLon(point) : r.length == 1 ? p.EastNorth2LatLon(point, r[0]) : p.EastNorth2LatLon(point, r[0], r[1]), point);
	}

	private HomologuePointSet transform(PointLatLonH source, PointENH sourceEastNorth) {
		// Radians divided by SECOND give seconds of arc, and the longitude is negated into the
		// grids' positive-west convention; e.g. 15° east (pi/12 rad) becomes -54000.
		double lat = source.getLatitude() / SECOND, lon = -source.getLongitude() / SECOND;
		hasHigherResolutionGrid = false;
		// The first search allows no extrapolation and descends into sub grids only when
		// autoSelectSubGrid is set.
		NTGrid grid = NTGrid.find(grids, lat, lon, 0, autoSelectSubGrid);
		// The tolerance is tried only when no grid holds the point exactly and a positive limit
		// was set.
		if ((grid == null) && (limit > 0))
			grid = NTGrid.find(grids, lat, lon, limit, autoSelectSubGrid);
		if (grid == null)
			return null;
		// This search always descends, so comparing it with the grid actually used shows whether a
		// finer one was passed over.
		NTGrid finest = NTGrid.find(grids, lat, lon, 0, true);
		hasHigherResolutionGrid = (finest != null) && (finest != grid);
		double[] s = grid.shift(lat, lon);
		// The latitude shift is added, while the longitude shift is subtracted because the grid
		// gives it positive west and the point stores it positive east; the height is carried over
		// unchanged.
		PointLatLonH target = new PointLatLonH(source.getLatitude() + s[0] * SECOND, source.getLongitude() - s[1] * SECOND, source.getHeight());
		// A caller-given east/north is kept as the source projection instead of being recomputed
		// from the unprojected point.
		return new HomologuePointSet(source, sourceEastNorth != null ? sourceEastNorth : project(sourceDatum, sourceReference, source), target, project(targetDatum, targetReference, target));
	}

	/**
	 * Same reference dispatch as in transformEastNorthHeight, applied to either side.
	 */
	private static PointENH project(GeodeticDatum datum, double[] r, PointLatLonH point) {
		MapProjection p = datum.getMapProjection();
		return r == null ? p.LatLon2EastNorth(point) : r.length == 1 ? p.LatLon2EastNorth(point, r[0]) : p.LatLon2EastNorth(point, r[0], r[1]);
	}

	public void setReferenceLongitudeSourceSystem(double lambda0) {
		sourceReference = new double[] { lambda0 };
	}

	public void setReferenceLongitudeTargetSystem(double lambda0) {
		targetReference = new double[] { lambda0 };
	}

	public void setReferenceLongitudeAndLatitudeSourceSystem(double lambda0, double phi0) {
		sourceReference = new double[] { lambda0, phi0 };
	}

	public void setReferenceLongitudeAndLatitudeTargetSystem(double lambda0, double phi0) {
		targetReference = new double[] { lambda0, phi0 };
	}

	public boolean isValidSourceSystemCenterMeridian() {
		// Only the first element, the longitude, is checked; with no reference set the answer is
		// always true.
		return (sourceReference == null) || sourceDatum.getMapProjection().isValidCentralMeridian(sourceReference[0]);
	}

	public boolean isValidTargetSystemCenterMeridian() {
		return (targetReference == null) || targetDatum.getMapProjection().isValidCentralMeridian(targetReference[0]);
	}

	/**
	 * @param limit how far (seconds of arc) a point may lie outside a sub grid and still take
	 *            the shift of its nearest edge; 0 switches the extrapolation off
	 */
	public void setValueForExtrapolationLimit(double limit) {
		this.limit = limit;
	}

	/** @return whether a finer sub grid than the one used held the last transformed point */
	public boolean hasHigherResolutionGrid() {
		return hasHigherResolutionGrid;
	}

	/**
	 * @param useSourcePoint true for the source point of the set, else its target point
	 * @return the finest of grids and their descendants that holds the point, null if none
	 */
	public static NTGrid getSubGrid(NTGrid[] grids, HomologuePointSet pointSet, boolean useSourcePoint) {
		PointLatLonH p = useSourcePoint ? pointSet.getSourcePointLatitudeLongitudeHeight() : pointSet.getTargetPointLatitudeLongitudeHeight();
		// Uses the same seconds and positive-west conversion as transform, always descending to
		// the finest grid.
		return NTGrid.find(Arrays.asList(grids), p.getLatitude() / SECOND, -p.getLongitude() / SECOND, 0, true);
	}

	public TransformationType getTransformationType() {
		return TransformationType.NTv2_GRID;
	}
}
