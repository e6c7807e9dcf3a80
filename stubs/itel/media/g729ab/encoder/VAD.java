package itel.media.g729ab.encoder;

/**
 * Stand-in for the G.729B voice activity detector: a frame is speech when the energy of its
 * windowed signal, r[0], passes a threshold. The encoder's output is therefore not standard
 * G.729B.
 */
public class VAD {
	static final float ENERGY_THRESHOLD = 1.0e5f;

	void vad_init() {
	}

	boolean vad(float rc, float[] lsf, float[] r, float[] sigpp, int frm_count, boolean prev_marker,
			boolean pprev_marker) {
		return r[0] > ENERGY_THRESHOLD;
	}
}
