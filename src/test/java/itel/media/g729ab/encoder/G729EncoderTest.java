package itel.media.g729ab.encoder;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.Recordings;
import org.junit.Test;

/** G729Encode's framing, run on the stand-ins for the encoder core. */
public class G729EncoderTest {
	/** Frame number frame of a 500 Hz tone, 80 samples. */
	static byte[] speech(int frame) {
		return Recordings.littleEndian(Recordings.tone(500, frame * 80, 80, 8000));
	}

	@Test
	public void speechIsTenBytesAndWithDtxSilenceIsOneSidFrameThenNothing() {
		G729Encoder encoder = new G729Encoder();
		byte[] out = new byte[10];
		assertEquals(10, encoder.G729Encode(speech(0), out, 0, 0));

		encoder.G729EncoderInit(5, 8, true);
		List<Integer> sizes = new ArrayList<>();
		for (int frame = 0; frame < 10; frame++) {
			sizes.add(encoder.G729Encode(frame < 4 ? speech(frame) : new byte[160], out, 0, 0));
		}
		// the 240-sample analysis window still holds speech for the first two frames of silence
		assertEquals(Arrays.asList(10, 10, 10, 10, 10, 10, 2, 0, 0, 0), sizes);
	}
}
