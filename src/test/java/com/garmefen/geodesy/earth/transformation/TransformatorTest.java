/*
 * Builds one small NTv2 grid with a parent and a nested child subgrid, writes it as a text .gsa
 * and a binary .gsb file, and checks that both readers yield the same grids and that the
 * transformator interpolates shifts, prefers the child, extrapolates within a limit, agrees for
 * east/north input and handles a batch file.
 */
package com.garmefen.geodesy.earth.transformation;

import static org.junit.Assert.*;

import com.garmefen.geodesy.earth.datum.GeodeticDatum;
import com.garmefen.geodesy.earth.projection.MapProjection;
import com.garmefen.geodesy.earth.projection.ProjectionType;
import com.garmefen.geodesy.earth.projection.point.PointLatLonH;
import com.garmefen.geodesy.geotra.io.CoordinateType;
import com.garmefen.geodesy.geotra.io.DualPointFileReaderAndWriter;
import com.garmefen.geodesy.geotra.io.nt.NTGSAReader;
import com.garmefen.geodesy.geotra.io.nt.NTGSBReader;
import com.garmefen.geodesy.geotra.io.nt.NTGrid;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;

/** Parent grid 50-50.2 N, 10-10.2 E (6'), child 50-50.1 N, 10-10.1 E (3'); shifts lat i*j+i, lon (west) j, child +10 */
public class TransformatorTest {

	private static NTGrid[][] grids() throws Exception {
		// The list alternates key and value; a float array stands alone as a node record.
		List<Object> r = new ArrayList<Object>(Arrays.asList("NUM_OREC", 11, "NUM_SREC", 11, "NUM_FILE", 2, "GS_TYPE", "SECONDS", "VERSION", "NTv2.0", "SYSTEM_F", "DHDN90",
				"SYSTEM_T", "ETRS89", "MAJOR_F", 6377397.155, "MINOR_F", 6356078.963, "MAJOR_T", 6378137.0, "MINOR_T", 6356752.314));
		// Two passes: inc 360 s (6') for the parent, then 180 s (3') with shifts raised by 10 for
		// the child; the loop stops at 90.
		for (int inc = 360, off = 0; inc > 90; inc /= 2, off += 10) {
			// Angles are in seconds with west positive, so -36000 is 10° east; each subgrid spans
			// two increments.
			Collections.addAll(r, "SUB_NAME", off > 0 ? "CHILD" : "PARENT", "PARENT", off > 0 ? "PARENT" : "NONE", "CREATED", "x", "UPDATED", "x", "S_LAT", 180000.0, "N_LAT",
					180000.0 + 2 * inc, "E_LONG", -36000.0 - 2 * inc, "W_LONG", -36000.0, "LAT_INC", (double) inc, "LONG_INC", (double) inc, "GS_COUNT", 9);
			// Nine nodes, 3x3: row i/3 from the south, column i%3 from the east; latitude shift
			// row*column + row, longitude shift column, both plus off.
			for (int i = 0; i < 9; i++)
				r.add(new float[] { i / 3 * (i % 3 + 1) + off, i % 3 + off, 0, 0 });
		}
		StringBuilder a = new StringBuilder();
		// Binary records are 16 bytes, an 8-byte key plus an 8-byte value; 11 overview records and
		// two subgrids of 11 headers and 9 nodes use 816 of the 900 bytes.
		ByteBuffer b = ByteBuffer.allocate(900);
		for (int i = 0; i < r.size(); i++) {
			if (r.get(i) instanceof float[]) {
				float[] n = (float[]) r.get(i);
				a.append(n[0] + " " + n[1] + " 0 0\n");
				for (float f : n)
					b.putFloat(f);
				continue;
			}
			Object v = r.get(++i);
			a.append(r.get(i - 1) + " " + v + "\n");
			b.put(String.format("%-8s", r.get(i - 1)).getBytes());
			// An integer fills 4 bytes and gets 4 zero bytes after it to complete the 16-byte
			// record.
			if (v instanceof Integer)
				b.putInt((Integer) v).putInt(0);
			else if (v instanceof Double)
				b.putDouble((Double) v);
			else
				b.put(String.format("%-8s", v).getBytes());
		}
		File gsa = temp(), gsb = temp();
		Files.write(gsa.toPath(), a.toString().getBytes());
		Files.write(gsb.toPath(), b.array());
		return new NTGrid[][] { new NTGSAReader().read(gsa), new NTGSBReader().read(gsb) };
	}

	private static File temp() throws Exception {
		File f = File.createTempFile("ntv2", null);
		f.deleteOnExit();
		return f;
	}

	private static Transformator transformator(NTGrid[] grids, boolean auto) {
		GeodeticDatum s = grids[0].getSourceDatum(), t = grids[0].getTargetDatum();
		// Both datums get a GK 3° projection so that east/north coordinates can be produced.
		s.setMapProjection(new MapProjection(s.getEllipsoid(), ProjectionType.GK_3));
		t.setMapProjection(new MapProjection(t.getEllipsoid(), ProjectionType.GK_3));
		return new Transformator(grids, s, t, auto);
	}

