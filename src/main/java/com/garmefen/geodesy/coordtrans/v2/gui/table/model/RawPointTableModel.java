package com.garmefen.geodesy.coordtrans.v2.gui.table.model;

import com.garmefen.geodesy.coordtrans.v2.gui.CoordTrans;
import com.garmefen.geodesy.coordtrans.v2.point.Point;
import com.garmefen.geodesy.coordtrans.v2.point.Point1D;
import com.garmefen.geodesy.coordtrans.v2.point.Point2D;
import com.garmefen.geodesy.coordtrans.v2.point.Point3D;
import com.garmefen.geodesy.coordtrans.v2.point.group.PointGroup;

import javax.swing.table.AbstractTableModel;

/**
 * Model für die Tabelle, die die unverarbeiteten Koordinaten enthält.</br>
 * Ist eine Koordinate aktiv, so wird sie bei einer Berechnung berücksichtigt. 
 * 
 * @see PointGroup
 */
public class RawPointTableModel extends AbstractTableModel
{
	
	/** Konstruiert das Tabellenmodell */
	public RawPointTableModel() {}


	/** Die Gruppe der Punkte */
	private PointGroup group = new PointGroup(0);


	/** Die Liste mit aktiven Punkten */
	private boolean[] enabled = {};


	/** Welche Dimension? */
	private int dim = -1;


	/** Die spaltenbezeichnung */
	private final String[] tableHead = {
			CoordTrans.BABEL.getString(getClass().getSimpleName(), "col0"),
			CoordTrans.BABEL.getString(getClass().getSimpleName(), "col1"),
			CoordTrans.BABEL.getString(getClass().getSimpleName(), "col2"),
			CoordTrans.BABEL.getString(getClass().getSimpleName(), "col3"),
			CoordTrans.BABEL.getString(getClass().getSimpleName(), "col4")};


	/**
	 * liefert die Dimension
	 * 
	 * @return Dimension
	 */
	public int getDimension()
	{
		return this.dim;
	}


	/**
	 * legt die Dimension fest
	 * 
	 * @param dim
	 *            Dimension
	 */
	public void setDimension(int dim)
	{
		// Changing the dimension discards all points, because the number and meaning of the
		// columns depend on it.
		this.group = new PointGroup(0);
		this.dim = dim;
		// The structure event rebuilds the columns, and the data event then refreshes the rows,
		// which are now empty.
		fireTableStructureChanged();
		fireTableDataChanged();
	}


	public int getColumnCount()
	{
		// There is one id column, one column per coordinate and a last check-box column; for
		// example, dim 3 gives 5 columns. With no dimension set (-1), only the id and check-box
		// columns remain.
		return dim > 0 ? dim + 2 : 2;
	}


	public int getRowCount()
	{
		return group.size();
	}


	/**
	 * The check box is always the last column, so it is tested before the coordinate indices. In
	 * 1D, column 1 holds the height and gets the Z heading.
	 */
	public String getColumnName(int column)
	{
		if ( column == 0 )
		{
			return tableHead[0];
		}
		else if ( column == getColumnCount() - 1 )
		{
			return tableHead[4];
		}
		else
		{
			if ( column == 1 )
			{
				return dim == 1 ? tableHead[3] : tableHead[1];
			}
			else if ( column == 2 )
			{
				return tableHead[2];
			}
			else if ( column == 3 )
			{
				return tableHead[3];
			}
		}
		return null;
	}


	/**
	 * Liefert zu einer Zeile, ob diese aktiviert ist
	 * 
	 * @param row
	 *            Zeilenindex
	 * @return true, falls aktiviert
	 */
	public boolean isRowEnabled(int row)
	{
		// The flags array is indexed by row, parallel to the point group.
		return this.enabled[row];
	}


	/**
	 * liefert die Gruppe der Punkte
	 * 
	 * @return Gruppe der Punkte
	 */
	public PointGroup getPointGroup()
	{
		return this.group;
	}


