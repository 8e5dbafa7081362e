/*
 * Accepts a text field whose trimmed text parses as a double above zero, zero itself unless
 * excluded, or empty text when that is allowed.
 */
package com.garmefen.tools.textfieldverifier;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Input verifier of text fields for absolute values: refuses text that is no number or negative
 */
public class AbsoluteValueFormattedTextFieldVerifier extends InputVerifier {

	private final boolean excludeZeroValues;
	private final boolean allowEmptyText;

	/**
	 * @param excludeZeroValues true, if 0 is refused
	 * @param allowEmptyText true, if an empty field is accepted
	 */
	public AbsoluteValueFormattedTextFieldVerifier(boolean excludeZeroValues, boolean allowEmptyText) {
		this.excludeZeroValues = excludeZeroValues;
		this.allowEmptyText = allowEmptyText;
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText().trim();
		if (text.isEmpty())
			return allowEmptyText;
		try {
			double value = Double.parseDouble(text);
			// NaN fails both tests and is refused; -0.0 equals 0, so "-0" passes only when zero is
			// allowed.
			return value > 0 || (value == 0 && !excludeZeroValues);
		}
		catch (NumberFormatException e) {
			return false;
		}
	}
}