	/** @return latitude and longitude shift (east) in seconds, null if not transformed */
	private static double[] shift(Transformator t, double lat, double lon) {
		HomologuePointSet set = t.transformLatitudeLongitudeHeight(new PointLatLonH(Math.toRadians(lat), Math.toRadians(lon), 5));
		if (set == null)
			return null;
		PointLatLonH p = set.getTargetPointLatitudeLongitudeHeight();
		assertEquals(5, p.getHeight(), 0);
		// Shifts are in arc seconds; the longitude shift is eastward, the negative of the grid's
		// west value.
		return new double[] { Math.toDegrees(p.getLatitude()) * 3600 - lat * 3600, Math.toDegrees(p.getLongitude()) * 3600 - lon * 3600 };
	}

	@Test
	public void readersAgreeNodesCellsAndChild() throws Exception {
		for (NTGrid[] g : grids()) {
			assertEquals("[PARENT, CHILD]", Arrays.toString(g));
			assertEquals("DHDN90", g[1].getSourceDatum().getType());
			assertEquals("ETRS89", g[1].getTargetDatum().getType());
			assertEquals(6356752.314, g[1].getTargetDatum().getEllipsoid().getMinorAxis(), 0);
			Transformator t = transformator(g, true);
			// Parent only: row 2, column 1 gives 2*1+2 = 4 and -1; at 50.15°, 10.15° bilinear
			// weights average 1, 2, 2 and 4 to 2.25, and columns 0 and 1 to -0.5.
			assertArrayEquals(new double[] { 4, -1 }, shift(t, 50.2, 10.1), 1e-6);
			assertArrayEquals(new double[] { 2.25, -0.5 }, shift(t, 50.15, 10.15), 1e-6);
			// Child node row 1, column 1: 1*1+1+10 = 12 and -(1+10) = -11.
			assertArrayEquals(new double[] { 12, -11 }, shift(t, 50.05, 10.05), 1e-6);
			assertFalse(t.hasHigherResolutionGrid());
		}
	}

	@Test
	public void chosenParentExtrapolationAndOutside() throws Exception {
		NTGrid[] parent = { grids()[1][0] };
		Transformator t = transformator(parent, false);
		// Parent only at row 0.5, column 1.5: 0.5*1.5+0.5 = 1.25 and -1.5; the finer child there
		// is reported.
		assertArrayEquals(new double[] { 1.25, -1.5 }, shift(t, 50.05, 10.05), 1e-6);
		assertTrue(t.hasHigherResolutionGrid());
		HomologuePointSet set = t.transformLatitudeLongitudeHeight(new PointLatLonH(Math.toRadians(50.05), Math.toRadians(10.05), 0));
		assertEquals("CHILD", Transformator.getSubGrid(parent, set, true).toString());
		// One minute north of the grid stays untransformed by default; a limit of 99 gives the
		// northern edge value, while 3' out stays untransformed.
		assertNull(shift(t, 50.2 + 60 / 3600.0, 10.1));
		t.setValueForExtrapolationLimit(99);
		assertArrayEquals(new double[] { 4, -1 }, shift(t, 50.2 + 60 / 3600.0, 10.1), 1e-6);
		assertNull(shift(t, 50.25, 10.1));
	}

	@Test
	public void eastNorthGivesSameTarget() throws Exception {
		Transformator t = transformator(grids()[0], true);
		HomologuePointSet ll = t.transformLatitudeLongitudeHeight(new PointLatLonH(Math.toRadians(50.05), Math.toRadians(10.05), 0));
		// Feeding the source point back in as east/north must give the same target within 1 mm.
		HomologuePointSet en = t.transformEastNorthHeight(ll.getSourcePointEastNorthHeight());
		assertEquals(ll.getTargetPointEastNorthHeight().getY(), en.getTargetPointEastNorthHeight().getY(), 1e-3);
		assertEquals(ll.getTargetPointEastNorthHeight().getX(), en.getTargetPointEastNorthHeight().getX(), 1e-3);
	}

	@Test
	public void batchFile() throws Exception {
		File src = temp(), trg = temp();
		Files.write(src.toPath(), "1;50.05;10.05;100\n2 51 10 0\nbroken 50.1\n".getBytes());
		DualPointFileReaderAndWriter rw = new DualPointFileReaderAndWriter(transformator(grids()[0], true), CoordinateType.LatLonHeight, src, trg);
		assertTrue(rw.readSourceFile());
		// Point 1 moves by the child shifts, 12 and -11 seconds; point 2 lies outside the grid and
		// "broken" lacks values, so both are listed as not transformed.
		assertEquals("[1;50.0533333333;10.0469444444;100.0000]", Files.readAllLines(trg.toPath()).toString());
		assertEquals("[2, broken]", rw.getNonTransformedPointIds().toString());
	}
}
