package com.garmefen.geodesy.geotra.io.nt;

import java.io.File;
import java.io.IOException;

/**
 * Reader of an NTv2 grid file
 */
public interface NTReader {

	/**
	 * @param file grid file
	 * @return every sub grid of the file, in file order
	 * @throws IOException if the file cannot be read or is no NTv2 file
	 */
	NTGrid[] read(File file) throws IOException;
}
