/*
 * Weighted least squares with linear restrictions, solved by Gauss-Newton on coordinates reduced
 * to the source and target centers. An iteratively reweighted loop drives it towards least
 * absolute residuals. Subclasses must set sourceSystem, targetSystem, both center points, each
 * target point's Jacobi row, the restrictions, X and robustParameterSet before
 * estimateReweightedLeastSquare runs. Source point i is paired with target point i.
 * expandParameters needs the Qxx and sigma0Square of a successful run, and the getters return what
 * the last run left behind.
 */
package com.garmefen.geodesy.coordtrans.v2.transformation;

import com.garmefen.geodesy.coordtrans.v2.point.Point;
import com.garmefen.geodesy.coordtrans.v2.point.Point2D;
import com.garmefen.geodesy.coordtrans.v2.point.Point3D;
import com.garmefen.geodesy.coordtrans.v2.point.group.PointGroup;
import com.garmefen.geodesy.coordtrans.v2.transformation.robust.RobustParameterSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrices;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixSingularException;
import no.uib.cipr.matrix.Vector;

/**
 * Transformation between source and target system in centroid-reduced coordinates: target = t + L(X) source.
 * Unknowns X: translations, scales and rotations, one per axis. The observations are the target coordinates
 * of the homologous points; linear restrictions R X = 0 border the normal equations (Lagrange multipliers).
 */
public abstract class Transformation
{
	protected PointGroup sourceSystem, targetSystem;
	protected Point centerPointSourceSystem, centerPointTargetSystem;
	/**
	 * Layout: d translations, then d scales, then d rotations.
	 */
	protected DenseVector X;
	/**
	 * Upper-left u by u block of the inverted bordered normal matrix; it is null after a failed
	 * reweighting.
	 */
	protected DenseMatrix Qxx;
	protected int currentEstimationStatus;
	protected RobustParameterSet robustParameterSet;
	protected boolean adjustUnknownParametersOnly, estimateInformationCriterion;
	/**
	 * Each row has numberOfUnknowns entries and states the restriction sum(r_j X_j) = 0.
	 */
	protected final List<double[]> restrictions = new ArrayList<double[]>();
	private Matrix varSource, varTarget;
	private PointGroup nonHomologousPoints, transformedPoints;
	/**
	 * Per-observation arrays from the last least-squares run, indexed like the Jacobi rows.
	 */
	private double[] variances, residuals, weights, parameters, sigmas;
	private double sigma0Square;


	protected Transformation()
	{
	}


	public abstract int getDimension();


	/** @return L(x) for j &lt; 0, else its derivative by x_j */
	protected abstract DenseMatrix linearPart(DenseVector x, int j);


	protected abstract void initPointGroups(PointGroup sourceSystem, PointGroup targetSystem);


	public abstract int estimateModel();


	/**
	 * @param sourceVariances a-priori variances (diagonal) of the homologous source coordinates, in their order
	 * @param targetVariances the same for the target coordinates
	 * @param nonHomologousPoints source points to transform
	 */
	public void setInput(Matrix sourceVariances, Matrix targetVariances, PointGroup nonHomologousPoints)
	{
		varSource = sourceVariances;
		varTarget = targetVariances;
		this.nonHomologousPoints = nonHomologousPoints;
	}


	/** @return {values, standard deviations} of the parameters of the original coordinates */
	public double[][] getParameters()
	{
		// Returns the stored arrays themselves, which stay null until expandParameters has run.
		return new double[][] { parameters, sigmas };
	}


	/** @return {residuals, robust weights scaled to a maximum of 1}, by observation */
	public double[][] getResidualsAndWeights()
	{
		// The weights are divided by their largest value: {2, 4} becomes {0.5, 1}. The stored
		// weights are cloned, not changed.
		double max = 0;
		for ( double w : weights )
			max = Math.max(max, w);
		double[] w = weights.clone();
		for ( int i = 0 ; i < w.length ; i++ )
			w[i] /= max;
		return new double[][] { residuals, w };
	}


	public PointGroup getTransformedPoints()
	{
		return transformedPoints;
	}


	public void adjustUnknownParametersOnly(boolean newValue)
	{
		adjustUnknownParametersOnly = newValue;
	}


	public void estimateInformationCriterion(boolean newValue)
	{
		estimateInformationCriterion = newValue;
	}


	public boolean isRobustEstimator()
	{
		return false;
	}


	protected int setCurrentEstimationStatus(int status)
	{
		return currentEstimationStatus = status;
	}


	protected int numberOfObservation()
	{
		// One observation per axis and target point: 5 points in 3D give 15.
		return getDimension() * targetSystem.size();
	}


	protected int numberOfUnknowns()
	{
		// Translations, scales and rotations, one each per axis: 6 in 2D, 9 in 3D.
		return 3 * getDimension();
	}


	protected int numberOfRestrictions()
	{
		return restrictions.size();
	}


