/*
 * Converts points between geographic latitude and longitude in radians and projected east/north
 * coordinates. It covers Gauss-Krüger, UTM and MGI transverse Mercator types and a Soldner
 * projection, chosen by the ProjectionType given at construction. The public overloads dispatch on
 * that type: GK and UTM paths pick or take a central meridian, call BL2YX or YX2BL, and add or
 * remove scale factor, false easting, zone prefix and false northing around that core. The core
 * uses either truncated power series or iterated complex series, switched by useApproximation at
 * each call; the iterated form reads the dn and kn tables built in the constructor.
 */
package com.garmefen.geodesy.earth.projection;

import com.garmefen.geodesy.earth.ellipsoid.Ellipsoid;
import com.garmefen.geodesy.earth.projection.point.PointENH;
import com.garmefen.geodesy.earth.projection.point.PointLatLonH;
import com.garmefen.tools.geodesy.Complex;
import com.garmefen.tools.geodesy.Constant;

public class MapProjection {

	/**
	 * Convergence tolerance for both strict iterations; raising Constant.EPS to the power 0.85
	 * makes it looser than Constant.EPS whenever that value is below 1.
	 */
	private final double EPS = Math.pow(Constant.EPS, 0.85);
	private final Ellipsoid ellipsoid;
	private final ProjectionType projectionType;
	/**
	 * Caps every strict loop and also the series order, since pass i sums coefficients up to index
	 * i; this is why the tables hold MAX_ITER + 1 entries.
	 */
	private final int MAX_ITER = 30;
	/**
	 * Coefficients from getD, scaled by powers of the ellipsoid's getE1Square value; the strict
	 * loops read indices 1 to MAX_ITER.
	 */
	private final double[] dn;
	/**
	 * Coefficients from getK; the strict loops read indices 0 to MAX_ITER - 1.
	 */
	private final double[] kn;
	
	/**
	 * Read on every conversion, so changing it affects only later calls.
	 */
	private boolean useApproximation = true;
	
	public MapProjection(Ellipsoid ellipsoid, ProjectionType type) {
		this(ellipsoid, type, true);
	}
	
	public MapProjection(Ellipsoid ellipsoid, ProjectionType type, boolean useApproximation) {
		this.ellipsoid = ellipsoid;
		this.projectionType = type;
		this.useApproximation = useApproximation;
		// Both tables depend only on the ellipsoid and MAX_ITER, so they are built once here
		// rather than per point.
		dn = getD(MAX_ITER + 1, this.ellipsoid.getE1Square());
		kn = getK(MAX_ITER + 1);
	}
	
	public Ellipsoid getEllipsoid() {
		return ellipsoid;
	}
	
	/**
	 * Method returns the coordinates in the desired projection for the given latitude, longitude coordinate.
	 * The method calculates correct central meridian by given point if necessary.
	 * @param pointBL Point with latitude, longitude and height values.
	 * @return Coordinates in the desired projection.
	 */
	public PointENH LatLon2EastNorth(PointLatLonH pointBL) {
		PointENH pointYX;
		switch(projectionType) {
			case GK_3:
			case GK_6:
			case MGI_M28:
			case MGI_M31:
			case MGI_M34:
			case MGI_DKSBiH_GK:
				pointYX = GK_BL2XY(pointBL);
				break;
			// In this overload Soldner is computed about latitude 0 and longitude 0.
			case SOLDNER:
				pointYX = Soldner_BL2XY(pointBL, 0.0, 0.0);
				break;
			// Every type not listed, MGI_DKSBiH_UTM included, takes the UTM path.
			default:
				pointYX = UTM_BL2XY(pointBL);
				break;
		}
		return pointYX;
	}
	
	/**
	 * Method returns the coordinates in the desired projection for the given latitude, longitude coordinate and
	 * central meridian.
	 * The method ingnores calculation of correct central meridian.
	 * @param pointBL Point with latitude, longitude and height values.
	 * @param lambda0 Central meridian
	 * @return Coordinates in the desired projection.
	 */
	public PointENH LatLon2EastNorth(PointLatLonH pointBL, double lambda0) {
		PointENH pointYX;
		switch(projectionType) {
			case GK_3:
			case GK_6:
			case MGI_M28:
			case MGI_M31:
			case MGI_M34:
			case MGI_DKSBiH_GK:
				// The given meridian is used as is; GK_BL2XY still derives the easting's zone
				// prefix from it.
				pointYX = GK_BL2XY(pointBL, lambda0);
				break;
			case SOLDNER:
				pointYX = Soldner_BL2XY(pointBL, lambda0, 0.0);
				break;
			default:
				pointYX = UTM_BL2XY(pointBL, lambda0);
				break;
		}
		return pointYX;
	}
	
