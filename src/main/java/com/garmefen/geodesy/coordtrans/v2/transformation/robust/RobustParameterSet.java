/*
 * Holds the smallest robust objective found and the unknowns that produced it. The constructor
 * copies x, so later Gauss-Newton steps on Transformation.X cannot change the stored best.
 */
package com.garmefen.geodesy.coordtrans.v2.transformation.robust;

import no.uib.cipr.matrix.DenseVector;

/**
 * Beste Lösung der Umgewichtung: robuste Zielfunktion und eine Kopie der Unbekannten.
 */
public class RobustParameterSet
{

	private final double objective;
	private final DenseVector x;


	public RobustParameterSet(double objective, DenseVector x)
	{
		this.objective = objective;
		this.x = x.copy();
	}


	public double getObjective()
	{
		return objective;
	}


	public DenseVector getX()
	{
		// Returns the internal copy; Transformation copies it again before reusing it.
		return x;
	}
}
