/*
 * Checks the symmetric matrix model's sub-matrix and band extraction, and the point table model's
 * edits, enabling and column layout.
 */
package com.garmefen.geodesy.coordtrans.v2.gui.table.model;

import static org.junit.Assert.*;

import com.garmefen.geodesy.coordtrans.v2.point.Point1D;
import com.garmefen.geodesy.coordtrans.v2.point.Point2D;
import com.garmefen.geodesy.coordtrans.v2.point.group.PointGroup;
import com.garmefen.tools.geodesy.MathExtension;

import javax.swing.JTable;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.UnitUpperTriangBandMatrix;

import org.junit.Test;

public class TableModelsTest
{

	@Test
	public void subMatrixAndBand()
	{
		UpperSymmMatrixModel model = new UpperSymmMatrixModel(1);
		model.setMatrix(MathExtension.identity(4));
		// One write sets both (3,0) and (0,3), which the reads below rely on.
		model.setValueAt(0.5, 3, 0);
		model.setValueAt(0.2, 1, 2);
		int[] all = { 0, 1, 2, 3 };

		// Rows 3 and 1 share no off-diagonal value, so the sub-matrix is the identity; a band of
		// -1 keeps every diagonal.
		assertTrue(model.getMatrix(new int[] { 3, 1 }, -1) instanceof UnitUpperTriangBandMatrix);
		assertEquals(0.5, model.getMatrix(all, -1).get(0, 3), 0);
		// A band of 1 drops (0,3), three diagonals out, but keeps the neighbouring entry (1,2).
		Matrix band = model.getMatrix(all, 1);
		assertEquals(0.0, band.get(0, 3), 0);
		assertEquals(0.2, band.get(2, 1), 0);
		// Reversed indices: sub (0,1) is original (2,1).
		Matrix sub = model.getMatrix(new int[] { 2, 1, 0 }, -1);
		assertEquals(0.2, sub.get(0, 1), 0);
		assertEquals(0.0, sub.get(0, 2), 0);
		// A band of 0 keeps only the diagonal, so the 0.5 between rows 3 and 0 is gone.
		assertEquals(0.0, model.getMatrix(new int[] { 3, 0 }, 0).get(0, 1), 0);
	}


	@Test
	public void pointEdits()
	{
		PointGroup group = new PointGroup(0);
		group.add(new Point2D("A", 1, 2));
		group.add(new Point2D("B", 3, 4));
		group.add(new Point2D("C", 5, 6));
		RawPointTableModel model = new RawPointTableModel();
		JTable table = new JTable(model);
		model.setPointGroup(group);
		assertEquals(4, table.getColumnCount());
		model.setValueAt(7.0, 0, 2);
		model.setValueAt("D", 1, 0);
		// Blank x text is ignored, leaving D at its old x of 3.
		model.setValueAt(" ", 1, 1);
		model.setValueAt(false, 2, 3);

		// Only enabled points are returned, so the disabled C is left out.
		PointGroup active = model.getPointGroup(true);
		assertEquals(2, active.size());
		assertEquals(1.0, active.get("A").getX0(), 0);
		assertEquals(7.0, active.get("A").getY0(), 0);
		assertEquals(3.0, active.get("D").getX0(), 0);
		assertFalse(model.isEnable("C"));

		group = new PointGroup(0);
		group.add(new Point1D("H", 100));
		model.setPointGroup(group);
		// For 1D points the columns become id, height and the enabled check box.
		assertEquals(Boolean.class, table.getColumnClass(2));
		model.setValueAt(101.5, 0, 1);
		assertEquals(101.5, model.getPointGroup(true).get(0).getZ0(), 0);
	}
}
