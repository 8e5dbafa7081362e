/*
 * Immutable point id and coordinates; a 1D point keeps its value in z0. The only mutable state is
 * rowInJacobiMatrix, which stays -1 until a transformation sets it. Transformation reads that row
 * as the first of the point's d observation equations, so each point occupies rows row to row + d
 * - 1.
 */
package com.garmefen.geodesy.coordtrans.v2.point;

/**
 * Punkt mit ID und den gegebenen Koordinaten X0, Y0, Z0.
 */
public abstract class Point
{

	private final String id;
	private final double x0, y0, z0;

	/** Zeile der ersten Gleichung des Punktes in der Jacobi-Matrix */
	private int rowInJacobiMatrix = -1;


	protected Point(String id, double x0, double y0, double z0)
	{
		this.id = id;
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
	}


	public String getId()
	{
		return id;
	}


	public double getX0()
	{
		return x0;
	}


	public double getY0()
	{
		return y0;
	}


	public double getZ0()
	{
		return z0;
	}


	public abstract int getDimension();


	public int getRowInJacobiMatrix()
	{
		return rowInJacobiMatrix;
	}


	public void setRowInJacobiMatrix(int row)
	{
		this.rowInJacobiMatrix = row;
	}


	@Override
	public String toString()
	{
		// Prints all three coordinates even for 2D points, unlike the point file lines that
		// CoordTrans writes.
		return id + " " + x0 + " " + y0 + " " + z0;
	}
}
