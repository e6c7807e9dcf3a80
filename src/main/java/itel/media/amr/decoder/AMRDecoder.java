package itel.media.amr.decoder;

import java.lang.ref.Cleaner;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * AMR-NB decoder: hands each frame on to the opencore-amrnb library (Debian: libopencore-amrnb0).
 */
public class AMRDecoder {
	interface OpencoreAmrnb extends Library {
		OpencoreAmrnb LIB = Native.load("libopencore-amrnb.so.0", OpencoreAmrnb.class);
		Pointer Decoder_Interface_init();
		void Decoder_Interface_exit(Pointer state);
		void Decoder_Interface_Decode(Pointer state, byte[] in, short[] out, int bfi);
	}

	static final Cleaner cleaner = Cleaner.create();
	final Pointer state = OpencoreAmrnb.LIB.Decoder_Interface_init();
	final short[] synth = new short[160];

	public AMRDecoder() {
		Pointer s = state;
		cleaner.register(this, () -> OpencoreAmrnb.LIB.Decoder_Interface_exit(s));
	}

	/**
	 * Decodes one frame in storage format (a header byte whose bits 3 to 6 are the frame type, then
	 * that type's bytes) into 160 16-bit little-endian samples at outOffset; bfi flags a bad frame.
	 */
	public void decodeAMR(byte[] in, int inOffset, byte[] out, int outOffset, int bfi) {
		// the largest frame is 32 bytes; a copy keeps the library from reading past a short chunk
		byte[] frame = new byte[32];
		System.arraycopy(in, inOffset, frame, 0, Math.min(frame.length, in.length - inOffset));
		OpencoreAmrnb.LIB.Decoder_Interface_Decode(state, frame, synth, bfi);
		ByteBuffer.wrap(out, outOffset, 320).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(synth);
	}
}