	/** equal scales */
	protected void initDefaultRestictions()
	{
		// Each row reads m_0 - m_k = 0, so 3D gets two rows, m_x = m_y and m_x = m_z.
		int d = getDimension();
		for ( int k = 1 ; k < d ; k++ )
		{
			double[] r = new double[numberOfUnknowns()];
			r[d] = 1;
			r[d + k] = -1;
			restrictions.add(r);
		}
	}


	/** no translation, no rotation, the scale from the spread of the reduced coordinates */
	protected void initApproximatedValues()
	{
		// A fresh vector leaves translations and rotations at 0.
		X = new DenseVector(numberOfUnknowns());
		double ss = 0, tt = 0;
		for ( int i = 0 ; i < sourceSystem.size() ; i++ )
		{
			ss += Math.pow(reduce(sourceSystem.get(i), centerPointSourceSystem).norm(Vector.Norm.Two), 2);
			tt += Math.pow(reduce(targetSystem.get(i), centerPointTargetSystem).norm(Vector.Norm.Two), 2);
		}
		for ( int k = 0 ; k < getDimension() ; k++ )
			X.set(getDimension() + k, Math.sqrt(tt / ss));
	}


	protected Vector reduce(Point p, Point center)
	{
		return coordinates(p).add(-1, coordinates(center));
	}


	private Vector coordinates(Point p)
	{
		// Truncated to d components, so 2D drops z0.
		return new DenseVector(Arrays.copyOf(new double[] { p.getX0(), p.getY0(), p.getZ0() }, getDimension()));
	}


	private Vector model(Vector s)
	{
		// L(X) s + t, where t is the first d entries of X.
		return linearPart(X, -1).multAdd(s, new DenseVector(Arrays.copyOf(X.getData(), getDimension())));
	}


	/** Gauss-Newton iterations of the weighted restricted least squares: 0, -1 singular, -3 no convergence */
	private int estimateLeastSquare(double[] w)
	{
		// The normal matrix is bordered by r restriction rows, so m = u + r.
		int d = getDimension(), n = numberOfObservation(), u = numberOfUnknowns(), r = numberOfRestrictions(), m = u + r;
		for ( int it = 0 ; it < 100 ; it++ )
		{
			// A, P A and L are rebuilt from the current X on every iteration.
			DenseMatrix A = new DenseMatrix(n, m), PA = new DenseMatrix(n, m), L = linearPart(X, -1);
			DenseVector l = new DenseVector(n), dx = new DenseVector(m);
			variances = new double[n];
			for ( int i = 0 ; i < sourceSystem.size() ; i++ )
			{
				Vector s = reduce(sourceSystem.get(i), centerPointSourceSystem), f = model(s);
				Vector t = reduce(targetSystem.get(i), centerPointTargetSystem);
				// The row of the target point sets where both coordinates' equations go, e.g. row
				// 4 in 2D fills rows 4 and 5.
				int row = targetSystem.get(i).getRowInJacobiMatrix();
				// Columns d..u-1 hold dL/dX_j times s; the translation columns are set to 1 below.
				for ( int j = d ; j < u ; j++ )
				{
					Vector g = linearPart(X, j).mult(s, new DenseVector(d));
					for ( int a = 0 ; a < d ; a++ )
						A.set(row + a, j, g.get(a));
				}
				for ( int a = 0 ; a < d ; a++ )
				{
					int k = row + a;
					A.set(k, a, 1);
					// Observed minus computed.
					l.set(k, t.get(a) - f.get(a));
					// target variance plus the source variances carried through scale and rotation
					variances[k] = varTarget == null ? 1 : varTarget.get(k, k);
					for ( int b = 0 ; b < d && varSource != null ; b++ )
						variances[k] += L.get(a, b) * L.get(a, b) * varSource.get(row + b, row + b);
					for ( int j = 0 ; j < u ; j++ )
						PA.set(k, j, A.get(k, j) * w[k] / variances[k]);
				}
			}
			DenseMatrix K = (DenseMatrix) A.transAmult(PA, new DenseMatrix(m, m));
			Vector rhs = PA.transMult(l, new DenseVector(m));
			// The right-hand side -R X makes R(X + dx) = 0 after the step, even when X itself
			// violates a restriction.
			for ( int q = 0 ; q < r ; q++ )
				for ( int j = 0 ; j < u ; j++ )
				{
					K.set(u + q, j, restrictions.get(q)[j]);
					K.set(j, u + q, restrictions.get(q)[j]);
					rhs.add(u + q, -restrictions.get(q)[j] * X.get(j));
				}
			try
			{
				K.solve(rhs, dx);
			}
			catch ( MatrixSingularException e )
			{
				return -1;
			}
			double max = 0;
			// Only the first u entries are updates; the rest are Lagrange multipliers.
			for ( int j = 0 ; j < u ; j++ )
			{
				X.add(j, dx.get(j));
				max = Math.max(max, Math.abs(dx.get(j)));
			}
			if ( Double.isNaN(max) || Double.isInfinite(max) ) { return -1; }
			// Converged when no unknown moves by 1e-10 or more.
			if ( max < 1e-10 )
			{
				// The right-hand side is negated in place, so this gives v = A dx - l.
				residuals = ((DenseVector) A.multAdd(dx, l.scale(-1))).getData();
				sigma0Square = 0;
				for ( int k = 0 ; k < n ; k++ )
					sigma0Square += residuals[k] * residuals[k] * w[k] / variances[k];
				// The divisor is the redundancy n - u + r: four 2D points give 8 - 6 + 2 = 4.
				// Without redundancy the factor is 1.
				sigma0Square = n > u - r ? sigma0Square / (n - u + r) : 1;
				int[] x = Matrices.index(0, u);
				Qxx = new DenseMatrix(Matrices.getSubMatrix(K.solve(Matrices.identity(m), new DenseMatrix(m, m)), x, x));
				return 0;
			}
		}
		// 100 iterations without convergence.
		return -3;
	}


