/*
 * Holds one NTv2 sub grid's limits and node shifts, and answers which grid holds a point and what
 * the interpolated shift there is. Readers build all sub grids first; link then attaches each to
 * the grid its PARENT names, so find can descend from a coarse grid to finer ones.
 */
package com.garmefen.geodesy.geotra.io.nt;

import com.garmefen.geodesy.earth.datum.GeodeticDatum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One NTv2 sub grid. Limits, increments and shifts are in seconds, longitudes positive west;
 * the nodes run row by row from south to north, each row from east to west.
 */
public class NTGrid {

	private final String name, parent;
	private final double sLat, nLat, eLon, wLon, latInc, lonInc;
	private final int cols;
	/** latitude and longitude shift of each node */
	private final double[] shifts;
	private final GeodeticDatum sourceDatum, targetDatum;
	private final List<NTGrid> children = new ArrayList<NTGrid>();

	NTGrid(Map<String, String> header, double[] shifts, GeodeticDatum sourceDatum, GeodeticDatum targetDatum) {
		name = header.get("SUB_NAME");
		parent = header.get("PARENT");
		sLat = num(header, "S_LAT");
		nLat = num(header, "N_LAT");
		eLon = num(header, "E_LONG");
		wLon = num(header, "W_LONG");
		latInc = num(header, "LAT_INC");
		lonInc = num(header, "LONG_INC");
		// Nodes per row; e.g. limits 0 and 3600 with an increment of 300 give 13.
		cols = (int) Math.round((wLon - eLon) / lonInc) + 1;
		this.shifts = shifts;
		this.sourceDatum = sourceDatum;
		this.targetDatum = targetDatum;
	}

	static double num(Map<String, String> header, String key) {
		return Double.parseDouble(header.get(key));
	}

	/** Makes each grid a child of the grid its PARENT names */
	static NTGrid[] link(NTGrid[] grids) {
		// Every pair is compared; a PARENT that names no grid links nothing.
		for (NTGrid child : grids)
			for (NTGrid grid : grids)
				if (grid.name.equals(child.parent))
					grid.children.add(child);
		return grids;
	}

	public GeodeticDatum getSourceDatum() {
		return sourceDatum;
	}

	public GeodeticDatum getTargetDatum() {
		return targetDatum;
	}

	/**
	 * @param grids grids to search
	 * @param lat latitude in seconds
	 * @param lon longitude in seconds, positive west
	 * @param limit how far (seconds) the point may lie outside a grid
	 * @param finest whether to descend to the finest child holding the point
	 * @return the first of grids (or its finest descendant) holding the point, null if none
	 */
	public static NTGrid find(List<NTGrid> grids, double lat, double lon, double limit, boolean finest) {
		for (NTGrid g : grids)
			if (lat >= g.sLat - limit && lat <= g.nLat + limit && lon >= g.eLon - limit && lon <= g.wLon + limit) {
				NTGrid child = finest ? find(g.children, lat, lon, limit, true) : null;
				return child == null ? g : child;
			}
		return null;
	}

	/**
	 * Bilinear interpolation between the four surrounding nodes; a point outside takes the
	 * shift of the nearest grid edge.
	 * @param lat latitude in seconds
	 * @param lon longitude in seconds, positive west
	 * @return latitude shift and longitude shift (positive west) in seconds
	 */
	public double[] shift(double lat, double lon) {
		// The row count follows from the node count, at two values per node.
		int rows = shifts.length / 2 / cols;
		// Clamping into the grid makes an extrapolated point take the edge value.
		double x = Math.max(0, Math.min((lon - eLon) / lonInc, cols - 1));
		double y = Math.max(0, Math.min((lat - sLat) / latInc, rows - 1));
		// Capping at cols-2 and rows-2 keeps the neighbour nodes inside; a point on the west or
		// north edge then gets dx or dy of 1.
		int j = Math.min((int) x, cols - 2), i = Math.min((int) y, rows - 2);
		double dx = x - j, dy = y - i;
		double[] s = new double[2];
		for (int k = 0; k < 2; k++) {
			// n is the cell's south-east node for component k, n+2 the next node west, and m the
			// node one row north; e.g. cols 13, i 1, j 2, k 0 give n 30 and m 56.
			int n = 2 * (i * cols + j) + k, m = n + 2 * cols;
			s[k] = (1 - dy) * ((1 - dx) * shifts[n] + dx * shifts[n + 2]) + dy * ((1 - dx) * shifts[m] + dx * shifts[m + 2]);
		}
		return s;
	}

	@Override
	public String toString() {
		return name;
	}
}
