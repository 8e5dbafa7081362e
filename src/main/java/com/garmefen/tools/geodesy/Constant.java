/*
 * Non-instantiable holder of numeric constants; the private constructor blocks creating instances.
 */
package com.garmefen.tools.geodesy;

/**
 * Numerical constants
 */
public final class Constant {

	/** machine epsilon of double, the distance from 1.0 to the next larger double */
	public static final double EPS = Math.ulp(1.0);

	private Constant() {}
}
