package com.garmefen.geodesy.geotra.io.nt;

import java.io.File;
import java.io.IOException;

public class NTGSBReader implements NTReader {

	@Override
	public NTGrid[] read(File file) throws IOException {
		throw new UnsupportedOperationException("TODO issue 3");
	}
}
