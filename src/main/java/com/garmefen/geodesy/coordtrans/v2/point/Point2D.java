/*
 * z0 is fixed at zero, so code that reads all three coordinates stays valid.
 */
package com.garmefen.geodesy.coordtrans.v2.point;

/**
 * 2D-Punkt
 */
public class Point2D extends Point
{

	public Point2D(String id, double x, double y)
	{
		super(id, x, y, 0.0);
	}


	@Override
	public int getDimension()
	{
		return 2;
	}
}
