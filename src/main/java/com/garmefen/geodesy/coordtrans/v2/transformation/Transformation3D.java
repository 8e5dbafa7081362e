/*
 * L = R_z R_y R_x diag(m_x, m_y, m_z), with rotation(k, a, true) standing in for the rotation
 * about axis k when j is that angle. The equal-scale default restrictions give a seven-parameter
 * similarity.
 */
package com.garmefen.geodesy.coordtrans.v2.transformation;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;

/**
 * 3D-Transformation, X = (tx, ty, tz, mx, my, mz, rx, ry, rz): L = Rz Ry Rx diag(mx, my, mz).
 * Die Standardrestriktionen mx = my = mz ergeben eine 7-Parameter-Helmert-Transformation.
 */
public abstract class Transformation3D extends Transformation
{

	@Override
	public int getDimension()
	{
		return 3;
	}


	@Override
	protected DenseMatrix linearPart(DenseVector x, int j)
	{
		DenseMatrix L = new DenseMatrix(3, 3);
		for ( int k = 0 ; k < 3 ; k++ )
		{
			// A scale derivative keeps only entry k, set to 1. Translation or rotation indices
			// keep the full diagonal.
			if ( j < 3 || j > 5 || j == 3 + k )
				L.set(k, k, j == 3 + k ? 1 : x.get(3 + k));
		}
		for ( int k = 0 ; k < 3 ; k++ )
			L = (DenseMatrix) rotation(k, x.get(6 + k), j == 6 + k).mult(L, new DenseMatrix(3, 3));
		return L;
	}


	/** Drehung um Achse k, oder ihre Ableitung: Drehung um a + 90° in der Ebene, 0 auf der Achse */
	private static DenseMatrix rotation(int k, double a, boolean derivative)
	{
		// Axes i and j follow k cyclically: k = 0 gives the y-z plane. The shift by pi/2 turns cos
		// and sin into -sin and cos, the derivative.
		DenseMatrix R = new DenseMatrix(3, 3);
		int i = (k + 1) % 3, j = (k + 2) % 3;
		a += derivative ? Math.PI / 2 : 0;
		R.set(k, k, derivative ? 0 : 1);
		R.set(i, i, Math.cos(a));
		R.set(j, j, Math.cos(a));
		R.set(i, j, -Math.sin(a));
		R.set(j, i, Math.sin(a));
		return R;
	}
}
