/*
 * Combo box holding NTGrid items, which show by their toString, the sub grid name.
 */
package com.garmefen.geodesy.geotra.gui.combobox;

import com.garmefen.geodesy.geotra.io.nt.NTGrid;

import javax.swing.JComboBox;

/**
 * Combo box of the sub grids of a grid file
 */
public class GridComboBox extends JComboBox<NTGrid> {

	private static final long serialVersionUID = -2781593216450960382L;

	/**
	 * Items are appended in array order.
	 */
	public void addItems(NTGrid[] grids) {
		for (NTGrid grid : grids)
			addItem(grid);
	}

	@Override
	public NTGrid getSelectedItem() {
		return (NTGrid) super.getSelectedItem();
	}
}