	/**
	 * Reweights every observation by 1 / |v| (v scaled by its a-priori standard deviation, bounded) until the weights
	 * settle; keeps the solution with the smallest sum of |v| in X and Qxx.
	 */
	protected int estimateReweightedLeastSquare()
	{
		// Starting from weights of 1, the first pass is the ordinary weighted solution.
		int n = numberOfObservation(), status = 0;
		double[] w = new double[n], best = w;
		Arrays.fill(w, 1);
		for ( int pass = 0 ; pass < 100 && (status = estimateLeastSquare(w)) == 0 ; pass++ )
		{
			double objective = 0, change = 0;
			double[] next = new double[n];
			for ( int k = 0 ; k < n ; k++ )
			{
				// Absolute residual in units of its a-priori standard deviation.
				double v = Math.abs(residuals[k]) / Math.sqrt(variances[k]);
				objective += v;
				// The floor caps a weight at 1e8 when a residual is zero.
				next[k] = 1 / Math.max(v, 1e-8);
				// Largest relative weight change, compared against 1e-6 below.
				change = Math.max(change, Math.abs(next[k] - w[k]) / next[k]);
			}
			if ( objective < robustParameterSet.getObjective() )
			{
				robustParameterSet = new RobustParameterSet(objective, X);
				best = w;
			}
			w = next;
			if ( change < 1e-6 )
				break;
		}
		if ( status == 0 )
		{
			// Solves once more from the best X with its weights, so residuals, variances, Qxx and
			// sigma0Square belong to the kept solution and not to the last pass.
			X = robustParameterSet.getX().copy();
			status = estimateLeastSquare(weights = best);
		}
		if ( status != 0 )
			Qxx = null;
		return status;
	}


	/** parameters of the original coordinates: translation c_t + t - L c_s, with standard deviations */
	protected void expandParameters()
	{
		// Scales and rotations carry over unchanged. The translation becomes T = c_t + t +
		// L(-c_s), so its derivative by each scale and rotation is dL/dX_j times -c_s.
		int d = getDimension(), u = numberOfUnknowns();
		DenseMatrix J = Matrices.identity(u), Q = new DenseMatrix(u, u);
		Vector c = coordinates(centerPointSourceSystem).scale(-1), T = coordinates(centerPointTargetSystem).add(model(c));
		for ( int j = d ; j < u ; j++ )
		{
			Vector g = linearPart(X, j).mult(c, new DenseVector(d));
			for ( int a = 0 ; a < d ; a++ )
				J.set(a, j, g.get(a));
		}
		// Q = J Qxx J^T, which propagates the cofactors to the expanded parameters.
		J.mult(Qxx, new DenseMatrix(u, u)).transBmult(J, Q);
		parameters = X.getData().clone();
		sigmas = new double[u];
		for ( int j = 0 ; j < u ; j++ )
		{
			parameters[j] = j < d ? T.get(j) : parameters[j];
			// Standard deviation sqrt(sigma0^2 Q_jj).
			sigmas[j] = Math.sqrt(sigma0Square * Q.get(j, j));
		}
	}


	protected void transformNonHomologousPoints()
	{
		// Source points are reduced, mapped by the model and shifted to the target center. A null
		// group yields an empty result.
		transformedPoints = new PointGroup(targetSystem.getId());
		for ( int i = 0 ; nonHomologousPoints != null && i < nonHomologousPoints.size() ; i++ )
		{
			Point p = nonHomologousPoints.get(i);
			Vector f = model(reduce(p, centerPointSourceSystem)).add(coordinates(centerPointTargetSystem));
			transformedPoints.add(getDimension() == 2 ? new Point2D(p.getId(), f.get(0), f.get(1)) : new Point3D(p.getId(), f.get(0), f.get(1), f.get(2)));
		}
	}
}
