/*
 * Builds target points from source points with a known 2D similarity or 3D Helmert transformation,
 * plants one gross error or large a-priori variances, and checks that the robust estimators
 * recover the parameters, push the misfit into the faulty coordinate, transform source-only points
 * and refuse too few common points.
 */
package com.garmefen.geodesy.coordtrans.v2.transformation.robust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmefen.geodesy.coordtrans.v2.gui.CoordTrans;
import com.garmefen.geodesy.coordtrans.v2.io.PointFileReader;
import com.garmefen.geodesy.coordtrans.v2.point.Point;
import com.garmefen.geodesy.coordtrans.v2.point.Point2D;
import com.garmefen.geodesy.coordtrans.v2.point.Point3D;
import com.garmefen.geodesy.coordtrans.v2.point.group.PointGroup;
import com.garmefen.geodesy.coordtrans.v2.transformation.Transformation;

import java.io.File;

import org.junit.Test;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrices;

public class RobustTransformationTest
{
	/** T + m Rz Ry Rx p, par = {tx, ty, tz, m, rx, ry, rz} */
	private static double[] helmert(double[] p, double[] par)
	{
		// Works on a copy so the caller's point stays unchanged.
		double[] v = p.clone();
		for ( int k = 0 ; k < 3 ; k++ )
		{
			// k = 0 turns y and z (about x), k = 1 turns z and x, k = 2 turns x and y, so Rx acts
			// first and Rz last.
			int i = (k + 1) % 3, j = (k + 2) % 3;
			double c = Math.cos(par[4 + k]), s = Math.sin(par[4 + k]), vi = v[i];
			v[i] = c * vi - s * v[j];
			v[j] = s * vi + c * v[j];
		}
		for ( int k = 0 ; k < 3 ; k++ )
			v[k] = par[k] + par[3] * v[k];
		return v;
	}

	private static Point point(String id, double[] v, int dim)
	{
		return dim == 2 ? new Point2D(id, v[0], v[1]) : new Point3D(id, v[0], v[1], v[2]);
	}

	private static Transformation model(PointGroup src, PointGroup trg)
	{
		return src.getDimension() == 2 ? new RobustTransformation2D(src, trg) : new RobustTransformation3D(src, trg);
	}

	/** eight homologous points, one target coordinate off by a metre, two source-only points */
	private static Transformation check(int dim, double[] par, double[] expected)
	{
		PointGroup src = new PointGroup(1), trg = new PointGroup(2), other = new PointGroup(1);
		for ( int i = 0 ; i < 10 ; i++ )
		{
			// Ten spread points; in 2D z is 0, in 3D the heights rise 50 per point.
			double[] p = { 45000 + 900 * Math.cos(i), 54000 + 700 * Math.sin(1.7 * i), dim == 2 ? 0 : 300 + 50 * i };
			(i < 8 ? src : other).add(point("P" + i, p, dim));
			double[] t = helmert(p, par);
			// Only P1's target y is off, by one metre.
			t[1] += i == 1 ? 1 : 0;
			if ( i < 8 )
				trg.add(point("P" + i, t, dim));
		}
		Transformation t = model(src, trg);
		t.setInput(null, null, other);
		// A result of 0 marks success, against -2 for too few points below.
		assertEquals(0, t.estimateModel());
		for ( int j = 0 ; j < expected.length ; j++ )
			assertEquals(expected[j], t.getParameters()[0][j], 1e-6);
		double[][] vw = t.getResidualsAndWeights();
		for ( int k = 0 ; k < 8 * dim ; k++ )
			assertEquals(k == dim + 1 ? 1 : 0, Math.abs(vw[0][k]), 1e-6);
		// The faulty coordinate is weighted down nearly to zero while P0's x keeps full weight 1.
		assertTrue(vw[1][dim + 1] < 1e-3 && vw[1][0] == 1);
		for ( int i = 0 ; i < 2 ; i++ )
		{
			// The source-only points P8 and P9 must come out as the true transformation of their
			// coordinates.
			Point q = t.getTransformedPoints().get(i), e = point("", helmert(new double[] { other.get(i).getX0(), other.get(i).getY0(), other.get(i).getZ0() }, par), dim);
			assertEquals("P" + (8 + i), q.getId());
			assertEquals(0, Math.abs(q.getX0() - e.getX0()) + Math.abs(q.getY0() - e.getY0()) + Math.abs(q.getZ0() - e.getZ0()), 1e-6);
		}
		return t;
	}

