package codec.opus;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

/**
 * 8 kHz mono Opus decoder, handed on to Concentus.
 */
public class OPUSInterface {
	final OpusDecoder decoder = new OpusDecoder(8000, 1);

	public OPUSInterface() throws OpusException {
	}

	/**
	 * Decodes one packet into out from outOffset, at most as many samples as fit, and returns the
	 * number of samples.
	 */
	public int decodeOpus(byte[] in, int inOffset, int length, short[] out, int outOffset) throws OpusException {
		return decoder.decode(in, inOffset, length, out, outOffset, out.length - outOffset, false);
	}
}