	/**
	 * Method returns the coordinates in the desired projection for the given latitude, longitude coordinate zone,
	 * central meridian and latitude of the central point.
	 * The method ingnores calculation of correct central meridian for UTM and Gauss-Krueger projection.
	 * For Soldner projection another central meridian and latitude of the central point will be taken into account.
	 * @param pointBL Point with latitude, longitude and height values.
	 * @param lambda0 Central meridian of the projection
	 * @param phi0 Latitude of the central point
	 * @return Coordinates in the desired projection.
	 */
	public PointENH LatLon2EastNorth(PointLatLonH pointBL, double lambda0, double phi0) {
		PointENH pointYX;
		switch(projectionType) {
			case GK_3:
			case GK_6:
			case MGI_M28:
			case MGI_M31:
			case MGI_M34:
			case MGI_DKSBiH_GK:
				pointYX = GK_BL2XY(pointBL, lambda0);
				break;
			case SOLDNER:
				pointYX = Soldner_BL2XY(pointBL, lambda0, phi0);
				break;
			default:
				pointYX = UTM_BL2XY(pointBL, lambda0);
				break;
		}
		return pointYX;
	}
	
	/**
	 * Inverse of the one-argument LatLon2EastNorth: the central meridian is read back from the
	 * zone number in the millions of the easting, except where a type fixes it.
	 */
	public PointLatLonH EastNorth2LatLon(PointENH pointYX) {
		PointLatLonH pointBL;
		switch(projectionType) {
			case GK_3:
			case GK_6:
			case MGI_M28:
			case MGI_M31:
			case MGI_M34:
			case MGI_DKSBiH_GK:
				pointBL = GK_XY2BL(pointYX);
				break;
			case SOLDNER:
				pointBL = Soldner_XY2BL(pointYX, 0.0, 0.0);
				break;
			default:
				// The hemisphere comes from the type itself and decides whether the 10 000 000 m
				// false northing is removed.
				pointBL = UTM_XY2BL(pointYX, projectionType.isNorthernHemisphere());
				break;
		}
		return pointBL;
	}
	
	/**
	 * The zone prefix is still stripped from the easting's millions before the inverse series;
	 * lambda0 only sets the longitude added back.
	 */
	public PointLatLonH EastNorth2LatLon(PointENH pointYX, double lambda0) {
		PointLatLonH pointBL;
		switch(projectionType) {
			case GK_3:
			case GK_6:
			case MGI_M28:
			case MGI_M31:
			case MGI_M34:
			case MGI_DKSBiH_GK:
				pointBL = GK_XY2BL(pointYX, lambda0);
				break;
			case SOLDNER:
				pointBL = Soldner_XY2BL(pointYX, lambda0, 0.0);
				break;
			default:
				pointBL = UTM_XY2BL(pointYX, lambda0, projectionType.isNorthernHemisphere());
				break;
		}
		return pointBL;
	}
	
	/**
	 * Only the Soldner path uses phi0; GK and UTM ignore it.
	 */
	public PointLatLonH EastNorth2LatLon(PointENH pointYX, double lambda0, double phi0) {
		PointLatLonH pointBL;
		switch(projectionType) {
			case GK_3:
			case GK_6:
			case MGI_M28:
			case MGI_M31:
			case MGI_M34:
			case MGI_DKSBiH_GK:
				pointBL = GK_XY2BL(pointYX, lambda0);
				break;
			case SOLDNER:
				pointBL = Soldner_XY2BL(pointYX, lambda0, phi0);
				break;
			default:
				pointBL = UTM_XY2BL(pointYX, lambda0, projectionType.isNorthernHemisphere());
				break;
		}
		return pointBL;
	}
	
	/**
	 * Zone numbers start at 1 at -180°; e.g. with a zone width of 6, 15° gives (15 + 180) / 6 =
	 * 32.5, truncated to 32, plus 1 = 33.
	 */
	private int getUTMZone(double lambda) {
		return (int)((Math.toDegrees(lambda) + 180.0) / projectionType.getZoneWidth()) + 1;
	}
	
	/**
	 * Returns the zone centre; with width 6, zone 33 gives -183 + 198 = 15°.
	 */
	private double getUTMCentralMeridian(int zone) {
		return Math.toRadians(-183.0 + zone * projectionType.getZoneWidth());
	}
	
