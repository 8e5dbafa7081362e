/*
 * Reads a covariance matrix of a fixed size from a text file, one matrix row per line, into an
 * UpperSymmSparseMatrix. parse takes one line at a time, stores only its nonzero upper-triangular
 * values and advances a row counter. readSourceFile resets the counter and the matrix, reads, and
 * keeps the result only when exactly size rows were accepted, otherwise replacing it by an
 * identity matrix.
 */
package com.garmefen.geodesy.coordtrans.v2.io;

import com.garmefen.tools.geodesy.MathExtension;
import com.garmefen.tools.geodesy.UpperSymmSparseMatrix;
import com.garmefen.tools.io.LockFileReader;

import java.io.File;

import no.uib.cipr.matrix.Matrix;

public class CoVarFileReader extends LockFileReader
{

	private UpperSymmSparseMatrix matrix;
	private int row = 0;
	private int size;

	public CoVarFileReader(File srcFile, int size)
	{
		super(srcFile);
		this.size = size;
		this.matrix = new UpperSymmSparseMatrix(size);
	}


	/*-----------------------------------------------------------------------------------------------------------------------
	  ************************************************* instance methods *************************************************
	  -----------------------------------------------------------------------------------------------------------------------*/

	public Matrix getMatrix()
	{
		return matrix;
	}


	public void parse(String line)
	{
		String[] columns = line.trim().split("[\\s;]+");

		// The first line must hold exactly size values; later lines need at least size - row
		// values and are dropped once all rows are filled. For size 3, row 1 needs at least 2
		// values, so a line holding only the upper part is accepted as well as a full row.
		if ( (row == 0 && columns.length != size)
				|| (row != 0 && (columns.length < size - row || size <= row)) ) { return; }

		double[] rowData = doubleArray(columns);

		// A line with an unparsable token is dropped without advancing the row counter.
		if ( rowData == null ) { return; }

		// die letzten (size - row) Werte der Zeile bilden den oberen Dreiecksteil
		for ( int i = 0 ; i < size - row ; i++ )
		{
			double d = rowData[rowData.length - 1 - i];
			// Zeros are not stored. For size 3, row 1, a line "a b c" writes c to (1,2) and b to
			// (1,1).
			if ( d != 0 )
			{
				matrix.set(row, size - 1 - i, d);
			}
		}

		row++;

	}


	@Override
	public boolean readSourceFile()
	{
		// The row counter and the matrix are reset so that a repeated read starts again at the
		// first row and keeps nothing of an earlier read.
		row = 0;
		matrix = new UpperSymmSparseMatrix(size);
		boolean isRead = super.readSourceFile();
		
		// parse never lets row pass size, so this catches incomplete files; the partial data is
		// replaced by an identity matrix and false is returned.
		if(row != size)
		{
			matrix = new UpperSymmSparseMatrix(MathExtension.identity(size));
		}
		
		matrix.compact();

		
		if ( isRead && row == size )
		{
			return true;
		}

		return false;
	}


	private double[] doubleArray(String[] strArr)
	{
		double[] d = new double[strArr.length];

		for ( int i = 0 ; i < d.length ; i++ )
		{
			try
			{
				d[i] = Double.parseDouble(strArr[i].trim());
			}
			catch ( NumberFormatException nfe )
			{
				nfe.printStackTrace();
				return null;
			}
		}
		return d;
	}

}