	@Test
	public void similarity2D()
	{
		double m = 1.000012, r = 0.3;
		// The six 2D parameters hold scale and rotation twice each; a pure similarity makes each
		// pair equal.
		check(2, new double[] { 120.5, -80.25, 0, m, 0, 0, r }, new double[] { 120.5, -80.25, m, m, r, r });
	}

	private static Transformation helmert3D()
	{
		double m = 0.99998, rx = 5 / 206264.8, ry = -Math.toRadians(0.5), rz = Math.toRadians(3);
		// In 3D nine parameters: three translations, three scales and three rotations.
		return check(3, new double[] { 580.1, -90.2, 410.7, m, rx, ry, rz }, new double[] { 580.1, -90.2, 410.7, m, m, m, rx, ry, rz });
	}

	@Test
	public void robust3D()
	{
		helmert3D();
	}

	/** the transformed points saved open again as points */
	@Test
	public void saveReopens() throws Exception
	{
		PointGroup points = helmert3D().getTransformedPoints();
		File f = File.createTempFile("points", ".txt");
		// The saved transformed points must reopen as the same two points with equal text.
		assertTrue(CoordTrans.writePoints(points, f));
		PointFileReader reader = new PointFileReader(f, 3);
		assertTrue(reader.readSourceFile() && f.delete());
		assertEquals(2, reader.getPoints().size());
		assertEquals(points.get(1).toString(), reader.getPoints().get(1).toString());
	}

	/** too few points: -2; the point of far larger a-priori variance (source or target) takes the misfit; source points without partner are left out */
	@Test
	public void tooFewPointsAndAPrioriVariances()
	{
		PointGroup src = new PointGroup(1), trg = new PointGroup(2);
		double[][] s = { { 0, 0, 0 }, { 100, 0, 0 }, { 0, 100, 0 } }, t = { { 0.5, 0, 0 }, { 100, 0.3, 0 }, { 0, 100, 0 } };
		for ( int i = 0 ; i < 3 ; i++ )
		{
			src.add(point("" + i, s[i], 2));
			trg.add(point("" + i, t[i], 2));
		}
		// A source group with a single point gives -2.
		assertEquals(-2, model(new PointGroup(1) {{ add(src.get(0)); }}, trg).estimateModel());
		for ( int bad = 0 ; bad < 2 ; bad++ )
		{
			// Variance 1e4 on both coordinates of point bad, in the source covariance (bad 0) or
			// the target one (bad 1).
			DenseMatrix q = Matrices.identity(6);
			q.set(2 * bad, 2 * bad, 1e4);
			q.set(2 * bad + 1, 2 * bad + 1, 1e4);
			Transformation tr = model(src, trg);
			tr.setInput(bad == 0 ? q : null, bad == 0 ? null : q, null);
			assertEquals(0, tr.estimateModel());
			double[] v = tr.getResidualsAndWeights()[0];
			// The high-variance point takes the misfit while the other points fit exactly.
			assertTrue(Math.abs(v[2 * bad]) + Math.abs(v[2 * bad + 1]) > 0.1);
			assertEquals(0, Math.abs(v[2 - 2 * bad]) + Math.abs(v[3 - 2 * bad]) + Math.abs(v[4]) + Math.abs(v[5]), 1e-6);
		}
		// A source point without a target partner is ignored.
		src.add(point("extra", s[1], 2));
		assertEquals(0, model(src, trg).estimateModel());
		PointGroup s3 = new PointGroup(1), t3 = new PointGroup(2);
		for ( int i = 0 ; i < 3 ; i++ )
		{
			s3.add(point("" + i, s[i], 3));
			if ( i < 2 )
				t3.add(point("" + i, t[i], 3));
		}
		// In 3D, two common points give -2.
		assertEquals(-2, model(s3, t3).estimateModel());
	}
}
