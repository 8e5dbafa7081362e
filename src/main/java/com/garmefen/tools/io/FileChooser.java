/*
 * Swing file chooser that starts in the JVM working directory and can drop every filter at once.
 */
package com.garmefen.tools.io;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * File chooser of the programs, opening in the working directory
 */
public class FileChooser extends JFileChooser {

	private static final long serialVersionUID = 2914452316839522148L;

	/**
	 * @param parent component the dialogs of this chooser belong to
	 */
	public FileChooser(Component parent) {
		super(System.getProperty("user.dir"));
	}

	/**
	 * Removes every file filter, the accept-all filter too, so that the next one added is selected
	 */
	public void removeAllChoosableFileFilters() {
		// With the accept-all filter switched off, resetChoosableFileFilters leaves the filter
		// list empty instead of adding it back.
		setAcceptAllFileFilterUsed(false);
		resetChoosableFileFilters();
	}
}
