package org;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/** Test helpers: tones, recordings in the media proxy's format, WAV reading, and encoders. */
public final class Recordings {
	static final int RATE = 8000;

	interface Gsm extends Library {
		Gsm LIB = Native.load("libgsm.so.1", Gsm.class);
		Pointer gsm_create();
		void gsm_encode(Pointer gsm, short[] signal, byte[] frame);
	}

	interface Amr extends Library {
		Amr LIB = Native.load("libopencore-amrnb.so.0", Amr.class);
		Pointer Encoder_Interface_init(int dtx);
		int Encoder_Interface_Encode(Pointer state, int mode, short[] speech, byte[] out, int forceSpeech);
	}

	interface Bcg729 extends Library {
		Bcg729 LIB = Native.load("libbcg729.so.0", Bcg729.class);
		Pointer initBcg729EncoderChannel(byte enableVAD);
		void bcg729Encoder(Pointer context, short[] inputFrame, byte[] bitStream, byte[] bitStreamLength);
	}

	/** A sine of the given frequency; from sample start on, so frames can be cut from one tone. */
	public static short[] tone(double hz, int start, int samples, int amplitude) {
		short[] s = new short[samples];
		for (int i = 0; i < samples; i++) {
			s[i] = (short) (amplitude * Math.sin(2 * Math.PI * hz * (start + i) / RATE));
		}
		return s;
	}

	public static byte[] littleEndian(short[] samples) {
		ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.asShortBuffer().put(samples);
		return b.array();
	}

	/** 3 version bytes, one chunk per payload of the given type, then a chunk of size 0. */
	static byte[] recording(int type, byte[]... payloads) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 1, 0, 0 }, 0, 3);
		for (byte[] p : payloads) {
			out.write(chunk(type, p), 0, p.length + 5);
		}
		out.write(new byte[5], 0, 5);
		return out.toByteArray();
	}

	/** A chunk: its size (payload + 3), payload type, sequence number 0, then the payload. */
	static byte[] chunk(int type, byte[] payload) {
		byte[] c = new byte[payload.length + 5];
		c[0] = (byte) ((payload.length + 3) >> 8);
		c[1] = (byte) (payload.length + 3);
		c[2] = (byte) type;
		System.arraycopy(payload, 0, c, 5, payload.length);
		return c;
	}

	static void write(Path file, byte[] data) throws IOException {
		Files.createDirectories(file.getParent());
		Files.write(file, data);
	}

	/** The 16-bit samples of a WAV file written by DataConverterEngine, after its 44-byte header. */
	static short[] samples(Path wav) throws IOException {
		byte[] data = Files.readAllBytes(wav);
		short[] s = new short[(data.length - 44) / 2];
		ByteBuffer.wrap(data, 44, s.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	/** Power at one frequency (Goertzel) over samples from..to. */
	static double power(short[] s, int from, int to, double hz) {
		double k = 2 * Math.cos(2 * Math.PI * hz / RATE), s1 = 0, s2 = 0;
		for (int i = from; i < to; i++) {
			double s0 = s[i] + k * s1 - s2;
			s2 = s1;
			s1 = s0;
		}
		return s1 * s1 + s2 * s2 - k * s1 * s2;
	}

	/** True when the tone stands well above another frequency over the second half of samples. */
	static boolean carries(short[] s, double hz) {
		int from = s.length / 2;
		return power(s, from, s.length, hz) > 100 * power(s, from, s.length, hz * 1.7 + 300);
	}
}