	/**
	 * GK_3 and MGI_DKSBiH_GK put zone kz at kz times the width, other types 3° less; with width 3,
	 * kz = 5 gives 15°, with width 6, kz = 3 gives 18 - 3 = 15°.
	 */
	private double getGKCentralMeridian(int kz) {
		return Math.toRadians(kz * projectionType.getZoneWidth() - (projectionType == ProjectionType.GK_3 || projectionType == ProjectionType.MGI_DKSBiH_GK ? 0 : 3));
	}
	
	/**
	 * Recovers the meridian from the easting's millions, where UTM_BL2XY wrote the zone number;
	 * e.g. an easting of 33 512 000 gives zone 33.
	 */
	private PointLatLonH UTM_XY2BL(PointENH point, boolean isNorthernHemisphere) {
		double lambda0;
		switch(projectionType) {
			case MGI_DKSBiH_UTM:
				// A single fixed meridian of pi/10, i.e. 18°.
				lambda0 = Math.PI / 10.0;
				break;
			default:
				int zone = (int) (point.getY() / 1000000.0);
				lambda0 = getUTMCentralMeridian(zone);
		}
		return UTM_XY2BL(point, lambda0, isNorthernHemisphere);
	}
	
	/**
	 * Strips the false offsets and divides by the scale before YX2BL, which returns longitude
	 * relative to the central meridian, so lambda0 is added back after.
	 */
	private PointLatLonH UTM_XY2BL(PointENH point, double lambda0, boolean isNorthernHemisphere) {
		double y = point.getY();
		double x = point.getX();
		double scale;
		double x0, y0;
		
		switch(projectionType) {
			case MGI_DKSBiH_UTM:
				scale = 0.9999;
				// These eastings carry no zone prefix, matching zone = 0 in UTM_BL2XY, so only the
				// 500 000 m false easting is removed.
				x0 = x;
				y0 = y - 500000.0;
				break;
			default:
				scale = 0.9996;
				x0 = point.getX() - (isNorthernHemisphere ? 0.0 : 10000000.0);
				// e.g. an easting of 33 512 000 gives kz = 33 and y0 = 33 512 000 - 500 000 - 33
				// 000 000 = 12 000 m.
				int kz = (int) (y / 1000000.0);
				y0 = y -500000.0 - 1000000.0 * kz;
				break;
		}
		
		PointLatLonH pointBL = YX2BL(y0 / scale, x0 / scale);
		return new PointLatLonH(pointBL.getLatitude(), lambda0 + pointBL.getLongitude(), point.getHeight());
	}
	
	/**
	 * Removes the offsets GK_BL2XY(point, lambda0) adds, then unscales; the scale is 0.9999 for
	 * MGI_DKSBiH_GK and 1 for the rest.
	 */
	private PointLatLonH GK_XY2BL(PointENH point, double lambda0) {
		double scale = projectionType == ProjectionType.MGI_DKSBiH_GK ? 0.9999 : 1.0;
		double y = point.getY();
		double x = point.getX();
		double x0, y0;
		
		switch(projectionType) {
			case MGI_M28:
			case MGI_M31:
			case MGI_M34:
				// These types store north reduced by 5 000 000 m and east with no false easting or
				// prefix, so north is restored and east used directly.
				x0 = 5000000.0 + x;
				y0 = y;
				break;
			default:
				// e.g. an easting of 5 512 000 gives kz = 5 and y0 = 12 000 m.
				int kz = (int) (y / 1000000.0);
				y0 = y - 500000.0 - 1000000.0 * kz;
				x0 = x;
				break;
		}
		
		PointLatLonH pointBL = YX2BL(y0 / scale, x0 / scale);
		return new PointLatLonH(pointBL.getLatitude(), lambda0 + pointBL.getLongitude(), point.getHeight());
	}
	
	/**
	 * The M-types use fixed meridians; the rest read the zone number from the easting's millions
	 * and convert it with getGKCentralMeridian.
	 */
	private PointLatLonH GK_XY2BL(PointENH point) {
		double lambda0;
		switch(projectionType) {
			case MGI_M28:
				lambda0 = 0.1803506893727474; // 10°20'
				break;
			case MGI_M31:
				lambda0 = 0.23271056693257727; // 13°20'
				break;
			case MGI_M34:
				lambda0 = 0.28507044449240715; // 16°20'
				break;
			default:
				int kz = (int) (point.getY() / 1000000.0);
				lambda0 = getGKCentralMeridian(kz);
		}
		return GK_XY2BL(point, lambda0);
	}
	
