package itel.media.g729ab.encoder;

import java.util.Arrays;

/**
 * Stand-in for the G.729A algebraic codebook search: no search, every frame takes the codebook's
 * first entry with no pulses. The encoder's output is therefore not standard G.729A speech.
 */
public class AcelpCo {
	static int STEP;
	static int NB_POS;

	int ACELP_codebook(float[] x, float[] h, int t0, float pitch_sharp, float[] code, float[] y, int[] sign) {
		Arrays.fill(code, 0.0f);
		Arrays.fill(y, 0.0f);
		sign[0] = 0;
		return 0;
	}

	void corr_xy2(float[] xn, float[] y1, float[] y2, float[] g_coeff) {
	}
}
