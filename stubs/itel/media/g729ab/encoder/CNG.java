package itel.media.g729ab.encoder;

/**
 * Stand-in for the G.729B comfort noise coder: the first frame of a silence is a SID frame with
 * parameters 0, the others are not sent, and the excitation is left as it is. The encoder's output
 * is therefore not standard G.729B.
 */
public class CNG {
	Taming taming;

	void init_cod_cng() {
	}

	void init_lsfq_noise() {
	}

	void update_cng(float[] r, boolean vad) {
	}

	/* ana[0]: 1 for a SID frame, 0 for no transmission; ana[1..4]: the SID parameters */
	void cod_cng(float[] exc, boolean pastVad, float[] lsp_old_q, float[] old_A, float[] old_rc, float[] Aq,
			int[] ana, float[][] freq_prev, short[] seed) {
		ana[0] = pastVad ? 1 : 0;
		ana[1] = ana[2] = ana[3] = ana[4] = 0;
	}
}
