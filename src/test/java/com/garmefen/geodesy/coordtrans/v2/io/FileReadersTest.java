/*
 * Writes small UTF-8 temp files and checks which layout the point reader detects, its points and
 * a-priori variances, and the covariance reader's matrix after good, repeated and short reads.
 */
package com.garmefen.geodesy.coordtrans.v2.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.UnitUpperTriangBandMatrix;

import org.junit.Test;

public class FileReadersTest
{

	private static File file(String text) throws Exception
	{
		File file = File.createTempFile("points", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}


	private static PointFileReader points(String text, int dim) throws Exception
	{
		PointFileReader reader = new PointFileReader(file(text), dim);
		// Every read through this helper must succeed.
		assertTrue(reader.readSourceFile());
		return reader;
	}


	@Test
	public void pointFileLayouts() throws Exception
	{
		// Space and semicolon separators both parse and the broken line is dropped; variances are
		// squared deviations at index point*dim+coordinate, so P2's x deviation 0.3 lands at (2,2)
		// as 0.09.
		PointFileReader r = points("P1 1 2 0.1 0.2\nbroken x\nP2;3;4;0.3;0.4\n", 2);
		assertEquals(PointFileReader.PKT_XY_SXSY, r.getType());
		assertEquals(2, r.getPoints().size());
		assertEquals(4.0, r.getPoints().get("P2").getY0(), 0);
		assertEquals(0.09, r.getDiagonalMatrix().get(2, 2), 1e-12);
		assertEquals(0.04, r.getDiagonalMatrix().get(1, 1), 1e-12);

		r = points("A 1 2 3\nB 4 5 6\n", 3);
		assertEquals(PointFileReader.PKT_XYZ, r.getType());
		assertEquals(6.0, r.getPoints().get(1).getZ0(), 0);
		// Without deviations the variance matrix is the identity.
		assertTrue(r.getDiagonalMatrix() instanceof UnitUpperTriangBandMatrix);

		// deviation missing mid-file: that point is dropped, the rest read plain, the identity taken
		r = points("H1 100 0.01\nH2 101\nH3 102 0.02\n", 1);
		assertEquals(PointFileReader.PKT_Z, r.getType());
		assertEquals(2, r.getPoints().size());
		assertFalse(r.getPoints().contains("H2"));
		assertTrue(r.getDiagonalMatrix() instanceof UnitUpperTriangBandMatrix);

		// A file with no readable point reports failure.
		assertFalse(new PointFileReader(file("no points\n"), 2).readSourceFile());
	}


	@Test
	public void coVarFile() throws Exception
	{
		File f = file("4 1 0\n1 5 2\n6\n");
		CoVarFileReader r = new CoVarFileReader(f, 3);
		assertTrue(r.readSourceFile());
		Matrix m = r.getMatrix();
		assertEquals(1.0, m.get(1, 0), 0);
		assertEquals(2.0, m.get(2, 1), 0);
		assertEquals(6.0, m.get(2, 2), 0);

		// read again after the file changed: nothing of the first read stays
		Files.write(f.toPath(), "4 0 0\n0 5 0\n6\n".getBytes("UTF-8"));
		assertTrue(r.readSourceFile());
		assertEquals(0.0, r.getMatrix().get(1, 0), 0);
		assertEquals(0.0, r.getMatrix().get(2, 1), 0);

		// Too few values: the read fails and the matrix stays the identity, 1 on the diagonal and
		// 0 off it.
		r = new CoVarFileReader(file("4 1 0\n5 2\n"), 3);
		assertFalse(r.readSourceFile());
		assertEquals(1.0, r.getMatrix().get(2, 2), 0);
		assertEquals(0.0, r.getMatrix().get(0, 1), 0);
	}
}
