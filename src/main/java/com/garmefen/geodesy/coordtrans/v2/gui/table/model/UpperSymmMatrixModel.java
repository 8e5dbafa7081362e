/*
 * Presents a symmetric matrix, held as an UpperSymmSparseMatrix, as an editable Swing table of
 * Double cells. The constructor goes through setDimension, so the matrix field is set before any
 * table method runs. setMatrix takes in any Matrix and fires a data or a structure event depending
 * on whether the column count changed. getMatrix hands the content back either as an identity
 * matrix or as an UpperSymmBandMatrix, optionally limited to chosen indices and a band width. The
 * dim field only groups the columns for their labels.
 */
package com.garmefen.geodesy.coordtrans.v2.gui.table.model;

import com.garmefen.tools.geodesy.MathExtension;
import com.garmefen.tools.geodesy.UpperSymmSparseMatrix;

import javax.swing.table.AbstractTableModel;

import no.uib.cipr.matrix.Matrices;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.UnitUpperTriangBandMatrix;
import no.uib.cipr.matrix.UpperSymmBandMatrix;

public class UpperSymmMatrixModel extends AbstractTableModel
{

	private static final long serialVersionUID = -7577195827050146891L;


	private UpperSymmSparseMatrix matrix = null;


	private int dim;


	public UpperSymmMatrixModel(int dim)
	{
		setDimension(dim);
	}


	public void setDimension(int dim)
	{
		// Any earlier entries are discarded; only a structure event is fired, so the table
		// rebuilds its columns from the new matrix.
		this.matrix = new UpperSymmSparseMatrix(dim);
		this.dim = dim;
		fireTableStructureChanged();
	}


	public int getDimension()
	{
		return this.dim;
	}


	@Override
	public int getColumnCount()
	{
		return matrix.numColumns();
	}


	public void setMatrix(Matrix matrix)
	{
		// The old column count is read before the field is replaced so it can be compared with the
		// new one.
		int oldColumns =  this.matrix.numColumns();
		int newColumns = matrix.numColumns();
		
		// A structure event is needed only when the column layout changes: replacing a 6x6 matrix
		// by another 6x6 one just reloads the data, while a 9x9 or a non-square input rebuilds the
		// columns.
		boolean hasEqualSize = matrix.isSquare() && oldColumns == newColumns; 
		
		this.matrix = new UpperSymmSparseMatrix(matrix);
		
		if(hasEqualSize)
		{
			fireTableDataChanged();
		}
		else
		{
			fireTableStructureChanged();
		}
	}


	@Override
	public int getRowCount()
	{
		return matrix.numRows();
	}


	@Override
	public Object getValueAt(int row, int column)
	{
		return matrix.get(row, column);
	}


	@Override
	public void setValueAt(Object value, int row, int column)
	{
		// Anything that is not a Double, null included, is ignored. The cell and its mirror across
		// the diagonal are both reported, so the table repaints the transposed position as well.
		if ( value == null || value instanceof Double == false ) { return; }
		matrix.set(row, column, (Double) value);
		fireTableCellUpdated(row, column);
		fireTableCellUpdated(column, row);
	}


	/**
	 * 
	 * @param indices
	 * @param maxBandSize
	 * <ul>
	 * 	<li>value < 0</li> --> alle Superdiagonalen werden verwendet 
	 * 	<li>value == 0</li> --> nur Hauptdiagonale wird verwendet 
	 * 	<li>value > 0</li> --> Anzahl der zu verwendenden Superdiagonalen
	 * </ul> 
	 * @return
	 */
	public Matrix getMatrix(int[] indices, int maxBandSize)
	{
		// The type of the submatrix for the given indices decides the result: a unit upper
		// triangular band matrix is returned as is, otherwise an UpperSymmBandMatrix is built from
		// it.
		Matrix symmSubMatrix =  matrix.getSymmSubMatrix(indices);
						
		if(symmSubMatrix instanceof UnitUpperTriangBandMatrix)
		{
			return symmSubMatrix;
		}
		else if(symmSubMatrix instanceof UpperSymmSparseMatrix)
		{
			// A negative maxBandSize keeps every superdiagonal; with 3 superdiagonals, -1 gives
			// band 3, 1 gives min(1, 3) = 1 and 0 keeps only the main diagonal.
			if(maxBandSize < 0)
			{
				return new UpperSymmBandMatrix (symmSubMatrix, 
						((UpperSymmSparseMatrix)symmSubMatrix).numSuperDiagonals());
							
			}
			
			return new UpperSymmBandMatrix (symmSubMatrix, 
					Math.min(maxBandSize, 
							((UpperSymmSparseMatrix)symmSubMatrix).numSuperDiagonals()));
		}
		
		// For any other matrix type the superdiagonal count comes from
		// Matrices.getNumSuperDiagonals.
		return new UpperSymmBandMatrix (symmSubMatrix, 
				Math.min(maxBandSize, 
						Matrices.getNumSuperDiagonals(symmSubMatrix)));		
	}


	public Matrix getMatrix()
	{
		// When the ones on the main diagonal number as many as the columns and no superdiagonal is
		// set, an identity matrix of that size is returned instead of a band matrix.
		if(matrix.onesOnMainDiag() == matrix.numColumns() && matrix.numSuperDiagonals() == 0)
		{
			return MathExtension.identity(matrix.numColumns()) ;
		}
		else
		{
			return new UpperSymmBandMatrix (matrix, Matrices.getNumSuperDiagonals(matrix)) ;
		}
	}


	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return true;
	}


	@Override
	public Class<?> getColumnClass(int column)
	{
		return Double.class;
	}


	@Override
	public String getColumnName(int columnIndex)
	{
		// index is the 1-based point number and columnIndex % dim selects the component: with dim
		// 3, column 4 gives index 2 and remainder 1, so Y2; with dim 1 every column is a Z, column
		// 2 giving Z3.
		int index = columnIndex / dim + 1;
		if ( columnIndex % dim == 0 )
		{
			if ( dim == 1 )
			{
				return new StringBuilder("<html>Z<small>").append(index).append("</small></html>").toString();
			}
			return new StringBuilder("<html>X<small>").append(index).append("</small></html>").toString();
		}
		else if ( (columnIndex - 1) % dim == 0 )
		{
			return new StringBuilder("<html>Y<small>").append(index).append("</small></html>").toString();
		}
		else if ( (columnIndex - 2) % dim == 0 )
		{
			return new StringBuilder("<html>Z<small>").append(index).append("</small></html>").toString();
		}
		return null;
	}

}
