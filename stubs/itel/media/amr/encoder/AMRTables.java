package itel.media.amr.encoder;

/**
 * Stand-in for the AMR-NB encoder's tables, not the standard's: frame sizes and TOC bytes follow
 * the storage format, pow2_table and log2_table their formulas; each mode's bits are shared out
 * evenly among its parameters, in order, and the homing frame parameters are 0. The encoder's
 * output is therefore not standard AMR speech.
 */
class AMRTables {
    // per frame type: the TOC byte and the payload that EncoderMMS writes; no data is the TOC alone
    static final short[] block_size = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };
    static final byte[] toc_byte = new byte[16];

    static final short[] dhf_MR475 = new short[7];
    static final short[] dhf_MR515 = new short[7];
    static final short[] dhf_MR59 = new short[7];
    static final short[] dhf_MR67 = new short[7];
    static final short[] dhf_MR74 = new short[7];
    static final short[] dhf_MR795 = new short[8];
    static final short[] dhf_MR102 = new short[12];
    static final short[] dhf_MR122 = new short[18];

    static final short[] bitno_MR475 = bitno(AMRConstants.PRMNO_MR475, 95);
    static final short[] bitno_MR515 = bitno(AMRConstants.PRMNO_MR515, 103);
    static final short[] bitno_MR59 = bitno(AMRConstants.PRMNO_MR59, 118);
    static final short[] bitno_MR67 = bitno(AMRConstants.PRMNO_MR67, 134);
    static final short[] bitno_MR74 = bitno(AMRConstants.PRMNO_MR74, 148);
    static final short[] bitno_MR795 = bitno(AMRConstants.PRMNO_MR795, 159);
    static final short[] bitno_MR102 = bitno(AMRConstants.PRMNO_MR102, 204);
    static final short[] bitno_MR122 = bitno(AMRConstants.PRMNO_MR122, 244);
    static final short[] bitno_MRDTX = bitno(AMRConstants.PRMNO_MRDTX, 35);

    static final short[] order_MR475 = order(bitno_MR475);
    static final short[] order_MR515 = order(bitno_MR515);
    static final short[] order_MR59 = order(bitno_MR59);
    static final short[] order_MR67 = order(bitno_MR67);
    static final short[] order_MR74 = order(bitno_MR74);
    static final short[] order_MR795 = order(bitno_MR795);
    static final short[] order_MR102 = order(bitno_MR102);
    static final short[] order_MR122 = order(bitno_MR122);
    static final short[] order_MRDTX = order(bitno_MRDTX);

    static final int[] pow2_table = new int[33];
    static final int[] log2_table = new int[33];

    static {
        for (int i = 0; i < 16; i++) {
            toc_byte[i] = (byte) ((i << 3) | 0x04); // frame type in bits 3..6, quality bit set
        }
        for (int i = 0; i <= 32; i++) {
            // Q15 values of 2^(i/32) / 2 and of log2(1 + i/32)
            pow2_table[i] = (int) Math.min(32767, Math.round(16384 * Math.pow(2, i / 32.0)));
            log2_table[i] = (int) Math.min(32767, Math.round(32768 * Math.log(1 + i / 32.0) / Math.log(2)));
        }
    }

    // the bit width of each of count parameters, sharing total bits as evenly as they can
    static short[] bitno(int count, int total) {
        short[] bits = new short[count];
        for (int i = 0; i < count; i++) {
            bits[i] = (short) (total / count + (i < total % count ? 1 : 0));
        }
        return bits;
    }

    // pairs of a parameter index and the mask of one of its bits, most significant bit first
    static short[] order(short[] bitno) {
        int total = 0;
        for (short bits : bitno) {
            total += bits;
        }
        short[] order = new short[2 * total];
        int k = 0;
        for (int i = 0; i < bitno.length; i++) {
            for (int b = bitno[i] - 1; b >= 0; b--) {
                order[k++] = (short) i;
                order[k++] = (short) (1 << b);
            }
        }
        return order;
    }
}
