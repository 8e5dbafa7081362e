/*
 * Precomputes the eccentricities and the coefficients of a meridian arc series and of its inverse,
 * both truncated at n^5 in the third flattening. For a sphere (a = b), n = 0 leaves alpha = a and
 * all other coefficients 0: the arc is a phi, and the inverse returns phi.
 */
package com.garmefen.geodesy.earth.ellipsoid;

/**
 * Rotational ellipsoid given by its semi-major and semi-minor axis
 */
public class Ellipsoid {

	private final double a;
	private final double b;
	private final double e1Square;
	private final double e2Square;

	/** coefficients of the meridian arc series in the third flattening n */
	private final double alpha, beta, gamma, delta, epsilon;

	/** coefficients of the inverse series */
	private final double betaInv, gammaInv, deltaInv, epsilonInv;

	public Ellipsoid(double majorAxis, double minorAxis) {
		this.a = majorAxis;
		this.b = minorAxis;
		// e2Square = e1Square / (1 - e1Square); a = 2, b = 1 give 0.75 and 3.
		this.e1Square = (a * a - b * b) / (a * a);
		this.e2Square = (a * a - b * b) / (b * b);

		double n = (a - b) / (a + b);
		double n2 = n * n, n3 = n2 * n, n4 = n3 * n, n5 = n4 * n;
		alpha = (a + b) / 2.0 * (1.0 + n2 / 4.0 + n4 / 64.0);
		beta = -1.5 * n + 9.0 / 16.0 * n3 - 3.0 / 32.0 * n5;
		gamma = 15.0 / 16.0 * n2 - 15.0 / 32.0 * n4;
		delta = -35.0 / 48.0 * n3 + 105.0 / 256.0 * n5;
		epsilon = 315.0 / 512.0 * n4;
		betaInv = 1.5 * n - 27.0 / 32.0 * n3 + 269.0 / 512.0 * n5;
		gammaInv = 21.0 / 16.0 * n2 - 55.0 / 32.0 * n4;
		deltaInv = 151.0 / 96.0 * n3 - 417.0 / 128.0 * n5;
		epsilonInv = 1097.0 / 512.0 * n4;
	}

	public double getMajorAxis() {
		return a;
	}

	public double getMinorAxis() {
		return b;
	}

	/** first eccentricity squared (a^2 - b^2) / a^2 */
	public double getE1Square() {
		return e1Square;
	}

	/** second eccentricity squared (a^2 - b^2) / b^2 */
	public double getE2Square() {
		return e2Square;
	}

	/**
	 * Meridian arc length from the equator
	 * @param phi latitude in radians
	 * @return arc length in metres
	 */
	public double getMeridianArcLengthFromLatitude(double phi) {
		// With a = b = 6371000 m, phi = pi/2 gives about 10007543 m.
		return alpha * (phi + beta * Math.sin(2.0 * phi) + gamma * Math.sin(4.0 * phi) + delta * Math.sin(6.0 * phi) + epsilon * Math.sin(8.0 * phi));
	}

	/**
	 * Footpoint latitude of a meridian arc length
	 * @param arc arc length from the equator in metres
	 * @return latitude in radians
	 */
	public double getLatitudeFromMeridianArcLength(double arc) {
		// Dividing by alpha first turns the arc into an angle near the latitude, which the sine
		// terms then correct.
		double y = arc / alpha;
		return y + betaInv * Math.sin(2.0 * y) + gammaInv * Math.sin(4.0 * y) + deltaInv * Math.sin(6.0 * y) + epsilonInv * Math.sin(8.0 * y);
	}

	@Override
	public String toString() {
		return "a = " + a + " m, b = " + b + " m";
	}
}
