/*
 * Extends FileChooser with an accessory panel of three radio buttons for choosing 1D, 2D or 3D
 * when opening a file. The panel is shown only when showOpenDialog gets a preset dimension from 1
 * to 3, and getDimension reads the choice back, giving -1 while the panel is hidden.
 * openSingleFileDialog wraps both dialog kinds: an open dialog returns the approved file, a save
 * dialog appends the filter's default extension when needed and asks before overwriting an
 * existing file.
 */
package com.garmefen.geodesy.coordtrans.v2.io;

import com.garmefen.geodesy.coordtrans.v2.gui.CoordTrans;
import com.garmefen.tools.io.FileChooser;
import com.garmefen.tools.io.filter.DefaultFileFilter;

import java.awt.Component;
import java.io.File;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DimensionFileChooser extends FileChooser
{
	private static final long serialVersionUID = 4680265580618349674L;

	private JRadioButton[] radios = new JRadioButton[] { new JRadioButton("1D"), new JRadioButton("2D"), new JRadioButton("3D") };
	private JPanel rbPanel = new JPanel();
	private Component parent;


	public DimensionFileChooser(Component parent)
	{
		super(parent);
		this.parent = parent;
		init();
	}


	/**
	 * liefert die selektierte Dimension
	 * 
	 * @return gewählte Dimension
	 */
	public int getDimension()
	{
		// The panel's visibility reflects the last dialog shown, so the result is meaningful after
		// showOpenDialog with a dimension; the radio index is shifted by one, so the second button
		// yields 2.
		if ( rbPanel.isVisible() )
		{
			for ( int i = 0 ; i < radios.length ; i++ )
			{
				if ( radios[i].isSelected() ) { return i + 1; }
			}
			return -1;
		}
		else
		{
			return -1;
		}

	}


	@Override
	public int showSaveDialog(Component parent)
	{
		// Save dialogs never offer a dimension choice.
		rbPanel.setVisible(false);
		return super.showSaveDialog(parent);
	}


	@Override
	public int showOpenDialog(Component parent)
	{
		return showOpenDialog(parent, -1);
	}


	public int showOpenDialog(Component parent, int selectedDimension)
	{
		// Values outside 1 to 3, such as -1 or 4, hide the panel instead of selecting a button.
		if ( selectedDimension > 0 && selectedDimension < 4 )
		{
			radios[selectedDimension - 1].setSelected(true);
			rbPanel.setVisible(true);
		}
		else
		{
			rbPanel.setVisible(false);
		}

		return super.showOpenDialog(parent);
	}


	/** intialisiert die Komponenten */
	private void init()
	{
		Box box = Box.createVerticalBox();
		JRadioButton rb;

		// The ButtonGroup makes the three buttons mutually exclusive; each action command carries
		// the same 1-based dimension that getDimension derives from the index.
		ButtonGroup group = new ButtonGroup();
		for ( int i = 0 ; i < radios.length ; i++ )
		{
			rb = radios[i];
			rb.setActionCommand(String.valueOf(i + 1));

			group.add(rb);
			box.add(rb);
		}
		box.add(Box.createVerticalGlue());
		rbPanel.add(box);
		this.setAccessory(rbPanel);
	}


	public File openSingleFileDialog(DefaultFileFilter filter, int dialog, int dimension)
	{
		return openSingleFileDialog(filter, dialog, dimension, "");
	}


	public File openSingleFileDialog(DefaultFileFilter filter, int dialog, int dimension, String fileName)
	{
		removeAllChoosableFileFilters();
		if ( filter != null )
		{
			this.addChoosableFileFilter(filter);
		}
		this.setMultiSelectionEnabled(false);
		// A null file name is replaced by an empty one before it is set.
		this.setSelectedFile(new File(fileName == null ? "" : fileName));


		// A cancelled open dialog falls through both checks and ends in null.
		if ( dialog == FileChooser.OPEN_DIALOG && showOpenDialog(parent, dimension) == FileChooser.APPROVE_OPTION ) { return getSelectedFile(); }

		if ( dialog == FileChooser.SAVE_DIALOG )
		{

			boolean stopLoop = false;
			File selectedFile = null;

			do
			{
				selectedFile = null;

				if ( showSaveDialog(parent) != FileChooser.APPROVE_OPTION ) { return null; }

				selectedFile = getSelectedFile();

				// A file the filter rejects gets the filter's default extension appended to its
				// name, and the chooser is updated to show it.
				if ( filter != null && !filter.accept(selectedFile) )
				{
					selectedFile = new File(selectedFile + filter.getDefaultExtension());
					this.setSelectedFile(selectedFile);
				}

				int overwriteFile = -1;

				// The confirmation is shown only for an existing file: yes returns it, no returns
				// null, and any other answer, cancel or closing the prompt, leaves the loop
				// running so the save dialog opens again.
				if ( selectedFile.exists() == false
						|| (selectedFile.exists() && (overwriteFile = JOptionPane.showConfirmDialog(parent,
								CoordTrans.BABEL.getString(getClass().getSimpleName(), "msg.fileExistBody"),
								CoordTrans.BABEL.getString(getClass().getSimpleName(), "msg.fileExistTitle"), JOptionPane.YES_NO_CANCEL_OPTION)) == JOptionPane.YES_OPTION) )
				{
					stopLoop = true;
					return selectedFile;
				}
				else if ( overwriteFile == JOptionPane.CANCEL_OPTION )
				{
				}
				else if ( overwriteFile == JOptionPane.NO_OPTION )
				{
					return null;
				}

			}
			while ( stopLoop == false );

			return selectedFile;


		}

		return null;
	}

}
