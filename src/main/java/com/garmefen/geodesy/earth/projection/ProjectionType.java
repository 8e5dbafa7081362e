/*
 * Map projection kinds, each with a display label, a zone width in whole degrees and a hemisphere
 * flag; only UTM_SOUTH is southern.
 */
package com.garmefen.geodesy.earth.projection;

/**
 * Map projections with their zone width in degrees
 */
public enum ProjectionType {
	GK_3("Gauss-Krüger 3°", 3, true),
	GK_6("Gauss-Krüger 6°", 6, true),
	MGI_M28("MGI M28", 3, true),
	MGI_M31("MGI M31", 3, true),
	MGI_M34("MGI M34", 3, true),
	MGI_DKSBiH_GK("MGI DKSBiH Gauss-Krüger", 3, true),
	MGI_DKSBiH_UTM("MGI DKSBiH UTM", 3, true),
	SOLDNER("Soldner", 1, true),
	UTM_NORTH("UTM (N)", 6, true),
	UTM_SOUTH("UTM (S)", 6, false);

	private final String label;
	private final int zoneWidth;
	private final boolean northernHemisphere;

	private ProjectionType(String label, int zoneWidth, boolean northernHemisphere) {
		this.label = label;
		this.zoneWidth = zoneWidth;
		this.northernHemisphere = northernHemisphere;
	}

	public String getLabel() {
		return label;
	}

	public int getZoneWidth() {
		return zoneWidth;
	}

	public boolean isNorthernHemisphere() {
		return northernHemisphere;
	}
}
