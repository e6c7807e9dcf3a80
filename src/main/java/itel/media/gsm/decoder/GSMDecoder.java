package itel.media.gsm.decoder;

import java.lang.ref.Cleaner;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * GSM 06.10 full-rate decoder: hands each frame on to the libgsm library (Debian: libgsm1).
 */
public class GSMDecoder {
	interface Gsm extends Library {
		Gsm LIB = Native.load("libgsm.so.1", Gsm.class);
		Pointer gsm_create();
		void gsm_destroy(Pointer gsm);
		int gsm_decode(Pointer gsm, byte[] frame, short[] signal);
	}

	static final Cleaner cleaner = Cleaner.create();
	final Pointer gsm = Gsm.LIB.gsm_create();
	final short[] signal = new short[160];

	public GSMDecoder() {
		Pointer g = gsm;
		cleaner.register(this, () -> Gsm.LIB.gsm_destroy(g));
	}

	/**
	 * Decodes every whole 33-byte frame from inOffset on into 160 16-bit little-endian samples each,
	 * written one after another from outOffset.
	 */
	public void decodeGSM(byte[] in, int inOffset, byte[] out, int outOffset) {
		for (; inOffset + 33 <= in.length; inOffset += 33, outOffset += 320) {
			Gsm.LIB.gsm_decode(gsm, Arrays.copyOfRange(in, inOffset, inOffset + 33), signal);
			ByteBuffer.wrap(out, outOffset, 320).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(signal);
		}
	}
}