	/**
	 * Inverts Soldner_BL2XY: x, measured from phi0, becomes an arc length from the equator, the
	 * footpoint latitude phiF at that arc is found, and series in y correct the latitude and give
	 * the longitude offset from lambda0.
	 */
	private PointLatLonH Soldner_XY2BL(PointENH point, double lambda0, double phi0) {
		// variables
		double x = point.getX();
		double y = point.getY();
		double a = ellipsoid.getMajorAxis();
		double b = ellipsoid.getMinorAxis();
		double e2 = ellipsoid.getE2Square();
		
		double phiF = ellipsoid.getLatitudeFromMeridianArcLength(x + ellipsoid.getMeridianArcLengthFromLatitude(phi0));
		
		double etaF2 = e2 * Math.cos(phiF) * Math.cos(phiF);
		double tF = Math.tan(phiF);
		double tF2 = tF * tF;
		
		// Prime-vertical radius at the footpoint, written as a²/b divided by sqrt(1 + etaF2).
		double Nf = (a * a) / (b * Math.sqrt(1 + etaF2));
		double Nf2 = Nf * Nf;
		
		double phi, dlambda;
		// calculations
		phi = phiF + tF / (2.0 * Nf2) * (-1.0 - etaF2) * y * y;
		phi += (tF / (24.0 * Nf2 * Nf2)) * (1.0 + 3.0 * tF2 + 2.0 * etaF2 - 6.0 * tF2 * etaF2) * y * y * y * y;
		
		dlambda = y / (Nf * Math.cos(phiF));
		dlambda += ((-1.0 * tF2) / (3.0 * Nf * Nf2 * Math.cos(phiF))) * y * y * y;
		dlambda += (Math.pow(y, 5) / (15.0 * Nf * Nf2 * Nf2 * Math.cos(phiF))) * (tF2 + 3.0 * tF2 * tF2);
	
		return new PointLatLonH(phi, lambda0 + dlambda, point.getHeight());
	}
	
	/**
	 * The zone comes from the point's own longitude, so points either side of a zone boundary get
	 * different meridians and zone prefixes.
	 */
	private PointENH UTM_BL2XY(PointLatLonH pointBL) {
		double lambda = pointBL.getLongitude();
		double lambda0;
		switch(projectionType) {
			case MGI_DKSBiH_UTM:
				lambda0 = Math.PI / 10.0;
				break;
			default:
				int zone = getUTMZone(lambda);
				lambda0 = getUTMCentralMeridian(zone);
				break;
		}
		return UTM_BL2XY(pointBL, lambda0);
	}
	
	/**
	 * Scales the core result and writes the zone number into the easting's millions; the zone is
	 * derived from lambda0, so an explicit lambda0 sets both meridian and prefix.
	 */
	private PointENH UTM_BL2XY(PointLatLonH pointBL, double lambda0) {
		double scale = projectionType == ProjectionType.MGI_DKSBiH_UTM ? 0.9999 : 0.9996;
		double phi = pointBL.getLatitude();
		double lambda = pointBL.getLongitude();
		double dLambda = lambda - lambda0;
		
		int zone;
		switch(projectionType) {
			case MGI_DKSBiH_UTM:
				// Zero keeps MGI_DKSBiH_UTM eastings free of a zone prefix.
				zone = 0;
				break;
			default:
				zone = getUTMZone(lambda0);
				break;
		} 
		PointENH pointYX = BL2YX(phi, dLambda);
		
		// Southern types add the 10 000 000 m false northing, which the inverse removes again.
		double utmNorth = scale * pointYX.getX() + (projectionType.isNorthernHemisphere() ? 0.0 : 10000000.0);
		// e.g. zone 33 with a scaled east offset of 12 000 m gives 12 000 + 500 000 + 33 000 000 =
		// 33 512 000.
		double utmEast = scale * pointYX.getY() + 500000.0 + (zone * 1000000.0);
		
		return new PointENH(utmEast, utmNorth, pointBL.getHeight());
	}
	
