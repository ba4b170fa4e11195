/*
 * Holds a fraction reduced to lowest terms when built from two ints; scaleX multiplies a value by
 * numerator over denominator and scaleY by the inverse, both as float.
 */
package com.belronix.apps.collage;

import java.io.Serializable;

public class Ratio implements Serializable
{	
	public Ratio()
	{
		numerator = 0;
		denominator = 1;
	}
	
	public Ratio(int num, int den)
	{
		numerator = num;
		denominator = den;
		reduce();
	}
	
	private void reduce()
	{
		int dividend;
		int divisor;
		int remainder;
		
		// The smaller value starts as the dividend: for 6/4, 6%4 is 2 and 4%2 is 0, leaving
		// divisor 2 and the ratio 3/2.
		if (numerator >= denominator)
		{
			dividend = denominator;
			divisor = numerator;
		}
		else
		{
			dividend = numerator;
			divisor = denominator;
		}
		
		// Euclid's algorithm; divisor ends up as the greatest common divisor
		while (dividend != 0)
		{
			remainder = divisor % dividend;
			divisor = dividend;
			dividend = remainder;
		}
		
		numerator /= divisor;
		denominator /= divisor;
	}
		
	
	public float scaleX(int x)
	{
		return divide(numerator * x, denominator);
	}
	
	public float divide(int x, int y)
	{
		return (1.0f * x) / y;
	}
	
	public float scaleY(int x)
	{
		return divide(denominator * x, numerator);
	}
	
	public int numerator;
	public int denominator;
}
