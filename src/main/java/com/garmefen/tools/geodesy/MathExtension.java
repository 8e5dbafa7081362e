/*
 * Static matrix helpers; identity returns a unit upper triangular band matrix with no
 * superdiagonals, so its only non-zero entries are the unit diagonal.
 */
package com.garmefen.tools.geodesy;

import no.uib.cipr.matrix.UnitUpperTriangBandMatrix;

/**
 * Matrix helpers
 */
public final class MathExtension {

	private MathExtension() {}

	/**
	 * @param n size
	 * @return the n x n identity, a unit upper triangular band matrix without superdiagonals
	 */
	public static UnitUpperTriangBandMatrix identity(int n) {
		return new UnitUpperTriangBandMatrix(n, 0);
	}
}
