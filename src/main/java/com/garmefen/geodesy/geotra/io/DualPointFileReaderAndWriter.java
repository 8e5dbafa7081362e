/*
 * parse handles one line of the source file: it transforms the point with the given Transformator
 * and writes the target coordinates to the target file at once. Points that do not parse or lie
 * outside every grid are only recorded by id, and a flag collects whether any point had a finer
 * grid available.
 */
package com.garmefen.geodesy.geotra.io;

import com.garmefen.geodesy.earth.projection.point.PointENH;
import com.garmefen.geodesy.earth.projection.point.PointLatLonH;
import com.garmefen.geodesy.earth.transformation.HomologuePointSet;
import com.garmefen.geodesy.earth.transformation.Transformator;
import com.garmefen.tools.io.LockFileReader;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Transforms a point file (a line: id, latitude and longitude in degrees or east and north in
 * metres, height; blanks or semicolons between) into a target file of the same layout
 */
public class DualPointFileReaderAndWriter extends LockFileReader {

	private final Transformator transformator;
	private final CoordinateType type;
	private final File targetFile;
	private final Set<String> nonTransformedPointIds = new LinkedHashSet<String>();
	private boolean hasHigherResolutionGrids = false;
	private PrintWriter writer;

	public DualPointFileReaderAndWriter(Transformator transformator, CoordinateType type, File sourceFile, File targetFile) {
		super(sourceFile);
		this.transformator = transformator;
		this.type = type;
		this.targetFile = targetFile;
	}

	/** @return false, if the source cannot be read or the target cannot be written */
	@Override
	public boolean readSourceFile() {
		try {
			// The writer must exist before super.readSourceFile, which feeds parse; an existing
			// target file is overwritten.
			writer = new PrintWriter(Files.newBufferedWriter(targetFile.toPath(), StandardCharsets.UTF_8));
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		boolean read = super.readSourceFile();
		// Closed even when reading fails; checkError then also reports write errors that
		// PrintWriter does not throw.
		writer.close();
		return read && !writer.checkError();
	}

	@Override
	public void parse(String line) {
		// Splitting on runs of blanks or semicolons turns "7; 48.2; 16.3; 200" into four tokens.
		String[] t = line.trim().split("[\\s;]+");
		boolean latLon = type == CoordinateType.LatLonHeight;
		HomologuePointSet set = null;
		try {
			// A line with fewer than four tokens or with a non-number leaves set null, so its
			// first token is recorded as not transformed.
			if (t.length > 3) {
				double a = Double.parseDouble(t[1]), b = Double.parseDouble(t[2]), h = Double.parseDouble(t[3]);
				set = latLon ? transformator.transformLatitudeLongitudeHeight(new PointLatLonH(Math.toRadians(a), Math.toRadians(b), h)) : transformator.transformEastNorthHeight(new PointENH(a, b, h));
			}
		}
		catch (NumberFormatException e) {}
		if (set == null) {
			nonTransformedPointIds.add(t[0]);
			return;
		}
		hasHigherResolutionGrids |= transformator.hasHigherResolutionGrid();
		PointLatLonH ll = set.getTargetPointLatitudeLongitudeHeight();
		PointENH en = set.getTargetPointEastNorthHeight();
		// The separator repeats the input's: a semicolon if the line had one, else a blank.
		// Lat/lon get 10 decimals and metres 4, with east printed from getY and north from getX.
		writer.printf(Locale.ENGLISH, latLon ? "%s%s%.10f%2$s%.10f%2$s%.4f%n" : "%s%s%.4f%2$s%.4f%2$s%.4f%n", t[0], line.contains(";") ? ";" : " ",
				latLon ? Math.toDegrees(ll.getLatitude()) : en.getY(), latLon ? Math.toDegrees(ll.getLongitude()) : en.getX(), ll.getHeight());
	}

	/** @return ids of the points outside every grid and of the lines that do not parse */
	public Set<String> getNonTransformedPointIds() {
		return nonTransformedPointIds;
	}

	/** @return whether a finer grid than the one used held any point */
	public boolean hasHigherResolutionGrids() {
		return hasHigherResolutionGrids;
	}
}
