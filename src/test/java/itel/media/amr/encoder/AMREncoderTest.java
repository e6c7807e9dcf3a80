/*
 * Checks the AMR encoder's storage-format framing: the byte count and TOC byte it returns for each
 * mode, how Encoder3GPP packs parameter bits, and the frame types DTX writes once silence follows
 * speech. Each test builds its own encoder, and the DTX test relies on the state its own earlier
 * calls leave.
 */
package itel.media.amr.encoder;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.Recordings;
import org.junit.Test;

/** AMREncode's framing in storage format, run on the stand-ins for the encoder core. */
public class AMREncoderTest {
    static final byte[] SPEECH = Recordings.littleEndian(Recordings.tone(500, 0, 160, 8000));
    static final byte[] SILENCE = new byte[320];

    @Test
    public void eachModeGivesItsFrameSizeAndTocByte() {
        AMREncoder encoder = new AMREncoder();
        byte[] out = new byte[32];
        // Byte counts include the TOC byte, which holds the mode in bits 3 to 6 plus 0x04; mode 7
        // gives 32 bytes and 7 << 3 | 0x04 = 0x3C.
        int[] sizes = { 13, 14, 16, 18, 20, 21, 27, 32 };
        for (int mode = 0; mode < 8; mode++) {
            assertEquals(sizes[mode], encoder.AMREncode(SPEECH, out, 0, 0, mode, 0));
            assertEquals((mode << 3) | 0x04, out[0]);
        }
    }

    @Test
    public void threeGppLayoutPacksSetBitsWithoutSpreadingBit7() {
        AMREncoder encoder = new AMREncoder();
        encoder.codAMR.used_mode = 0;
        short[] allBitsSet = new short[57];
        Arrays.fill(allBitsSet, (short) -1);
        byte[] out = new byte[13];
        encoder.Encoder3GPP(allBitsSet, out, 0);
        assertEquals((byte) 0xF0, out[0]); // four bits in the first byte
        assertEquals((byte) 0xFF, out[1]);
    }

    @Test
    public void dtxWalksSidFirstNoDataAndSidUpdateOnSilence() {
        AMREncoder encoder = new AMREncoder();
        encoder.AMREncoderInit(true, false);
        byte[] out = new byte[32];
        assertEquals(32, encoder.AMREncode(SPEECH, out, 0, 0, 7, 0));
        // SID first, two no-data frames, SID update: TOC byte, and the SID type indicator
        int[][] expected = { { 6, 0x44, 0 }, { 1, 0x7C }, { 1, 0x7C }, { 6, 0x44, 0x10 } };
        for (int[] frame : expected) {
            assertEquals(frame[0], encoder.AMREncode(SILENCE, out, 0, 0, 7, 0));
            assertEquals(frame[1], out[0]);
            // No-data frames are one byte long, so byte 5 is read only for the SID rows.
            if (frame[0] == 6) {
                assertEquals(frame[2], out[5] & 0x10);
            }
        }
    }
}
