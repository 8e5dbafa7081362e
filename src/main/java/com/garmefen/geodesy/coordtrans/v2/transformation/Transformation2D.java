/*
 * Column 0 of L is m_x (cos r_x, sin r_x) and column 1 is m_y (-sin r_y, cos r_y). The second
 * default restriction r_x = r_y, added here, joins the equal-scale row.
 */
package com.garmefen.geodesy.coordtrans.v2.transformation;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;

/**
 * 2D-Transformation, X = (tx, ty, mx, my, rx, ry): L = (mx (cos rx, sin rx), my (-sin ry, cos ry)) spaltenweise.
 * Die Standardrestriktionen mx = my, rx = ry ergeben eine Ähnlichkeitstransformation.
 */
public abstract class Transformation2D extends Transformation
{

	@Override
	public int getDimension()
	{
		return 2;
	}


	@Override
	protected void initDefaultRestictions()
	{
		super.initDefaultRestictions();
		// Row r_x - r_y = 0.
		restrictions.add(new double[] { 0, 0, 0, 0, 1, -1 });
	}


	/** Drehwinkel aus den reduzierten Koordinaten */
	@Override
	protected void initApproximatedValues()
	{
		super.initApproximatedValues();
		double sin = 0, cos = 0;
		for ( int i = 0 ; i < sourceSystem.size() ; i++ )
		{
			Vector s = reduce(sourceSystem.get(i), centerPointSourceSystem), t = reduce(targetSystem.get(i), centerPointTargetSystem);
			// Summed cross and dot products give the angle, so source (1,0) against target (0,1)
			// yields atan2(1, 0) = pi/2.
			sin += s.get(0) * t.get(1) - s.get(1) * t.get(0);
			cos += s.dot(t);
		}
		X.set(4, Math.atan2(sin, cos));
		X.set(5, X.get(4));
	}


	/**
	 * For a scale derivative m becomes 1; for a rotation derivative pi/2 is added, because d/dr
	 * (cos r, sin r) = (cos(r + pi/2), sin(r + pi/2)). A column not hit by j stays zero.
	 */
	@Override
	protected DenseMatrix linearPart(DenseVector x, int j)
	{
		DenseMatrix L = new DenseMatrix(2, 2);
		for ( int k = 0 ; k < 2 ; k++ )
		{
			if ( j < 0 || j == 2 + k || j == 4 + k )
			{
				// d/dr turns the column by a right angle
				double m = j == 2 + k ? 1 : x.get(2 + k), r = x.get(4 + k) + (j == 4 + k ? Math.PI / 2 : 0);
				L.set(k, k, m * Math.cos(r));
				L.set(1 - k, k, (1 - 2 * k) * m * Math.sin(r));
			}
		}
		return L;
	}
}