	public PointGroup getPointGroup(boolean onlyEnabledPoints)
	{
		// Builds a new group from only the rows whose flag is set, keeping row order.
		PointGroup group = new PointGroup(1);

		for ( int i = 0 ; i < this.group.size() ; i++ )
		{
			if ( enabled[i] )
			{
				group.add(this.group.get(i));
			}
		}

		return group;
	}


	public void setPointGroup(PointGroup group)
	{
		this.group = group;
		// Every point of a newly set group starts out active.
		this.enabled = new boolean[this.group.size()];
		for ( int i = 0 ; i < this.enabled.length ; i++ )
		{
			this.enabled[i] = true;
		}
		// A new dimension changes the columns, so the structure event rebuilds them first.
		boolean newDimension = this.dim != this.group.getDimension();
		this.dim = this.group.getDimension();
		if ( newDimension ) { fireTableStructureChanged(); }
		fireTableDataChanged();
	}


	/**
	 * Prüft, ob der Punkt aktiviert ist
	 * 
	 * @param pointId
	 *            Punkt-ID
	 * @return true, falls der Punkt aktiviert ist
	 */
	public boolean isEnable(String pointId)
	{
		// An unknown id counts as inactive instead of being used to index the flag array.
		if ( !this.group.contains(pointId) )
		{
			return false;
		}
		return this.enabled[this.group.indexOf(pointId)];
	}


	/**
	 * liefert den Punkt, der zur Zeile gehört
	 * 
	 * @param rowIndex
	 *            Zeilenindex
	 * @return Punkt der Zeile
	 */
	public Point getPointAt(int rowIndex)
	{
		return this.group.get(rowIndex);
	}


	@Override
	public void setValueAt(Object value, int rowIndex, int colIndex) throws IndexOutOfBoundsException
	{
		// Null or blank input leaves the cell unchanged.
		if ( value == null || value.toString().trim().isEmpty() ) { return; }

		if ( colIndex == getColumnCount() - 1 )
		{
			// The last column holds the active flag, so the value must be a Boolean, matching
			// getColumnClass.
			this.enabled[rowIndex] = (Boolean) value;
		}
		else
		{
			// Points are replaced, not modified: the current values are read, one of them is
			// overwritten, and a new point of the model's dimension is put at the same row.
			Point p = this.group.get(rowIndex);
			String id = p.getId();
			double x = p.getX0();
			double y = p.getY0();
			double z = p.getZ0();
			if ( colIndex == 0 )
			{
				id = value.toString();
			}
			else
			{
				if ( colIndex == 1 )
				{
					// In 1D the single coordinate column edits the height.
					if ( this.dim == 1 )
					{
						z = (Double) value;
					}
					else
					{
						x = (Double) value;
					}
				}
				else if ( colIndex == 2 )
				{
					y = (Double) value;
				}
				else if ( colIndex == 3 )
				{
					z = (Double) value;
				}
			}
			// For any dimension other than 1 to 3, no point is written back, so the edit has no
			// effect.
			if ( this.dim == 1 )
			{
				this.group.set(rowIndex, new Point1D(id, z));
			}
			else if ( this.dim == 2 )
			{
				this.group.set(rowIndex, new Point2D(id, x, y));
			}
			else if ( this.dim == 3 )
			{
				this.group.set(rowIndex, new Point3D(id, x, y, z));
			}
		}
		fireTableCellUpdated(rowIndex, colIndex);
	}


	public Object getValueAt(int rowIndex, int colIndex)
	{
		if ( colIndex == getColumnCount() - 1 )
		{
			return this.enabled[rowIndex];
		}
		Point p = this.group.get(rowIndex);
		if ( colIndex == 0 )
		{
			return p.getId();
		}
		else if ( colIndex == 1 )
		{
			return this.dim == 1 ? p.getZ0() : p.getX0();
		}
		else if ( colIndex == 2 )
		{
			return p.getY0();
		}
		else if ( colIndex == 3 )
		{
			return p.getZ0();
		}
		return null;
	}


	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		if ( columnIndex == getColumnCount() - 1 )
		{
			return Boolean.class;
		}
		return columnIndex == 0 ? String.class : Double.class;
	}


	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return true;
	}

	/** Die Serial Version */
	private static final long serialVersionUID = -5320815165573092569L;
}
