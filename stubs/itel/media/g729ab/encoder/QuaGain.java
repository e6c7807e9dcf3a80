package itel.media.g729ab.encoder;

/**
 * Stand-in for the G.729A gain quantizer: no trained codebook, the gains stay as they come and
 * the index is 0. The encoder's output is therefore not standard G.729A speech.
 */
public class QuaGain {
	void past_qua_en_reset() {
	}

	int qua_gain(float[] code, float[] g_coeff, float[] gains, int tameflag) {
		return 0;
	}
}
