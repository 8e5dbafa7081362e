/*
 * The single coordinate is stored as z0, and x0 and y0 stay zero.
 */
package com.garmefen.geodesy.coordtrans.v2.point;

/**
 * 1D-Punkt
 */
public class Point1D extends Point
{

	public Point1D(String id, double z)
	{
		super(id, 0.0, 0.0, z);
	}


	@Override
	public int getDimension()
	{
		return 1;
	}
}
