/*
 * All three coordinates are given, and getDimension reports 3.
 */
package com.garmefen.geodesy.coordtrans.v2.point;

/**
 * 3D-Punkt
 */
public class Point3D extends Point
{

	public Point3D(String id, double x, double y, double z)
	{
		super(id, x, y, z);
	}


	@Override
	public int getDimension()
	{
		return 3;
	}
}