	/**
	 * Coordinates relative to the origin (phi0, lambda0): x is the meridian arc from phi0 plus
	 * series in dLambda, y the series distance across; no scale or false offsets are applied.
	 */
	private PointENH Soldner_BL2XY(PointLatLonH point, double lambda0, double phi0) {
		// variables
		double phi = point.getLatitude();
		double lambda = point.getLongitude();
		double dLambda = lambda - lambda0;
		double a = ellipsoid.getMajorAxis();
		double b = ellipsoid.getMinorAxis();
		double e2 = ellipsoid.getE2Square();
		double B0 = ellipsoid.getMeridianArcLengthFromLatitude(phi0);
		double B = ellipsoid.getMeridianArcLengthFromLatitude(phi);
	
		double eta2 = e2 * Math.cos(phi) * Math.cos(phi);
		double t = Math.tan(phi);
		double t2 = t * t;
		
		double N = (a * a) / (b * Math.sqrt(1.0 + eta2));
	
		// calculation xF, yF coordinates
		double x, y;
		x = (B - B0) + 0.5 * N * Math.pow(Math.cos(phi),2) * t * Math.pow(dLambda, 2);						
		x += (1.0 / 24.0) * N * Math.pow(Math.cos(phi), 4) * t * (5.0 - t2 + 5.0 * eta2) * Math.pow(dLambda, 4);
		y = N * Math.cos(phi) * dLambda - (1.0 / 6.0) * N * Math.pow(Math.cos(phi), 3) * t2 * Math.pow(dLambda, 3);
		y += (1.0 / 120.0) * N * Math.pow(Math.cos(phi), 5) * (-8.0 * t2 + t2 * t2) * Math.pow(dLambda, 5);
				
		return new PointENH(y, x, point.getHeight());
	}
	
	/**
	 * Projects about lambda0, then applies the type's offsets; kz inverts getGKCentralMeridian,
	 * rounded to the nearest integer, e.g. GK_3 at lambda0 = 15° gives kz = 5 and an easting of 5
	 * 500 000 plus the scaled offset.
	 */
	private PointENH GK_BL2XY(PointLatLonH point, double lambda0) {
		double phi = point.getLatitude();
		double lambda = point.getLongitude();
		double dLambda = lambda - lambda0;
		
		PointENH pointYX = BL2YX(phi, dLambda);
		
		double scale = projectionType == ProjectionType.MGI_DKSBiH_GK ? 0.9999 : 1.0;		
		double gkNorth, gkEast;
		int kz;
		switch(projectionType) {
			case MGI_M28:
			case MGI_M31:
			case MGI_M34:
				// These types skip scale and false easting and subtract 5 000 000 m from north, as
				// undone in GK_XY2BL.
				gkEast = pointYX.getY();
				gkNorth = pointYX.getX() - 5000000.0;
				return new PointENH(gkEast, gkNorth, point.getHeight());
			default:
				kz = (int)Math.round((Math.toDegrees(lambda0) + (projectionType == ProjectionType.GK_3 || projectionType == ProjectionType.MGI_DKSBiH_GK ? 0 : 3)) / projectionType.getZoneWidth());
				gkNorth = scale * pointYX.getX();
				gkEast = scale * pointYX.getY() + 500000.0 + (kz * 1000000.0);
				return new PointENH(gkEast, gkNorth, point.getHeight());
		}
	}
	
	private PointENH GK_BL2XY(PointLatLonH point) {
		double lambda = point.getLongitude();
		double lambda0;
		switch(projectionType) {
			case MGI_M28:
				lambda0 = 0.1803506893727474; // 10°20'
				break;
			case MGI_M31:
				lambda0 = 0.23271056693257727; // 13°20'
				break;
			case MGI_M34:
				lambda0 = 0.28507044449240715; // 16°20'
				break;
			default:
				// Picks the nearest zone centre: with width 3, 16.4° gives (16.4 + 1.5) / 3 =
				// 5.97, so kz = 5 and 15°, while 16.6° gives 6.03, so 18°; with width 6, 16° gives
				// 22 / 6 = 3.67, so kz = 3 and 15°.
				int kz = (int)((Math.toDegrees(lambda) + (projectionType == ProjectionType.GK_3 || projectionType == ProjectionType.MGI_DKSBiH_GK ? 0.5 : 1.0) * projectionType.getZoneWidth()) / projectionType.getZoneWidth());
				lambda0 = getGKCentralMeridian(kz);
		}
		return GK_BL2XY(point, lambda0);
	}
	
	/**
	 * Inverse hyperbolic tangent; it becomes infinite at n = ±1, which sin(phi) reaches at the
	 * poles.
	 */
	private double arth(double n) {
		return 0.5 * Math.log((1.0 + n) / (1.0 - n));
	}
	
	/**
	 * Complex counterpart of arth, used by the strict series.
	 */
	private Complex arth(Complex n) {
		return Complex.ONE.plus(n).divides(Complex.ONE.minus(n)).log().times(0.5);
	}
	
