/*
 * Looks up translated texts in a resource bundle by joining section and key with a dot, e.g.
 * GeoTra.transform.
 */
package com.garmefen.tools.babel;

import java.util.ResourceBundle;

/**
 * Texts of a program from its properties bundle, keyed "section.key"
 */
public class Babel {

	private final ResourceBundle bundle;

	/**
	 * @param bundleName base name of the properties bundle, e.g. com.garmefen.geodesy.geotra.gui.GeoTra
	 */
	public Babel(String bundleName) {
		this.bundle = ResourceBundle.getBundle(bundleName);
	}

	public String getString(String section, String key) {
		// A missing key raises MissingResourceException.
		return bundle.getString(section + "." + key);
	}
}
