/*
 * Complex arithmetic and a few elementary functions, each returning a new instance.
 */
package com.garmefen.tools.geodesy;

/**
 * Immutable complex number; all functions take their principal branch.
 */
public class Complex {

	public static final Complex ONE = new Complex(1.0, 0.0);

	public static final Complex ZERO = new Complex(0.0, 0.0);

	private final double re;
	private final double im;

	public Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	public double real() {
		return re;
	}

	public double image() {
		return im;
	}

	public Complex plus(Complex c) {
		return new Complex(re + c.re, im + c.im);
	}

	public Complex minus(Complex c) {
		return new Complex(re - c.re, im - c.im);
	}

	public Complex times(Complex c) {
		return new Complex(re * c.re - im * c.im, re * c.im + im * c.re);
	}

	public Complex times(double d) {
		return new Complex(re * d, im * d);
	}

	public Complex divides(Complex c) {
		// A zero divisor gives NaN or infinite parts, not an exception.
		double den = c.re * c.re + c.im * c.im;
		return new Complex((re * c.re + im * c.im) / den, (im * c.re - re * c.im) / den);
	}

	public Complex divides(double d) {
		return new Complex(re / d, im / d);
	}

	public Complex sin() {
		return new Complex(Math.sin(re) * Math.cosh(im), Math.cos(re) * Math.sinh(im));
	}

	public Complex tanh() {
		// Uses tanh(x+iy) = (sinh 2x + i sin 2y) / (cosh 2x + cos 2y).
		double den = Math.cosh(2.0 * re) + Math.cos(2.0 * im);
		return new Complex(Math.sinh(2.0 * re) / den, Math.sin(2.0 * im) / den);
	}

	public Complex log() {
		// The angle from atan2 lies in (-pi, pi], giving the principal logarithm.
		return new Complex(Math.log(Math.hypot(re, im)), Math.atan2(im, re));
	}

	public Complex pow(double p) {
		// z^0 is 1 and 0^p is 0 for p > 0; otherwise exp(p log z)
		if (p == 0.0)
			return ONE;
		if (re == 0.0 && im == 0.0)
			return ZERO;
		Complex l = log().times(p);
		double r = Math.exp(l.re);
		return new Complex(r * Math.cos(l.im), r * Math.sin(l.im));
	}

	public Complex asin() {
		// asin(z) = -i log(iz + sqrt(1 - z^2))
		Complex iz = new Complex(-im, re);
		// The square root is taken as pow(0.5); iz holds i times this value, that is -im + i re.
		Complex w = iz.plus(ONE.minus(times(this)).pow(0.5)).log();
		// Multiplying w by -i swaps its parts: -i(a+bi) = b - ai.
		return new Complex(w.im, -w.re);
	}

	@Override
	public String toString() {
		return re + (im < 0 ? " - " : " + ") + Math.abs(im) + "i";
	}
}
