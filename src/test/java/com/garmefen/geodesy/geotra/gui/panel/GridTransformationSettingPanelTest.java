/*
 * Builds the grid setting panel on the event thread, selects a copied NTv2 grid file in its file
 * box, and waits for the grid box to report item events, all of which must come from the event
 * thread.
 */
package com.garmefen.geodesy.geotra.gui.panel;

import static org.junit.Assert.*;

import com.garmefen.geodesy.geotra.gui.combobox.FileComboBox;
import com.garmefen.geodesy.geotra.gui.combobox.GridComboBox;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class GridTransformationSettingPanelTest {

	/** a newly chosen grid file fills the sub grids on the event thread only */
	@Test
	public void chosenGridFileIsReadOnEventThread() throws Exception {
		final File copy = File.createTempFile("grid", ".gsa");
		copy.deleteOnExit();
		Files.copy(getClass().getResourceAsStream("/NTv2/MADE_UP_DEMO.gsa"), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// A Vector because the event thread adds while the test thread reads.
		final List<Boolean> onEventThread = new Vector<Boolean>();
		SwingUtilities.invokeAndWait(() -> {
			GridTransformationSettingPanel panel = new GridTransformationSettingPanel();
			((GridComboBox) panel.getComponent(1)).addItemListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			FileComboBox files = (FileComboBox) panel.getComponent(0);
			files.addItem(copy);
			files.setSelectedItem(copy);
		});
		// Waits at most 100 * 50 ms = 5 s for two events.
		for (int i = 0; i < 100 && onEventThread.size() < 2; i++)
			Thread.sleep(50);
		assertEquals(2, onEventThread.size());
		assertFalse(onEventThread.contains(false));
	}
}
