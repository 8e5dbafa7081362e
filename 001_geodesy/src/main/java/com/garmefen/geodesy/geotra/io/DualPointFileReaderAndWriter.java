package com.garmefen.geodesy.geotra.io;

import com.garmefen.geodesy.earth.transformation.Transformator;
import com.garmefen.tools.io.LockFileReader;

import java.io.File;
import java.util.Set;

/** TODO issue 3: API skeleton, every body is to be written */
public class DualPointFileReaderAndWriter extends LockFileReader {

	public DualPointFileReaderAndWriter(Transformator transformator, CoordinateType type, File sourceFile, File targetFile) {
		super(sourceFile);
	}

	@Override
	public boolean readSourceFile() {
		throw new UnsupportedOperationException("TODO issue 3");
	}

	@Override
	public void parse(String line) {
		throw new UnsupportedOperationException("TODO issue 3");
	}

	public Set<String> getNonTransformedPointIds() {
		throw new UnsupportedOperationException("TODO issue 3");
	}

	public boolean hasHigherResolutionGrids() {
		throw new UnsupportedOperationException("TODO issue 3");
	}
}
