/*
 * Swing window that loads the point files and covariance files of a source and a target system
 * into four table tabs. It estimates a robust 2D or 3D transformation from the points whose ids
 * occur in both systems, then shows the parameters, residuals, weights and transformed points in a
 * results tab. The arrays pointModels and coVarModels are shared state indexed by SOURCE and
 * TARGET. A system's points must be loaded before its covariance file, because the covariance
 * reader is sized from the point rows. Saving is enabled only after a successful transformation,
 * which is when the transformed points are stored.
 */
package com.garmefen.geodesy.coordtrans.v2.gui;

import com.garmefen.geodesy.coordtrans.v2.gui.table.model.RawPointTableModel;
import com.garmefen.geodesy.coordtrans.v2.gui.table.model.UpperSymmMatrixModel;
import com.garmefen.geodesy.coordtrans.v2.io.CoVarFileReader;
import com.garmefen.geodesy.coordtrans.v2.io.DimensionFileChooser;
import com.garmefen.geodesy.coordtrans.v2.io.PointFileReader;
import com.garmefen.geodesy.coordtrans.v2.point.Point;
import com.garmefen.geodesy.coordtrans.v2.point.group.PointGroup;
import com.garmefen.geodesy.coordtrans.v2.transformation.Transformation;
import com.garmefen.geodesy.coordtrans.v2.transformation.robust.RobustTransformation2D;
import com.garmefen.geodesy.coordtrans.v2.transformation.robust.RobustTransformation3D;
import com.garmefen.tools.babel.Babel;
import com.garmefen.tools.io.FileChooser;
import com.garmefen.tools.io.filter.DefaultFileFilter;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import no.uib.cipr.matrix.Matrix;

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

	/**
	 * Suffixes of the menu and tab text keys; index 0 and 1 line up with SOURCE and TARGET.
	 */
	private static final String[] SYSTEMS = { "source", "target" };

	public final JMenuBar menuBar = new JMenuBar();
	public final JMenu fileMenu = new JMenu(text("menu.file"));
	public final JTabbedPane tabs = new JTabbedPane();

	/** Point tables of the source and the target system */
	public final RawPointTableModel[] pointModels = { new RawPointTableModel(), new RawPointTableModel() };

	/** Covariance tables of the source and the target system */
	public final UpperSymmMatrixModel[] coVarModels = { new UpperSymmMatrixModel(0), new UpperSymmMatrixModel(0) };

	/**
	 * Besides the file, the dialog yields a dimension, which openPointFile reads back through
	 * getDimension.
	 */
	public final DimensionFileChooser chooser = new DimensionFileChooser(this);

	/** Dimension the next point file dialog offers */
	private int dimension = 2;

	private final JMenuItem saveItem = new JMenuItem(text("menu.save"));
	private final JTextArea results = new JTextArea();
	private final JScrollPane resultPane = new JScrollPane(results);

	/** Source points transformed by the last transformation */
	private PointGroup transformed;


	public CoordTrans()
	{
		super(text("title"));
		// Each pass adds both open items of one system and its point tab, so the first two tabs
		// are source points, then target points.
		for ( int s = SOURCE ; s <= TARGET ; s++ )
		{
			// The lambdas need an effectively final copy, because s keeps changing after they are
			// created.
			final int system = s;
			JMenuItem points = new JMenuItem(text("menu." + SYSTEMS[s] + "Points"));
			points.addActionListener(e -> openPointFile(system));
			fileMenu.add(points);
			JMenuItem coVar = new JMenuItem(text("menu." + SYSTEMS[s] + "CoVar"));
			coVar.addActionListener(e -> openCoVarFile(system));
			fileMenu.add(coVar);
			addTab(text("tab." + SYSTEMS[s] + "Points"), pointModels[s], JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		// A separate loop, so the covariance tabs come after both point tabs (tab indices 2 and
		// 3).
		for ( int s = SOURCE ; s <= TARGET ; s++ )
		{
			addTab(text("tab." + SYSTEMS[s] + "CoVar"), coVarModels[s], JTable.AUTO_RESIZE_OFF);
		}
		fileMenu.addSeparator();
		JMenuItem transform = new JMenuItem(text("menu.transform"));
		transform.addActionListener(e -> transform());
		fileMenu.add(transform);
		saveItem.addActionListener(e -> save());
		// Stays disabled until show has stored the transformed points, so save never runs while
		// they are still unset.
		saveItem.setEnabled(false);
		fileMenu.add(saveItem);
		results.setEditable(false);
		results.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);
		add(tabs);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(900, 600);
		setLocationRelativeTo(null);
	}


	public static String text(String key)
	{
		// Every title, menu, tab, filter and message key of the window is resolved here under the
		// "CoordTrans" section.
		return BABEL.getString("CoordTrans", key);
	}


	private void addTab(String title, TableModel model, int resizeMode)
	{
		JTable table = new JTable(model);
		table.setAutoResizeMode(resizeMode);
		// all digits instead of the default rounding to three decimals
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// JTable picks this renderer only for columns whose model reports Double as their class.
		table.setDefaultRenderer(Double.class, renderer);
		tabs.addTab(title, new JScrollPane(table));
	}


	/**
	 * Reads a point file into the point table of the system, its variances (or the identity) into the
	 * covariance table.
	 */
	public void openPointFile(int system)
	{
		// The dialog offers the dimension of the last file that read successfully, starting at 2.
		File file = chooser.openSingleFileDialog(pointFilter(), FileChooser.OPEN_DIALOG, dimension);
		if ( file == null ) { return; }
		// The file is parsed with the dimension picked in the dialog, not with the one that was
		// offered.
		PointFileReader reader = new PointFileReader(file, chooser.getDimension());
		if ( !reader.readSourceFile() )
		{
			JOptionPane.showMessageDialog(this, text("msg.pointErrorBody") + " " + file.getName(),
					text("msg.pointErrorTitle"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Updated only after a successful read, so a failed file leaves both the tables and the
		// next offer unchanged.
		dimension = chooser.getDimension();
		// the structure events rebuild the columns for the new dimension
		pointModels[system].setDimension(dimension);
		pointModels[system].setPointGroup(reader.getPoints());
		coVarModels[system].setDimension(dimension);
		// The point reader also supplies the diagonal matrix, so every point load replaces any
		// covariance file read earlier for this system.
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
		// The expected matrix size is point rows times dimension, e.g. 10 points in 3D give 30.
		CoVarFileReader reader = new CoVarFileReader(file,
				pointModels[system].getRowCount() * coVarModels[system].getDimension());
		if ( !reader.readSourceFile() )
		{
			JOptionPane.showMessageDialog(this, text("msg.identityBody"), text("msg.identityTitle"),
					JOptionPane.WARNING_MESSAGE);
		}
		// The reader's matrix is installed even after the warning, so a failed read still replaces
		// the table.
		coVarModels[system].setMatrix(reader.getMatrix());
	}


	private static DefaultFileFilter pointFilter()
	{
		return new DefaultFileFilter(text("filter.points"), "txt", "csv", "dat");
	}


	/**
	 * Estimates the robust transformation from the active source points with an active partner in the target system
	 * (a-priori variances from the covariance tables) and transforms the other active source points.
	 */
	public void transform()
	{
		// Both groups come from getPointGroup(true), and only their points take part.
		PointGroup src = pointModels[SOURCE].getPointGroup(true), trg = pointModels[TARGET].getPointGroup(true);
		PointGroup homologous = new PointGroup(src.getId()), others = new PointGroup(src.getId());
		// status stays -1 when the dimensions differ, which sends the message below to
		// "msg.dimension"; -2 gives "msg.tooFew" and any other negative value "msg.failed".
		int dim = src.getDimension(), status = -1;
		// dim > 1 excludes 1D data and an empty source, whose getDimension is -1.
		boolean sameDimension = dim > 1 && dim == trg.getDimension();
		if ( sameDimension )
		{
			// Source points with an id in the target are homologous and the rest are to be
			// transformed; both keep the source order.
			for ( int i = 0 ; i < src.size() ; i++ )
				(trg.contains(src.get(i).getId()) ? homologous : others).add(src.get(i));
			Transformation t = dim == 2 ? new RobustTransformation2D(homologous, trg) : new RobustTransformation3D(homologous, trg);
			// Both variance matrices follow the order of homologous, which is the order the
			// transformation's observations use.
			t.setInput(variances(SOURCE, homologous, dim), variances(TARGET, homologous, dim), others);
			if ( (status = t.estimateModel()) >= 0 )
			{
				show(t, homologous, dim);
				return;
			}
		}
		JOptionPane.showMessageDialog(this, text(status == -2 ? "msg.tooFew" : sameDimension ? "msg.failed" : "msg.dimension"),
				text("msg.transformTitle"), JOptionPane.ERROR_MESSAGE);
	}


	/** diagonal of the covariance table of the system for the coordinates of the points */
	private Matrix variances(int system, PointGroup points, int dim)
	{
		// Each coordinate maps to its position in the full table: the point's index in the model
		// times dim, plus the axis. For example, in 2D a point at table index 3 gives entries 6
		// and 7.
		int[] indices = new int[points.size() * dim];
		for ( int i = 0 ; i < indices.length ; i++ )
			indices[i] = pointModels[system].getPointGroup().indexOf(points.get(i / dim).getId()) * dim + i % dim;
		return coVarModels[system].getMatrix(indices, 0);
	}


	private void show(Transformation t, PointGroup homologous, int dim)
	{
		double[][] p = t.getParameters(), vw = t.getResidualsAndWeights();
		StringBuilder sb = new StringBuilder(text("result.parameters")).append('\n');
		for ( int j = 0 ; j < p[0].length ; j++ )
			sb.append(String.format("%s%s %20.10f %16.10f%n", "tmr".charAt(j / dim), "xyz".charAt(j % dim), p[0][j], p[1][j]));
		sb.append('\n').append(text("result.residuals")).append('\n');
		for ( int i = 0 ; i < homologous.size() ; i++ )
		{
			sb.append(String.format("%-12s", homologous.get(i).getId()));
			for ( int k = 0 ; k < 2 * dim ; k++ )
				sb.append(String.format(k < dim ? "%12.4f" : "%10.1e", vw[k / dim][i * dim + k % dim]));
			sb.append('\n');
		}
		sb.append('\n').append(text("result.points")).append('\n');
		// Kept in the field for save, which enables itself at the end of this method.
		transformed = t.getTransformedPoints();
		for ( int i = 0 ; i < transformed.size() ; i++ )
			sb.append(line(transformed.get(i))).append('\n');
		results.setText(sb.toString());
		// The results tab is added on the first success only and reused afterwards.
		if ( tabs.indexOfComponent(resultPane) < 0 )
			tabs.addTab(text("tab.results"), resultPane);
		tabs.setSelectedComponent(resultPane);
		saveItem.setEnabled(true);
	}


	/** Writes the transformed points in the point file layout. */
	public void save()
	{
		// The dialog is offered the dimension of the transformed group, which is -1 when no point
		// was left to transform.
		File file = chooser.openSingleFileDialog(pointFilter(), FileChooser.SAVE_DIALOG, transformed.getDimension());
		if ( file != null && !writePoints(transformed, file) )
			JOptionPane.showMessageDialog(this, text("msg.saveError") + " " + file.getName(), text("menu.save"), JOptionPane.ERROR_MESSAGE);
	}


	private static String line(Point p)
	{
		// Uses the layout id x y [z], separated by spaces; z is written only for 3D points.
		return p.getId() + " " + p.getX0() + " " + p.getY0() + (p.getDimension() == 3 ? " " + p.getZ0() : "");
	}


	/**
	 * @return false if the file could not be written
	 */
	public static boolean writePoints(PointGroup points, File file)
	{
		// Opening the file reports failures as IOException, but println does not throw, so write
		// errors surface only through checkError.
		try ( PrintWriter writer = new PrintWriter(file, "UTF-8") )
		{
			for ( int i = 0 ; i < points.size() ; i++ )
				writer.println(line(points.get(i)));
			return !writer.checkError();
		}
		catch ( IOException e )
		{
			return false;
		}
	}


	public static void main(String[] args)
	{
		// The window is built and shown on the Swing event thread.
		SwingUtilities.invokeLater(() -> new CoordTrans().setVisible(true));
	}
}
