/*
 * Ordered list of points with id lookup by linear scan. The first match wins, so a duplicate id
 * after it is never found by id. getDimension trusts the first point and does not check the
 * others.
 */
package com.garmefen.geodesy.coordtrans.v2.point.group;

import com.garmefen.geodesy.coordtrans.v2.point.Point;
import com.garmefen.geodesy.coordtrans.v2.point.Point1D;
import com.garmefen.geodesy.coordtrans.v2.point.Point2D;
import com.garmefen.geodesy.coordtrans.v2.point.Point3D;

import java.util.ArrayList;

/**
 * Geordnete Gruppe von Punkten gleicher Dimension.
 */
public class PointGroup
{

	private final int id;
	private final ArrayList<Point> points = new ArrayList<Point>();


	public PointGroup(int id)
	{
		this.id = id;
	}


	public int getId()
	{
		return id;
	}


	public void add(Point point)
	{
		points.add(point);
	}


	public Point get(int index)
	{
		return points.get(index);
	}


	/**
	 * @return Punkt mit der ID oder null
	 */
	public Point get(String pointId)
	{
		// A missing id gives null, not an exception.
		int index = indexOf(pointId);
		return index < 0 ? null : points.get(index);
	}


	public void set(int index, Point point)
	{
		points.set(index, point);
	}


	public boolean contains(String pointId)
	{
		return indexOf(pointId) >= 0;
	}


	public int indexOf(String pointId)
	{
		for ( int i = 0 ; i < points.size() ; i++ )
		{
			if ( points.get(i).getId().equals(pointId) ) { return i; }
		}
		return -1;
	}


	public int size()
	{
		return points.size();
	}


	/**
	 * @return Dimension der Punkte, -1 fuer eine leere Gruppe
	 */
	public int getDimension()
	{
		// Only the first point is consulted; an empty group gives -1.
		return points.isEmpty() ? -1 : points.get(0).getDimension();
	}


	public void compact()
	{
		points.trimToSize();
	}


	/**
	 * @return Schwerpunkt der Gruppe als Punkt ihrer Dimension
	 */
	public Point getCenterPoint()
	{
		// Arithmetic mean of the coordinates: 2D points (0,0) and (2,4) give center (1,2). An
		// empty group divides by 1 instead of 0, giving zeros, and its dimension -1 falls to the
		// 3D branch.
		double x = 0, y = 0, z = 0;
		for ( Point p : points )
		{
			x += p.getX0();
			y += p.getY0();
			z += p.getZ0();
		}
		int n = Math.max(points.size(), 1);
		x /= n;
		y /= n;
		z /= n;
		switch ( getDimension() )
		{
			case 1:
				return new Point1D("center", z);
			case 2:
				return new Point2D("center", x, y);
			default:
				return new Point3D("center", x, y, z);
		}
	}
}
