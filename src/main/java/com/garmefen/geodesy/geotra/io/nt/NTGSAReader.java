/*
 * Reads an ASCII NTv2 grid file into linked NTGrid objects. The overview header gives both datums
 * and the sub grid count, then each sub grid header is followed by GS_COUNT node lines. record and
 * node are the only format-specific steps, so readGrids also serves the binary reader, which
 * overrides them.
 */
package com.garmefen.geodesy.geotra.io.nt;

import com.garmefen.geodesy.earth.datum.GeodeticDatum;
import com.garmefen.geodesy.earth.ellipsoid.Ellipsoid;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Reader of an ASCII NTv2 grid file (.gsa): one record (key and value) or node a line
 */
public class NTGSAReader implements NTReader {

	private BufferedReader reader;

	@Override
	public NTGrid[] read(File file) throws IOException {
		try (BufferedReader r = Files.newBufferedReader(file.toPath(), StandardCharsets.ISO_8859_1)) {
			reader = r;
			return readGrids();
		}
	}

	private String[] next(int parts) throws IOException {
		String line;
		do {
			if ((line = reader.readLine()) == null)
				throw new EOFException();
		} while (line.trim().isEmpty());
		// Blank lines are skipped and the end of the file throws EOFException; parts caps the
		// split, and 0 means no cap.
		return line.trim().split("\\s+", parts);
	}

	/** @return key and value of the next header record */
	String[] record() throws IOException {
		String[] r = next(2);
		// A key without a value gets an empty one, so callers can always index [1].
		return r.length == 2 ? r : new String[] { r[0], "" };
	}

	/** @return latitude and longitude shift of the next node */
	double[] node() throws IOException {
		String[] r = next(0);
		// Only the first two numbers are kept; further columns are ignored.
		return new double[] { Double.parseDouble(r[0]), Double.parseDouble(r[1]) };
	}

	private Map<String, String> header(int records) throws IOException {
		Map<String, String> header = new HashMap<String, String>();
		for (int i = 0; i < records; i++) {
			String[] r = record();
			header.put(r[0], r[1]);
		}
		return header;
	}

	/** Reads the overview header and every sub grid with its nodes */
	NTGrid[] readGrids() throws IOException {
		// The first record's value counts the overview records including itself, hence minus one;
		// e.g. 11 reads 10 more.
		Map<String, String> ov = header((int) Double.parseDouble(record()[1]) - 1);
		GeodeticDatum source = new GeodeticDatum(ov.get("SYSTEM_F"), new Ellipsoid(NTGrid.num(ov, "MAJOR_F"), NTGrid.num(ov, "MINOR_F")), null);
		GeodeticDatum target = new GeodeticDatum(ov.get("SYSTEM_T"), new Ellipsoid(NTGrid.num(ov, "MAJOR_T"), NTGrid.num(ov, "MINOR_T")), null);
		NTGrid[] grids = new NTGrid[(int) NTGrid.num(ov, "NUM_FILE")];
		for (int i = 0; i < grids.length; i++) {
			Map<String, String> header = header((int) NTGrid.num(ov, "NUM_SREC"));
			// Two doubles per node: latitude shift, then longitude shift.
			double[] shifts = new double[2 * (int) NTGrid.num(header, "GS_COUNT")];
			for (int k = 0; k < shifts.length; k += 2)
				System.arraycopy(node(), 0, shifts, k, 2);
			grids[i] = new NTGrid(header, shifts, source, target);
		}
		return NTGrid.link(grids);
	}
}
