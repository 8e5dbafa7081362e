/*
 * Starts the program. On the Swing event thread it builds a frame with the grid transformation
 * panel in the centre and a translated transform button below, which calls the panel's transform
 * on each click. Closing the frame ends the program.
 */
package com.garmefen.geodesy.geotra.gui;

import com.garmefen.geodesy.geotra.gui.panel.GridTransformationSettingPanel;
import com.garmefen.tools.babel.Babel;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Start of GeoTra: a frame with the grid transformation panel and its transform button
 */
public class GeoTra {

	/** translations */
	public static final Babel BABEL = new Babel("com.garmefen.geodesy.geotra.gui.GeoTra");

	public static void main(String[] args) {
		// Building the components on the event thread keeps all Swing access on one thread.
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("GeoTra");
			final GridTransformationSettingPanel panel = new GridTransformationSettingPanel();
			JButton button = new JButton(BABEL.getString("GeoTra", "transform"));
			button.addActionListener(e -> panel.transform());
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(button);
			frame.add(panel, BorderLayout.CENTER);
			frame.add(buttonPanel, BorderLayout.SOUTH);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.pack();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}
}
