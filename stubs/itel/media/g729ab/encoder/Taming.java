package itel.media.g729ab.encoder;

/**
 * Stand-in for the G.729A taming procedure: it never asks to limit the pitch gain. The encoder's
 * output is therefore not standard G.729A speech.
 */
public class Taming {
	void init_exc_err() {
	}

	int test_err(int t0, int frac) {
		return 0;
	}

	void update_exc_err(float gain_pit, int t0) {
	}
}
