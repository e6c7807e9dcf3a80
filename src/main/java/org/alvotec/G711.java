package org.alvotec;

public class G711 {

	private static short AMI_MASK = 0x55; //01010101b

	private static short BIAS = 0x84;

	private static short SIGN_BIT = (short)0x80; // Sign bit for a A-law byte.

	private static short [] seg_end = { 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF,
		0x3FFF, 0x7FFF };

	public static int linear2alaw(byte[] in, int inOffset, int len, byte[] out, int outOffset) 
	{

		len = len / 2; //16 bit
		short val = 0;
		for(int i = 0; i < len ; i++) 
		{

			val = (short)(in[inOffset++] & 0xff);
			short l = (short)(in[inOffset++] & 0xff);
			val |= (l << 8);
			out[outOffset++] = G711.linear2alaw(val);

		} //end for

		return(len); //output 8 bit anyway

	}

	public static int linear2ulaw(byte[] in, int inpos, int len, byte[] out, int outpos) 
	{

		len = len / 2; //16 bit
		short val = 0;
		for(int i = 0; i < len ; i++) 
		{

			val = (short)(in[inpos++] & 0xff);
			short l = (short)(in[inpos++] & 0xff);
			val |= (l << 8);

			out[outpos++] = G711.linear2ulaw(val);

		} //end for

		return(len); // 8 bit output

	}

	public static byte linear2alaw(short linear) 
	{

		/* 2's complement (16-bit range) */
		int pcm_val = linear;
		int mask;
		int seg;
		byte aval;

		if (pcm_val >= 0) 
		{
			mask = 0xD5; /* sign (7th) bit = 1 */
		} 
		else 
		{
			mask = 0x55; /* sign bit = 0 */
			pcm_val = -pcm_val;
		}

		/* Convert the scaled magnitude to segment number. */
		for(seg = 0; seg < 8; seg++) 
		{
			
			if (pcm_val <= seg_end[seg])
				break;
			
		}   

		/* Combine the sign, segment, and quantization bits. */

		if (seg >= 8) /* out of range, return maximum value. */
			return (byte)(0x7F ^ mask);
		else 
		{
			aval = (byte) (seg << 4);
			if (seg < 2)
				aval |= (pcm_val >> 4) & 0xF;
			else
				aval |= (pcm_val >> (seg + 3)) & 0xF;
			return ((byte)(aval ^ mask));
		}
	}

	public static int alaw2linear(byte[] in,int inpos, int len, byte[] out, int outpos) 
	{

		short tmp;
		for(int i = 0; i < len ; i++) 
		{
			tmp = alaw2linear(in[inpos++]);
			out[outpos++] = (byte)tmp;
			out[outpos++] = (byte)(tmp >> 8);
		} //end for

		return(len << 1 ); //output is 16 bit!

	}

	public static int ulaw2linear(byte[] in, int inpos, int len,  byte[] out, int outpos) 
	{

		short tmp;
		for(int i = 0; i < len ; i++)
		{
			tmp = ulaw2linear(in[inpos++]);
			out[outpos++] = (byte)tmp;
			out[outpos++] = (byte)(tmp >> 8);

		} //end for

		return ( len << 1); //output is 16 bits
	}

	public static short alaw2linear(byte a_val) 
	{
		int t;
		int seg;

		a_val ^= AMI_MASK;
		t = ((a_val & 0xFF) & 0xF) << 4;
		seg = ((((a_val & 0xFF) & 0x70) >> 4));
		if (seg > 0) 
		{
			t += 0x100;
			t <<= seg -1;
		}

		return (short) (((a_val & 0xFF) & SIGN_BIT) > 0 ? t : -t);

	}

	public static short ulaw2linear(byte u_val) 
	{
		int t;

		/* Complement to obtain normal u-law value. */
		u_val = (byte)(~(u_val & 0xff));

		/*
		 * Extract and bias the quantization bits. Then shift up by the segment
		 * number and subtract out the bias.
		 */
		t = (((u_val & 0xFF) & 0xF) << 3) + BIAS;
		t <<= ((u_val & 0xFF) & 0x70) >> 4;

		return (short) (((u_val & 0xFF) & SIGN_BIT) > 0 ? (BIAS - t) : (t - BIAS));

	}

	public static byte linear2ulaw(short linear) 
	{

		// Get the sign and the magnitude of the value.

		int pcm_val = linear;
		int mask;
		if (pcm_val < 0) 
		{
			pcm_val = BIAS - pcm_val;
			mask = 0x7F;
		} 
		else 
		{
			pcm_val += BIAS;
			mask = 0xFF;
		}

		// Convert the scaled magnitude to segment number.

		int seg;

		for(seg = 0; seg < 8; seg++) 
		{
			
			if (pcm_val <= seg_end[seg])
				break;
			
		}
		
		
		
		// Combine the sign, segment, quantization bits;
		// and complement the code word.

		if (seg >= 8) // out of range, return maximum value.
			return (byte) ((0x7F) ^ mask);
		else 
		{
			int uval = (seg << 4) | ((pcm_val >> (seg + 3)) & 0xF);
			return (byte) (uval ^ mask);
		}

	}

}
