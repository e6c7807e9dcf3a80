package itel.media.amr.encoder;

/**
 * Fixed-point math helpers used by the encoder.
 */
public class Util {

	/**
	 * computes a power of two of (e, fraction) by table interpolation
	 */
	static int Pow2(int e, int fraction) {
		int exponent, fract, i, a, tmp;
		// The top bits of fraction pick the table entry, and the low 10 bits become a Q15 weight.
		// Fraction 0..32767 gives indices 0..31, and entry index+1 is also read.
		exponent = (fraction >> 10);
		fract = ((fraction << 5) & 0x00007FFF);
		a = AMRTables.pow2_table[exponent] << (16);
		tmp = (AMRTables.pow2_table[exponent] - AMRTables.pow2_table[exponent + 1]);
		// Linear interpolation between the two neighbouring table entries.
		a =  a - (tmp*fract<<1);
		// Below -1 the result is 0. Otherwise it shifts right by 30-e and rounds up when the last
		// bit shifted out is set.
		if (e >= -1) {
			i = 30 - (e);
			if ((a & (1 << (i - 1))) != 0) // round
			{
				a = (a >> i)+ 1;
			} else {
				a = (a >> i);
			}
		} else {
			a = 0;
		}

		return a;
	}

	static void Log2(int x, int[] exp,int[] fract)
	{
		int i;
		// For positive x this is its bit length. Example: 1 gives 1, because 1 = 0.5 * 2^1.
		i = frexp(x);
		// i is the left shift that moves the top bit of x to bit 30. For x = 1 this is 30, giving
		// 0x40000000.
		i = 31 - (i);

		// normalize x before the table lookup
		Log2_norm(x << (i), i, exp, fract);
	}

	static void Log2_norm(int x, int exp, int[] exponent, int[] fraction)
	{
		short i;
		int a;
		if (x > 0) {
			/*
			 * Simulate log2() with a table. Normalize byte (x >> 25) to range [32,
			 * 64]. (Ignore bit 31, assumed positive; and use digits 25-31.)
			 */
			i = (short) (x >> 25);
			// A normalized x has bits 31..25 in 32..63, so the index is 0..31 and index+1 stays
			// inside the table.
			i -= 32;
			a = x;
			a >>= 9;// move the byte right
			// Bits 10..24 of x serve as the interpolation weight.
			a &= 0xFFFE;// keep 16 bits with the lowest bit cleared
			a = (AMRTables.log2_table[i]<<(16)) - (a * (AMRTables.log2_table[i] - AMRTables.log2_table[i + 1]));
			fraction[0] = a>>(16); // stores MSB 16bit
			// Undoes the normalization shift. For x = 1, exp is 30, so the exponent is 0 and the
			// fraction is 0.
			exponent[0] = 30 - (exp);
		} else {
			// Zero and negative input give exponent 0 and fraction 0.
			exponent[0] = 0;
			fraction[0] = 0;
		}
	}

	static int frexp(double x) {
		int e = 0;       // place to store the exponent
		double f = x;    // place to part the input into its fraction part
		// Returns only the exponent e, where |x| = f * 2^e and f is in [0.5, 1). Zero gives 0, and
		// NaN and infinity give -1. Example: 8 gives 4.
		if (x != 0.0 && x != -0.0) // if x is zero just return 0
		{
			if (Double.isNaN(x)) {
				f = Double.NaN;
				e = -1;
			} else if (Double.isInfinite(x)) {
				e = -1;
			} else {
				e = 0;
				boolean isNeg = false; // assume positive
				if (x < 0.0) // if x is negative
				{
					isNeg = true; // note that we are negative
					f = -f;      // make f positive
				}
				while (f < 0.5) {
					f *= 2.0; //  multiply by powers of 2 to increase the
					e--;      //  value of f and decrease e by the
				} // corresponding power of two
				while (f >= 1.0) {
					f *= 0.5; //  divide by powers of 2 to decrease the
					e++;      //  value of f and increase e by the
				} // corresponding power of two
				f *= (isNeg ? -1.0 : 1.0);
			}
		}

		return e;
	}

}
