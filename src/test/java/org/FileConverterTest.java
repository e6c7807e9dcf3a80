/*
 * Each codec test encodes an 800 Hz tone, wraps the frames as chunks of one payload type with
 * Recordings, and writes them to a fresh temporary folder as leg_org. It then runs
 * FileConverter.getConvertedMediaFile and reads the samples of the WAV it names. The checks are an
 * exact sample count plus Recordings.carries, or exact samples where the codec is lossless. The
 * last tests build recordings by hand to cover skipped payload types, truncated chunks, and inputs
 * that give no WAV.
 */
package org;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import org.alvotec.G711;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.jna.Pointer;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

/** One leg through FileConverter.getConvertedMediaFile, one test per payload type, then its branches. */
public class FileConverterTest {
	/**
	 * The rule is per test, so every test starts with an empty folder holding no leg_org or
	 * leg.wav from earlier runs.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * carries weighs this tone against 800 * 1.7 + 300 = 1660 Hz.
	 */
	static final double HZ = 800;

	/** Converts the recording and returns the WAV's samples. */
	short[] convert(byte[] recording) throws Exception {
		Path src = tmp.getRoot().toPath().resolve("leg_org");
		Recordings.write(src, recording);
		// The output base is passed without an extension, and the assertion below expects the
		// converter to return it with .wav added.
		String wav = FileConverter.getConvertedMediaFile(src.toString(), tmp.getRoot() + "/leg");
		assertEquals(tmp.getRoot() + "/leg.wav", wav);
		return Recordings.samples(Path.of(wav));
	}

	/** Cuts a one-second tone into frames of the given length and encodes each. */
	static byte[][] frames(int samplesPerFrame, Function<short[], byte[]> encoder) {
		// 8000 / 160 = 50 frames for the narrowband codecs, but 8000 / 480 = 16 for Opus, so a
		// trailing part of the second is not encoded.
		byte[][] frames = new byte[Recordings.RATE / samplesPerFrame][];
		for (int i = 0; i < frames.length; i++) {
			// Passing i * samplesPerFrame as the start keeps the sine phase continuous across
			// frame edges.
			frames[i] = encoder.apply(Recordings.tone(HZ, i * samplesPerFrame, samplesPerFrame, 8000));
		}
		return frames;
	}

	static void assertTone(int samples, short[] s) {
		assertEquals(samples, s.length);
		assertTrue(Recordings.carries(s, HZ));
	}

	/** A recording of G.711 frames, made with the project's own encoders. */
	static byte[] g711(int type) {
		// 160 samples become 320 little-endian bytes and then 160 coded bytes; type 0 uses μ-law
		// and every other type uses A-law.
		return Recordings.recording(type, frames(160, pcm -> {
			byte[] out = new byte[160];
			if (type == 0) {
				G711.linear2ulaw(Recordings.littleEndian(pcm), 0, 320, out, 0);
			} else {
				G711.linear2alaw(Recordings.littleEndian(pcm), 0, 320, out, 0);
			}
			return out;
		}));
	}

	@Test
	public void muLaw() throws Exception {
		assertTone(8000, convert(g711(0)));
	}

	@Test
	public void aLaw() throws Exception {
		assertTone(8000, convert(g711(8)));
	}

