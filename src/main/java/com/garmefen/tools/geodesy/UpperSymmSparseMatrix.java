/*
 * Keeps a symmetric matrix as one sparse row per row, upper triangle only. get and set swap row
 * and column when row > column, so both triangles read and write one cell. The iterator builds a
 * snapshot of non-zero entries with each off-diagonal one mirrored, and numSuperDiagonals and the
 * Matrix constructor rely on it. getSymmSubMatrix picks rows and columns by index and returns the
 * shared identity when the result is one.
 */
package com.garmefen.tools.geodesy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.uib.cipr.matrix.AbstractMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.sparse.SparseVector;

/**
 * Symmetric matrix storing only its upper triangle, each row as a sparse vector.
 * The iterator gives the non-zero entries of both triangles.
 */
public class UpperSymmSparseMatrix extends AbstractMatrix {

	/**
	 * Row i holds only columns j >= i; entries below the diagonal are never stored.
	 */
	private final SparseVector[] rows;

	public UpperSymmSparseMatrix(int n) {
		super(n, n);
		rows = new SparseVector[n];
		for (int i = 0; i < n; i++)
			rows[i] = new SparseVector(n);
	}

	/**
	 * @param matrix square matrix whose upper triangle is copied
	 */
	public UpperSymmSparseMatrix(Matrix matrix) {
		this(matrix.numRows());
		// Only the upper triangle and non-zero values are copied, so a non-symmetric source loses
		// its lower part.
		for (MatrixEntry e : matrix)
			if (e.row() <= e.column() && e.get() != 0)
				set(e.row(), e.column(), e.get());
	}

	@Override
	public double get(int row, int column) {
		return row > column ? get(column, row) : rows[row].get(column);
	}

	@Override
	public void set(int row, int column, double value) {
		if (row > column)
			set(column, row, value);
		else
			rows[row].set(column, value);
	}

	/**
	 * @return distance of the farthest superdiagonal with a non-zero entry
	 */
	public int numSuperDiagonals() {
		int kd = 0;
		// Mirrored entries give negative distances, so only upper entries raise kd; e.g. a
		// non-zero at (0,3) gives 3, and a diagonal-only matrix gives 0.
		for (MatrixEntry e : this)
			kd = Math.max(kd, e.column() - e.row());
		return kd;
	}

	/**
	 * @return number of ones on the main diagonal
	 */
	public int onesOnMainDiag() {
		int ones = 0;
		for (int i = 0; i < numRows; i++)
			if (rows[i].get(i) == 1)
				ones++;
		return ones;
	}

	/**
	 * @param indices rows and columns to take, in this order
	 * @return the identity from MathExtension, if the sub-matrix is one, else an UpperSymmSparseMatrix
	 */
	public Matrix getSymmSubMatrix(int[] indices) {
		// Takes the upper triangle of the picked rows and columns; get mirrors, so indices may run
		// in any order, e.g. indices {2,0} put element (0,2) at sub (0,1).
		UpperSymmSparseMatrix sub = new UpperSymmSparseMatrix(indices.length);
		for (int a = 0; a < indices.length; a++)
			for (int b = a; b < indices.length; b++) {
				double d = get(indices[a], indices[b]);
				if (d != 0)
					sub.set(a, b, d);
			}
		// Every diagonal entry exactly 1 and no non-zero off the diagonal means the sub-matrix is
		// the identity.
		if (sub.onesOnMainDiag() == indices.length && sub.numSuperDiagonals() == 0)
			return MathExtension.identity(indices.length);
		sub.compact();
		return sub;
	}

	/** Drops stored zeros and trims the storage */
	public void compact() {
		for (SparseVector row : rows)
			row.compact();
	}

	@Override
	public Iterator<MatrixEntry> iterator() {
		List<MatrixEntry> entries = new ArrayList<MatrixEntry>();
		// Raw storage may hold explicit zeros, which are skipped; each off-diagonal entry is added
		// twice, once per triangle.
		for (int i = 0; i < numRows; i++)
			for (int k = 0; k < rows[i].getUsed(); k++)
				if (rows[i].getRawData()[k] != 0) {
					int j = rows[i].getRawIndex()[k];
					entries.add(new Entry(i, j));
					if (i != j)
						entries.add(new Entry(j, i));
				}
		return entries.iterator();
	}

	private class Entry implements MatrixEntry {

		private final int row, column;

		Entry(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int row() {
			return row;
		}

		public int column() {
			return column;
		}

		/**
		 * Reads and writes the live matrix, not a copied value, so a mirrored entry and its upper
		 * twin share one cell.
		 */
		public double get() {
			return UpperSymmSparseMatrix.this.get(row, column);
		}

		public void set(double value) {
			UpperSymmSparseMatrix.this.set(row, column, value);
		}
	}
}
