/*
 * Reads point coordinates of a fixed dimension from a text file whose columns are split on
 * whitespace or semicolons, into a PointGroup, and collects squared standard deviations as
 * variances when the file has them. The first line whose column count matches a known layout fixes
 * the file type, and later lines are read with it; parse adds one point per accepted line and
 * appends dim variances when the type carries them. readSourceFile compacts the group and reports
 * success only if it holds a point. getDiagonalMatrix then turns the variances into a diagonal
 * covariance matrix, or returns an identity matrix when they are missing or too few.
 */
package com.garmefen.geodesy.coordtrans.v2.io;

import com.garmefen.geodesy.coordtrans.v2.point.Point;
import com.garmefen.geodesy.coordtrans.v2.point.Point1D;
import com.garmefen.geodesy.coordtrans.v2.point.Point2D;
import com.garmefen.geodesy.coordtrans.v2.point.Point3D;
import com.garmefen.geodesy.coordtrans.v2.point.group.PointGroup;
import com.garmefen.tools.geodesy.MathExtension;
import com.garmefen.tools.io.LockFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.UpperSymmBandMatrix;

/**
 * Der Reader (parser), um eine CSV-Datei zu lesen. (oder zumindest zu versuchen!)
 */
public class PointFileReader extends LockFileReader
{

	/** Die Punktgruppe. */
	private PointGroup group = new PointGroup(0);

	/** Diagonale Kovarianzmatrix. */
	private List<Double> diagCoVar = new ArrayList<Double>();

	/**
	 * Layouts are an identifier followed by the coordinates, optionally followed by one standard
	 * deviation per coordinate, so a line has dim + 1 or 2 * dim + 1 columns.
	 */
	public static final int PKT_Z = 1;
	public static final int PKT_Z_SZ = 2;

	public static final int PKT_XY = 3;
	public static final int PKT_XY_SXSY = 4;

	public static final int PKT_XYZ = 5;
	public static final int PKT_XYZ_SXSYSZ = 6;

	/**
	 * Stays -1 until a line's column count matches one of the layouts for dim.
	 */
	private int type = -1;

	private int dim = 0;


	public PointFileReader(File srcFile, int dim)
	{
		super(srcFile);
		this.dim = dim;
	}


	/*-----------------------------------------------------------------------------------------------------------------------
	  ************************************************* instance methods *************************************************
	  -----------------------------------------------------------------------------------------------------------------------*/

	/**
	 * Um an welche Dateiform der Parser geraten ist.
	 * 
	 * @return Dateiform
	 */
	public final int getType()
	{
		return type;
	}


	/**
	 * Liefert die Punktgruppe.
	 * 
	 * @return Punktgruppe
	 */
	public PointGroup getPoints()
	{
		return group;
	}


	/**
	 * Liefert, sofern vorhanden, eine Matrix mit den Varianzen auf der Diagonalen und Nulleintraegen,
	 * sonst die Einheitsmatrix.
	 * 
	 * @return Diagonalmatrix
	 */
	public Matrix getDiagonalMatrix()
	{
		// Variances are used only if there are at least points times dim of them; 4 points in 2D
		// need 8 entries, and with fewer an 8x8 identity is returned.
		if ( diagCoVar == null || diagCoVar.size() < group.size() * dim ) { return MathExtension.identity(group.size() * dim); }

		// Band width 0 keeps only the main diagonal; entry i is the variance of coordinate i in
		// point order, x before y before z.
		UpperSymmBandMatrix matrix = new UpperSymmBandMatrix(group.size() * dim, 0);

		for ( int i = 0 ; i < matrix.numColumns() ; i++ )
		{
			matrix.set(i, i, diagCoVar.get(i));
		}

		return matrix;
	}


	@Override
	public boolean readSourceFile()
	{
		boolean isRead = super.readSourceFile();

		group.compact();

		if ( isRead && group.size() > 0 ) { return true; }

		return false;
	}


