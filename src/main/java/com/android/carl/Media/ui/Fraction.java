/*
 * Holds an integer ratio that is reduced to lowest terms whenever it is set, and converts it, or a
 * scaled multiple of it, to a float.
 */
package com.android.carl.Media.ui;

import java.io.Serializable;

public class Fraction implements Serializable {

	public Fraction() {
		numerator = 0;
		denominator = 1;
	}

	public Fraction(int n, int d) {
		numerator = n;
		denominator = d;
		reduce();
	}

	// divides both parts by their greatest common divisor
	private void reduce() {
		int a;
		int b;
		// Example: 4/6 starts with a=4, b=6; 6%4=2, then 4%2=0, leaving b=2, so the result is 2/3.
		// A numerator of 0 skips the loop and becomes 0/1.
		if (numerator < denominator) {
			a = numerator;
			b = denominator;
		} else {
			a = denominator;
			b = numerator;
		}
		while (a != 0) {
			int r = b % a;
			b = a;
			a = r;
		}
		numerator /= b;
		denominator /= b;
	}

	public float toFloat() {
		return numerator * 1f / denominator;
	}

	public float scaledValue(int n) {
		// The product is computed in int before dividing; for example, 2/3 scaled by 300 gives
		// 200.0.
		float value = divide(numerator * n, denominator);
		return value;
	}

	public float divide(int numerator, int denominator) {
		return numerator * 1f / denominator;
	}

	public void set(int n, int d) {
		numerator = n;
		denominator = d;
		reduce();
	}

	public int numerator;
	public int denominator;
}
