/*
 * Accepts directories, plus files whose name ends in a dot followed by one of the given endings,
 * ignoring case.
 */
package com.garmefen.tools.io.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for a description and a list of file endings (without dot)
 */
public class DefaultFileFilter extends FileFilter {

	private final String description;
	private final String[] extensions;

	public DefaultFileFilter(String description, String... extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory())
			return true;
		String name = file.getName().toLowerCase();
		for (String extension : extensions)
			if (name.endsWith("." + extension.toLowerCase()))
				return true;
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * @return first file ending with its dot, e.g. ".txt"
	 */
	public String getDefaultExtension() {
		// Needs at least one ending; an empty list throws ArrayIndexOutOfBoundsException.
		return "." + extensions[0];
	}
}
