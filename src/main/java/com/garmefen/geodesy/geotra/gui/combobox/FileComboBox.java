/*
 * Combo box of files that shows only each file's name, not its path, while the items themselves
 * stay File objects.
 */
package com.garmefen.geodesy.geotra.gui.combobox;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box of files showing their names
 */
public class FileComboBox extends JComboBox<File> {

	private static final long serialVersionUID = 5719542094583036478L;

	public FileComboBox(File[] files) {
		super(files);
		// The renderer swaps the File for its name before the default rendering; a null value, as
		// with no selection, shows as empty text.
		setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean hasFocus) {
				return super.getListCellRendererComponent(list, value == null ? "" : ((File) value).getName(), index, isSelected, hasFocus);
			}
		});
	}

	@Override
	public File getSelectedItem() {
		return (File) super.getSelectedItem();
	}
}
