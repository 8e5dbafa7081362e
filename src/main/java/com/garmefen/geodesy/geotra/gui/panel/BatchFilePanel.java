/*
 * Lets the user give a batch file path by typing it or through a shared file chooser. The button
 * opens an open or a save dialog and writes an approved choice back into the field, which getFile
 * reads.
 */
package com.garmefen.geodesy.geotra.gui.panel;

import com.garmefen.tools.io.FileChooser;

import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Batch point file: a path field and a button opening the file chooser
 */
public class BatchFilePanel extends JPanel {

	private static final long serialVersionUID = -6502446873180457717L;

	private final JTextField fileTF = new JTextField(25);

	/**
	 * @param fileChooser chooser of the batch files
	 * @param isSourceFile true: open dialog, false: save dialog
	 */
	public BatchFilePanel(final FileChooser fileChooser, final boolean isSourceFile) {
		super(new FlowLayout(FlowLayout.LEFT, 5, 3));
		JButton button = new JButton("...");
		button.addActionListener(e -> {
			// each panel's dialog starts at its own file, so the save dialog never offers the source file
			fileChooser.setSelectedFile(new File(fileTF.getText().trim()));
			// A cancelled dialog leaves the field as it was.
			if ((isSourceFile ? fileChooser.showOpenDialog(this) : fileChooser.showSaveDialog(this)) == JFileChooser.APPROVE_OPTION)
				fileTF.setText(fileChooser.getSelectedFile().getPath());
		});
		add(fileTF);
		add(button);
	}

	/** @return file, null while none is given */
	public File getFile() {
		String path = fileTF.getText().trim();
		// Blank text counts as no file; the path is not checked for existence.
		return path.isEmpty() ? null : new File(path);
	}
}
