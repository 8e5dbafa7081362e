package com.garmefen.geodesy.coordtrans.v2.gui;

import com.garmefen.geodesy.coordtrans.v2.gui.table.model.RawPointTableModel;
import com.garmefen.geodesy.coordtrans.v2.gui.table.model.UpperSymmMatrixModel;
import com.garmefen.geodesy.coordtrans.v2.io.CoVarFileReader;
import com.garmefen.geodesy.coordtrans.v2.io.DimensionFileChooser;
import com.garmefen.geodesy.coordtrans.v2.io.PointFileReader;
import com.garmefen.tools.babel.Babel;
import com.garmefen.tools.io.FileChooser;
import com.garmefen.tools.io.filter.DefaultFileFilter;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Window of CoordTrans: the points and covariance matrices of the source and the target system.
 */
public class CoordTrans extends JFrame
{
	private static final long serialVersionUID = -2718406543510987512L;

	/** Texts of the program */
	public static final Babel BABEL = new Babel("com.garmefen.geodesy.coordtrans.v2.gui.CoordTrans");

	/** Index of the source and of the target system in the model arrays */
	public static final int SOURCE = 0, TARGET = 1;

	private static final String[] SYSTEMS = { "source", "target" };

	public final JMenuBar menuBar = new JMenuBar();
	public final JMenu fileMenu = new JMenu(text("menu.file"));
	public final JTabbedPane tabs = new JTabbedPane();

	/** Point tables of the source and the target system */
	public final RawPointTableModel[] pointModels = { new RawPointTableModel(), new RawPointTableModel() };

	/** Covariance tables of the source and the target system */
	public final UpperSymmMatrixModel[] coVarModels = { new UpperSymmMatrixModel(0), new UpperSymmMatrixModel(0) };

	public final DimensionFileChooser chooser = new DimensionFileChooser(this);

	/** Dimension the next point file dialog offers */
	private int dimension = 2;


	public CoordTrans()
	{
		super(text("title"));
		for ( int s = SOURCE ; s <= TARGET ; s++ )
		{
			final int system = s;
			JMenuItem points = new JMenuItem(text("menu." + SYSTEMS[s] + "Points"));
			points.addActionListener(e -> openPointFile(system));
			fileMenu.add(points);
			JMenuItem coVar = new JMenuItem(text("menu." + SYSTEMS[s] + "CoVar"));
			coVar.addActionListener(e -> openCoVarFile(system));
			fileMenu.add(coVar);
			addTab(text("tab." + SYSTEMS[s] + "Points"), pointModels[s], JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		for ( int s = SOURCE ; s <= TARGET ; s++ )
		{
			addTab(text("tab." + SYSTEMS[s] + "CoVar"), coVarModels[s], JTable.AUTO_RESIZE_OFF);
		}
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);
		add(tabs);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(900, 600);
		setLocationRelativeTo(null);
	}


	public static String text(String key)
	{
		return BABEL.getString("CoordTrans", key);
	}


	private void addTab(String title, TableModel model, int resizeMode)
	{
		JTable table = new JTable(model);
		table.setAutoResizeMode(resizeMode);
		// all digits instead of the default rounding to three decimals
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		table.setDefaultRenderer(Double.class, renderer);
		tabs.addTab(title, new JScrollPane(table));
	}


	/**
	 * Reads a point file into the point table of the system, its variances (or the identity) into the
	 * covariance table.
	 */
	public void openPointFile(int system)
	{
		File file = chooser.openSingleFileDialog(new DefaultFileFilter(text("filter.points"), "txt", "csv", "dat"),
				FileChooser.OPEN_DIALOG, dimension);
		if ( file == null ) { return; }
		PointFileReader reader = new PointFileReader(file, chooser.getDimension());
		if ( !reader.readSourceFile() )
		{
			JOptionPane.showMessageDialog(this, text("msg.pointErrorBody") + " " + file.getName(),
					text("msg.pointErrorTitle"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		dimension = chooser.getDimension();
		// the structure events rebuild the columns for the new dimension
		pointModels[system].setDimension(dimension);
		pointModels[system].setPointGroup(reader.getPoints());
		coVarModels[system].setDimension(dimension);
		coVarModels[system].setMatrix(reader.getDiagonalMatrix());
	}


	/**
	 * Reads a covariance file for the points of the system into its covariance table.
	 */
	public void openCoVarFile(int system)
	{
		File file = chooser.openSingleFileDialog(new DefaultFileFilter(text("filter.coVar"), "txt", "cov"),
				FileChooser.OPEN_DIALOG, -1);
		if ( file == null ) { return; }
		CoVarFileReader reader = new CoVarFileReader(file,
				pointModels[system].getRowCount() * coVarModels[system].getDimension());
		if ( !reader.readSourceFile() )
		{
			JOptionPane.showMessageDialog(this, text("msg.identityBody"), text("msg.identityTitle"),
					JOptionPane.WARNING_MESSAGE);
		}
		coVarModels[system].setMatrix(reader.getMatrix());
	}


	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> new CoordTrans().setVisible(true));
	}
}