	@Test
	public void pcm() throws Exception {
		// Type 1 carries the little-endian samples as they are, so the WAV must equal the
		// one-second tone sample for sample.
		short[] s = convert(Recordings.recording(1, frames(160, Recordings::littleEndian)));
		assertArrayEquals(Recordings.tone(HZ, 0, 8000, 8000), s);
		// the recording is closed once read
		Path src = tmp.getRoot().toPath().resolve("leg_org").toRealPath();
		// Each /proc/self/fd entry links to the file it has open; toRealPath makes the recording's
		// path comparable with those links. Reading a link fails if the descriptor closes after
		// the listing, and that case is skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				assertNotEquals(src, Files.readSymbolicLink(fd.toPath()));
			} catch (IOException closedMeanwhile) {
			}
		}
	}

	@Test
	public void gsm() throws Exception {
		// One encoder state serves all frames in order, and each 160-sample frame gives a 33-byte
		// GSM frame sent as type 3.
		Pointer gsm = Recordings.Gsm.LIB.gsm_create();
		short[] s = convert(Recordings.recording(3, frames(160, pcm -> {
			byte[] out = new byte[33];
			Recordings.Gsm.LIB.gsm_encode(gsm, pcm, out);
			return out;
		})));
		assertTone(8000, s);
	}

	@Test
	public void amr() throws Exception {
		Pointer amr = Recordings.Amr.LIB.Encoder_Interface_init(0);
		short[] s = convert(Recordings.recording(96, frames(160, pcm -> {
			byte[] out = new byte[32];
			// DTX is off (init with 0) and mode 7 is used; the frame is cut to the n bytes
			// returned, so each chunk holds exactly one storage-format frame.
			int n = Recordings.Amr.LIB.Encoder_Interface_Encode(amr, 7, pcm, out, 0); // MR122
			return Arrays.copyOf(out, n);
		})));
		assertTone(8000, s);
	}

	@Test
	public void g729WithSidFrame() throws Exception {
		Pointer g729 = Recordings.Bcg729.LIB.initBcg729EncoderChannel((byte) 1);
		byte[] out = new byte[10], length = new byte[1];
		// a one-second tone, then low noise until the encoder's VAD sends a SID frame
		List<byte[]> frames = new ArrayList<>();
		Random random = new Random(1);
		// Frames 0 to 99 are the one-second tone, and later frames are seeded Gaussian noise of
		// deviation 30. The loop stops once the last frame sent is 2 bytes long, and frames of
		// length 0 are not kept.
		for (int i = 0; frames.isEmpty() || frames.get(frames.size() - 1).length != 2; i++) {
			short[] pcm = Recordings.tone(HZ, i * 80, 80, i < 100 ? 8000 : 0);
			for (int j = 0; i >= 100 && j < 80; j++) {
				pcm[j] = (short) (random.nextGaussian() * 30);
			}
			Recordings.Bcg729.LIB.bcg729Encoder(g729, pcm, out, length);
			if (length[0] > 0) {
				frames.add(Arrays.copyOf(out, length[0]));
			}
		}
		// Dropping the first frame when the count is odd lets the frames pair up and keeps the SID
		// frame last.
		if (frames.size() % 2 == 1) {
			frames.remove(0);
		}
		// two frames a chunk, so the SID frame trails the last one
		byte[][] payloads = new byte[frames.size() / 2][];
		for (int i = 0; i < payloads.length; i++) {
			byte[] first = frames.get(2 * i), second = frames.get(2 * i + 1);
			payloads[i] = Arrays.copyOf(first, first.length + second.length);
			System.arraycopy(second, 0, payloads[i], first.length, second.length);
		}
		short[] s = convert(Recordings.recording(18, payloads));
		// Every frame, the SID frame included, decodes to 80 samples.
		assertEquals(frames.size() * 80, s.length);
		// At most one leading frame was dropped, so the first 99 frames (7920 samples) still come
		// from the tone.
		assertTone(7920, Arrays.copyOf(s, 7920));
		// the SID frame is decoded into comfort noise, not left as silence
		assertFalse(Arrays.equals(new short[80], Arrays.copyOfRange(s, s.length - 80, s.length)));
	}

	@Test
	public void opus() throws Exception {
		OpusEncoder encoder = new OpusEncoder(8000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
		// Frames are 480 samples long, and 1275 bytes is the largest Opus frame; encode returns
		// the byte count to keep.
		short[] s = convert(Recordings.recording(120, frames(480, pcm -> {
			byte[] out = new byte[1275];
			try {
				return Arrays.copyOf(out, encoder.encode(pcm, 0, 480, out, 0, out.length));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		})));
		// 8000 / 480 = 16 frames, so 7680 samples.
		assertTone(8000 / 480 * 480, s);
	}

	@Test
	public void g723IsSilenceDtmfAndUnknownAreSkippedTruncatedChunkEnds() throws Exception {
		byte[] pcm = Recordings.littleEndian(Recordings.tone(HZ, 0, 160, 8000));
		ByteArrayOutputStream rec = new ByteArrayOutputStream();
		rec.write(new byte[] { 1, 0, 0 });
		rec.write(Recordings.chunk(4, new byte[20])); // G.723.1: 2400 bytes of silence
		rec.write(Recordings.chunk(101, new byte[4])); // DTMF
		rec.write(Recordings.chunk(50, new byte[4])); // unknown type
		rec.write(Recordings.chunk(1, pcm));
		rec.write(Recordings.chunk(1, pcm), 0, 100); // runs past the end of the file
		short[] expected = new short[1200 + 160];
		System.arraycopy(Recordings.tone(HZ, 0, 160, 8000), 0, expected, 1200, 160);
		assertArrayEquals(expected, convert(rec.toByteArray()));
		// two bytes after the last chunk, too few for a chunk header
		byte[] trailing = Recordings.recording(1, pcm);
		// Cutting 3 bytes leaves 2 of the closing 5-byte chunk, so only the single PCM chunk's 160
		// samples remain.
		assertArrayEquals(Arrays.copyOfRange(expected, 1200, 1360), convert(Arrays.copyOf(trailing, trailing.length - 3)));
	}

	@Test
	public void fileUnder8BytesOrMissingGivesNoWav() throws Exception {
		Path src = tmp.getRoot().toPath().resolve("short_org");
		// Seven bytes is one fewer than the 8 the name requires.
		Recordings.write(src, new byte[] { 1, 0, 0, 0, 7, 1, 0 });
		assertNull(FileConverter.getConvertedMediaFile(src.toString(), tmp.getRoot() + "/short"));
		FileConverter.getConvertedMediaFile(tmp.getRoot() + "/missing_org", tmp.getRoot() + "/missing");
		// The listing proves that no WAV was written for the short file or for the missing one.
		assertArrayEquals(new String[] { "short_org" }, tmp.getRoot().list());
	}
}
