/*
 * Tests that the verifier accepts a positive decimal and rejects non-numeric, negative and empty
 * text, and that the first constructor flag decides whether zero passes.
 */
package com.garmefen.tools.textfieldverifier;

import static org.junit.Assert.*;

import javax.swing.JTextField;

import org.junit.Test;

public class AbsoluteValueFormattedTextFieldVerifierTest {

	@Test
	public void refusesNoNumberNegativeAndExcludedZero() {
		AbsoluteValueFormattedTextFieldVerifier noZero = new AbsoluteValueFormattedTextFieldVerifier(true, false);
		AbsoluteValueFormattedTextFieldVerifier zero = new AbsoluteValueFormattedTextFieldVerifier(false, false);
		assertTrue(noZero.verify(new JTextField("99.5")));
		assertFalse(noZero.verify(new JTextField("abc")));
		assertFalse(noZero.verify(new JTextField("-1")));
		assertFalse(noZero.verify(new JTextField("")));
		assertFalse(noZero.verify(new JTextField("0")));
		// This is the same "0" input as the line above; only the first flag differs.
		assertTrue(zero.verify(new JTextField("0")));
	}
}