	/**
	 * Since temp = 2(i - 1), d[i] = d[i-1] · (2i - 1)(2i + 1) / (2i)² · e2; e.g. d[1] = 0.75·e2
	 * and d[2] = 0.75 · 15/16 · e2² = 0.703125·e2².
	 */
	private double[] getD(int n, double e2) {
		double[] d = new double[n];
		d[0] = 1.0;
		for(int i = 1; i < n; i++) {
			double temp = 2 * (i - 1.0);
			d[i] = d[i-1] * ((temp + 1) * (temp + 3)) / (temp + 2) / (temp + 2) * e2;
		}
		return d;
	}
	
	/**
	 * k[i] = k[i-1] · 2i / (2i + 1), so k[1] = 2/3 and k[2] = 8/15.
	 */
	private double[] getK(int n) {
		double[] k = new double[n];
		k[0] = 1.0;
		for(int i = 1; i < n; i++) {
			double temp = 2.0 * (i - 1.0);
			k[i] = k[i-1] * (temp + 2.0) / (temp + 3.0);
		}
		return k;
	}
	
	/*
	 * Strict transformation by an iterated complex series,
	 * stops when the change falls below EPS or after MAX_ITER steps.
	 */
	private PointENH strictBL2YX(double phi, double dLambda) {
		double a = ellipsoid.getMajorAxis();
		double e1 = ellipsoid.getE1Square();
		double sqrtE1 = Math.sqrt(e1);
		// Factor by which both the forward and the inverse series scale the complex latitude.
		double M0 = a * (1 - e1);
		// Real part is the isometric latitude atanh(sin phi) - e·atanh(e·sin phi) with e = sqrtE1;
		// imaginary part is the longitude offset.
		Complex wi = new Complex(arth(Math.sin(phi)) - sqrtE1 * arth(sqrtE1 * Math.sin(phi)), dLambda);
		
		// Starting value for the complex latitude, leaving out the ellipsoid term.
		Complex bi = wi.tanh().asin();
		int i = 0;
		double x = 0.0;
		double y = 0.0;
		boolean foundSolution = false;
		while(i++ < MAX_ITER && !foundSolution) {
			double Di = 0.0;
			Complex Ei = Complex.ZERO;
			// Pass i sums coefficients 1 to i, so each pass both refines bi and adds one series
			// term; Ei weights each d_k by a partial sum of k_l·sin(bi)^(2l).
			for(int k = 1; k <= i; k++) {
				double dk = dn[k];
				Di += dk;
				Complex kk = Complex.ZERO;
				for(int l = 0; l <= k - 1; l++) {
					kk = kk.plus(bi.sin().pow(2.0 * l).times(kn[l]));
				}
				Ei = Ei.plus(kk.times(dk));
			}
			// Fixed-point step bi = asin(tanh(w + e·atanh(e·sin bi))); Di and Ei above still use
			// the previous bi.
			bi = wi.plus(arth(bi.sin().times(sqrtE1)).times(sqrtE1)).tanh().asin();
			// Real part is north, imaginary part east.
			Complex z = bi.times(M0 * (1 + Di)).minus(Ei.times(bi.times(2.0).sin()).times(0.5 * M0));
			double xi = z.real();
			double yi = z.image();
			// Both parts must move by less than EPS; since x and y start at 0, only a point near
			// the origin can stop after the first pass, and after MAX_ITER passes the last values
			// stand.
			foundSolution = Math.abs(x - xi) < EPS && Math.abs(y - yi) < EPS;
			x = xi;
			y = yi;
		}
		// Height is 0 here; callers attach the point's own height.
		return new PointENH(y, x, 0.0);
	}
	
	private PointLatLonH YX2BL(double y, double x) {
		// Both core methods work relative to the central meridian, without scale factor or false
		// offsets.
		return useApproximation ? approximatedYX2BL(y, x) : strictYX2BL(y, x);
	}
	
	private PointENH BL2YX(double phi, double dLambda) {
		return useApproximation ? approximatedBL2YX(phi, dLambda) : strictBL2YX(phi, dLambda);
	}
	