	/**
	 * Parst eine Zeile.
	 * 
	 * @param line Zeile
	 */
	public void parse(String line)
	{
		String[] columns = line.trim().split("[\\s;]+");
		Point point = null;

		String id = "";

		// Each line is tested until a layout is recognised; a line fitting none leaves type at -1,
		// but its coordinates are still parsed below.
		if ( type < 0 )
		{
			if ( dim == 1 && columns.length == 2 )
			{
				type = PKT_Z;
			}
			else if ( dim == 1 && columns.length == 3 )
			{
				type = PKT_Z_SZ;
			}
			else if ( dim == 2 && columns.length == 3 )
			{
				type = PKT_XY;
			}
			else if ( dim == 2 && columns.length == 5 )
			{
				type = PKT_XY_SXSY;
			}
			else if ( dim == 3 && columns.length == 4 )
			{
				type = PKT_XYZ;
			}
			else if ( dim == 3 && columns.length == 7 )
			{
				type = PKT_XYZ_SXSYSZ;
			}
		}

		if ( dim == 1 )
		{

			double z = 0;

			id = columns[0];

			try
			{
				// Catching Exception also covers lines with too few columns: the missing index
				// throws and the line is skipped.
				z = Double.parseDouble(columns[1]);
			}
			catch ( Exception nfe )
			{
				nfe.printStackTrace();
				return;
			}

			// An empty identifier drops the line even though its coordinates parsed.
			if ( id.trim().isEmpty() ) { return; }

			point = new Point1D(id, z);

			if ( type == PKT_Z_SZ )
			{
				double sz = 0;
				try
				{
					sz = Double.parseDouble(columns[2]);
					// The deviation is squared so the list holds variances.
					diagCoVar.add(sz * sz);
				}
				catch ( Exception nfe )
				{
					nfe.printStackTrace();
					// A malformed deviation switches to the layout without deviations and discards
					// every variance collected so far, so getDiagonalMatrix falls back to
					// identity; this line's point is not added.
					type = PKT_Z;
					diagCoVar.clear();
					return;
				}
			}
		}
		else if ( dim == 2 )
		{

			double x = 0;
			double y = 0;

			id = columns[0];

			try
			{
				x = Double.parseDouble(columns[1]);
				y = Double.parseDouble(columns[2]);
			}
			catch ( Exception nfe )
			{
				nfe.printStackTrace();
				return;
			}

			if ( id.trim().isEmpty() ) { return; }

			point = new Point2D(id, x, y);

			if ( type == PKT_XY_SXSY )
			{
				double sx = 0;
				double sy = 0;
				try
				{
					sx = Double.parseDouble(columns[3]);
					sy = Double.parseDouble(columns[4]);
					// sx is appended before sy, keeping two entries per point in coordinate order.
					diagCoVar.add(sx * sx);
					diagCoVar.add(sy * sy);
				}
				catch ( Exception nfe )
				{
					nfe.printStackTrace();
					type = PKT_XY;
					diagCoVar.clear();
					return;
				}
			}
		}
		else if ( dim == 3 )
		{

			double x = 0;
			double y = 0;
			double z = 0;

			id = columns[0];

			try
			{
				x = Double.parseDouble(columns[1]);
				y = Double.parseDouble(columns[2]);
				z = Double.parseDouble(columns[3]);
			}
			catch ( Exception nfe )
			{
				nfe.printStackTrace();
				return;
			}

			if ( id.trim().isEmpty() ) { return; }

			point = new Point3D(id, x, y, z);

			if ( type == PKT_XYZ_SXSYSZ )
			{
				double sx = 0;
				double sy = 0;
				double sz = 0;
				try
				{
					sx = Double.parseDouble(columns[4]);
					sy = Double.parseDouble(columns[5]);
					sz = Double.parseDouble(columns[6]);
					diagCoVar.add(sx * sx);
					diagCoVar.add(sy * sy);
					diagCoVar.add(sz * sz);
				}
				catch ( Exception nfe )
				{
					nfe.printStackTrace();
					// Same fallback as in 1D: the variances are cleared and the line is dropped.
					type = PKT_XYZ;
					diagCoVar.clear();
					return;
				}
			}
		}

		// point stays null when dim is not 1, 2 or 3, so nothing is added then.
		if ( point != null )
		{
			group.add(point);
		}
	}
}
