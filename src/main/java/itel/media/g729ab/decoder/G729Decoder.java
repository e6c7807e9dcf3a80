package itel.media.g729ab.decoder;

import java.lang.ref.Cleaner;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * G.729A/B decoder: hands each frame on to the bcg729 library (Debian: libbcg729-0).
 */
public class G729Decoder {
	interface Bcg729 extends Library {
		Bcg729 LIB = Native.load("libbcg729.so.0", Bcg729.class);
		Pointer initBcg729DecoderChannel();
		void closeBcg729DecoderChannel(Pointer context);
		void bcg729Decoder(Pointer context, byte[] bitStream, byte bitStreamLength, byte frameErasureFlag,
				byte SIDFrameFlag, byte rfc3389PayloadFlag, short[] signal);
	}

	static final Cleaner cleaner = Cleaner.create();
	final Pointer context = Bcg729.LIB.initBcg729DecoderChannel();
	final short[] signal = new short[80];

	public G729Decoder() {
		Pointer c = context;
		cleaner.register(this, () -> Bcg729.LIB.closeBcg729DecoderChannel(c));
	}

	/**
	 * Decodes one frame of length bytes, a 10-byte speech frame or a 2-byte Annex B SID frame, into
	 * 80 16-bit little-endian samples at outOffset; erasure flags a lost frame.
	 */
	public void G729AB_Decode(byte[] in, int inOffset, byte[] out, int outOffset, int length, int erasure) {
		byte[] frame = Arrays.copyOfRange(in, inOffset, inOffset + length);
		Bcg729.LIB.bcg729Decoder(context, frame, (byte) length, (byte) erasure, (byte) (length == 2 ? 1 : 0), (byte) 0, signal);
		ByteBuffer.wrap(out, outOffset, 160).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(signal);
	}
}