	/*
	 * Strict inverse transformation: iterated complex series, then
	 * iteration of the latitude from the isometric latitude.
	 */
	private PointLatLonH strictYX2BL(double y, double x) {
		double phi, lambda;
		double a = ellipsoid.getMajorAxis();
		double e1 = ellipsoid.getE1Square();
		double sqrtE1 = Math.sqrt(e1);
		double M0 = a * (1 - e1);
		// North is the real part and east the imaginary part, matching strictBL2YX.
		Complex zi = new Complex(x, y);
		// First guess keeps only the leading M0·bi term of the series.
		Complex bi = zi.divides(M0);
		// Starting at MAX_VALUE stops the first pass from counting as converged.
		double re = Double.MAX_VALUE;
		double im = Double.MAX_VALUE;
		int i = 0;
		boolean foundSolution = false;
		while(i++ < MAX_ITER && !foundSolution) {
			double Di = 0.0;
			Complex Ei = Complex.ZERO;
			for(int k = 1; k <= i; k++) {
				double dk = dn[k];
				Di += dk;
				Complex kk = Complex.ZERO;
				for(int l = 0; l <= k - 1; l++) {
					kk = kk.plus(bi.sin().pow(2.0 * l).times(kn[l]));
				}
				Ei = Ei.plus(kk.times(dk));
			}
			// Forward relation z = M0(1 + Di)·bi - ½·M0·Ei·sin 2bi solved for bi, with Di and Ei
			// from the previous bi.
			bi = zi.divides(M0 * (1 + Di)).plus(bi.times(2.0).sin().times(Ei.divides(2.0 * (1 + Di))));
			// Real part is the isometric latitude and imaginary part the longitude offset.
			Complex wi = arth(bi.sin()).minus(arth(bi.sin().times(sqrtE1)).times(sqrtE1));
			
			double rei = wi.real();
			double imi = wi.image();
			foundSolution = Math.abs(re - rei) < EPS && Math.abs(im - imi) < EPS;
			re = rei;
			im = imi;
		}
		
		// The longitude offset is final; the latitude must still be recovered from the isometric
		// latitude.
		phi = re;
		lambda = im;
		double phi0 = phi;
		foundSolution = false;
		i = 0;
		// Iterates phi = asin(tanh(q + e·atanh(e·sin phi))) with q, the isometric latitude held in
		// phi0, as both constant and first guess.
		while(i++ < MAX_ITER && !foundSolution) {
			double phii = Math.asin(Math.tanh(phi0 + sqrtE1 * arth(sqrtE1 * Math.sin(phi))));
			foundSolution = Math.abs(phi - phii) < EPS;
			phi = phii;
		}
		return new PointLatLonH(phi, lambda, 0.0);
	}
	
	/**
	 * Power series to eighth order in dLambda: x is the meridian arc at phi plus even-order terms,
	 * y the odd-order terms; being truncated, its error grows with |dLambda|.
	 */
	private PointENH approximatedBL2YX(double phi, double dLambda) {
		
		// variables
		double a = ellipsoid.getMajorAxis();
		double b = ellipsoid.getMinorAxis();
		double e2 = ellipsoid.getE2Square();
		double Bphi = ellipsoid.getMeridianArcLengthFromLatitude(phi);
		
		double eta2 = e2 * Math.cos(phi) * Math.cos(phi);
		double t = Math.tan(phi);
		double t2 = t * t;
		
		// Prime-vertical radius with eta2 = e2·cos²phi, the same form the Soldner methods use.
		double N = (a * a) / (b * Math.sqrt(1 + eta2));
		
		// calculations
		double x, y;
		x = Bphi + (t / 2.0) * N * Math.pow(Math.cos(phi), 2.0) * Math.pow(dLambda, 2.0);
		x += (t / 24.0) * N * Math.pow(Math.cos(phi), 4.0) * (5.0 - t2 + 9.0 * eta2 + 4.0 * eta2 * eta2) * Math.pow(dLambda, 4.0);
		x += (t / 720.0) * N * Math.pow(Math.cos(phi), 6.0) * (61 - 58 * t2 + t2 * t2 + 270.0 * eta2 - 330.0 * t2 * eta2) * Math.pow(dLambda, 6.0);
		x += (t / 40320.0) * N * Math.pow(Math.cos(phi), 8.0) * (1385.0 - 3111.0 * t2 + 543.0 * t2 * t2 - Math.pow(t, 6.0)) * Math.pow(dLambda, 8.0);
		
		y = N * Math.cos(phi) * dLambda;
		y += (1.0 / 6.0) * N * Math.pow(Math.cos(phi), 3.0) * (1.0 - t2 + eta2) * Math.pow(dLambda, 3.0);
		y += (1.0 / 120.0) * N * Math.pow(Math.cos(phi), 5.0) * (5.0 - 18.0 * t2 + t2 * t2 + 14.0 * eta2 - 58.0 * t2 * eta2) * Math.pow(dLambda, 5.0);
		y += (1.0 / 5040.0) * N * Math.pow(Math.cos(phi), 7.0) * (61.0 - 479.0 * t2 + 179.0 * t2 * t2 - Math.pow(t, 6.0)) * Math.pow(dLambda, 7.0);
		
		return new PointENH(y, x, 0.0);
	}
		
