package itel.media.g729ab.encoder;

/**
 * Stand-in for the G.729A pitch search: no search, the lag is the shortest one allowed, with no
 * fraction and no gain. The encoder's output is therefore not standard G.729A speech.
 */
public class PitchA {
	int pitch_ol(float[] wsp, int wsp_offset) {
		return 20;
	}

	/* takes the lowest lag of pitchLag[0]..pitchLag[1]; its fraction goes to pitchLag[2] */
	int pitch_fr3(float[] exc, int exc_offset, float[] xn, float[] h, int i_subfr, int[] pitchLag) {
		pitchLag[2] = 0;
		return pitchLag[0];
	}

	/* 8 bits for the first subframe, 5 bits relative to pitchLag[0] for the second */
	int enc_lag3(int t0, int[] pitchLag, int i_subfr) {
		if (i_subfr == 0) {
			return t0 <= 85 ? t0 * 3 - 58 + pitchLag[2] : t0 + 112;
		}
		return (t0 - pitchLag[0]) * 3 + 2 + pitchLag[2];
	}

	float g_pitch(float[] xn, float[] y1, float[] g_coeff) {
		return 0.0f;
	}
}