	/**
	 * The footpoint latitude phiF is where the meridian arc equals x; even powers of y correct it
	 * and odd powers give the longitude offset from the central meridian.
	 */
	private PointLatLonH approximatedYX2BL(double y, double x) {
		
		// variables
		double a = ellipsoid.getMajorAxis();
		
		double b = ellipsoid.getMinorAxis();
		double e2 = ellipsoid.getE2Square();		
		double phiF = ellipsoid.getLatitudeFromMeridianArcLength(x);
		
		double etaF2 = e2 * Math.cos(phiF) * Math.cos(phiF);
		double tF = Math.tan(phiF);
		double tF2 = tF * tF;
		
		double Nf = (a * a) / (b * Math.sqrt(1 + etaF2));

		// calculation phi / lambda from xF, yF
		double phi, lambda;
		phi = phiF + (tF / (2.0 * Math.pow(Nf, 2.0))) * (-1.0 - etaF2) * y * y;
		phi += (tF / (24.0 * Math.pow(Nf, 4.0))) * (5.0 + 3.0 * tF2 + 6.0 * etaF2 - 6.0 * tF2 * etaF2 - 3.0 * etaF2 * etaF2 - 9.0 * tF2 * etaF2 * etaF2) * Math.pow(y, 4.0);
		phi += (tF / (720.0 * Math.pow(Nf, 6.0))) * (-61.0 - 90.0 * tF2 - 45.0 * tF2 * tF2 - 107.0 * etaF2 + 162.0 * tF2 * etaF2 + 45.0 * tF2 * tF2 * etaF2) * Math.pow(y, 6.0);
		phi += (tF / (40320.0 * Math.pow(Nf, 8.0))) * (1385.0 + 3633.0 * tF2 + 4095.0 * tF2 * tF2 + 1575.0 * Math.pow(tF, 6.0)) * Math.pow(y, 8.0);
	
		lambda = 1.0 / (Nf * Math.cos(phiF)) * y;
		lambda += (1.0 / (6.0 * Math.pow(Nf, 3.0) * Math.cos(phiF))) * (-1.0 - 2.0 * tF2 - etaF2) * Math.pow(y, 3.0);
		lambda += (1.0 / (120.0 * Math.pow(Nf, 5.0) * Math.cos(phiF))) * (5.0 + 28.0 * tF2 + 24.0 * tF2 * tF2 + 6.0 * etaF2 + 8.0 * tF2 * etaF2) * Math.pow(y, 5.0);
		lambda += (1.0 / (5040.0 * Math.pow(Nf, 7.0) * Math.cos(phiF))) * (-61.0 - 662.0 * tF2 - 1320.0 * tF2 * tF2 - 720.0 * Math.pow(tF, 6.0)) * Math.pow(y, 7.0);
	
		return new PointLatLonH(phi, lambda, 0.0);
	}
	
	/**
	 * Rounds lambda0 to whole degrees and accepts it when its distance from the zone-1 meridian is
	 * a multiple of the width; e.g. with UTM numbering and width 6 the reference is -177°, and 15°
	 * gives 192 % 6 = 0, so true.
	 */
	public boolean isValidCentralMeridian(double lambda0) {
		int ilambda0 = (int) Math.round(Math.toDegrees(lambda0));
		int ilambda = 0;
		
		switch(projectionType) {
			case GK_3:
			case GK_6:
			case MGI_DKSBiH_GK:
				// Only these three types use GK numbering; all others, the MGI M-types included,
				// are checked against the UTM reference.
				ilambda = (int) Math.round(Math.toDegrees(getGKCentralMeridian(1)));
				break;
			default:
				ilambda = (int) Math.round(Math.toDegrees(getUTMCentralMeridian(1)));
				break;
		}
		
		if(Math.abs(ilambda0 - ilambda) % projectionType.getZoneWidth() == 0)
			return true;
		return false;
	}
	
	@Override
	public String toString() {
		return projectionType.getLabel();
	}
	
	public ProjectionType getType() {
		return projectionType;
	}
	
	/**
	 * Takes effect on the next conversion; the coefficient tables are built either way.
	 */
	public void useApproximation(boolean approximation) {
		this.useApproximation = approximation;
	}
	
	public boolean useApproximation() {
		return this.useApproximation;
	}
}
