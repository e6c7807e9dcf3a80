package itel.media.g729ab.encoder;

/**
 * Stand-in for the G.729A encoder's tables, not the standard's: the LPC and lag windows, the
 * search grid and the 140 Hz high-pass filter are worked out from their formulas, the rest holds
 * plain values. The encoder's output is therefore not standard G.729A speech.
 */
public class TabLd8a {
	static float[] cosine_table = new float[361]; /* filled by CodLd8a */
	static float[] acosine_table = new float[115]; /* filled by CodLd8a */
	static float[] lsp_old_init = { 0.9595f, 0.8413f, 0.6549f, 0.4154f, 0.1423f, -0.1423f,
			-0.4154f, -0.6549f, -0.8413f, -0.9595f };
	static float[] a140 = new float[3];
	static float[] b140 = new float[3];
	static float[] inter_3l = new float[31]; /* read only by CodLd8a.pred_lt_3, which nothing calls */
	static float[] hamwindow = new float[240];
	static float[] lwindow = new float[11];
	static float[] grid = new float[51];

	static {
		/* 2nd order Butterworth high-pass at 140 Hz (bilinear transform at 8 kHz), input halved */
		double k = Math.tan(Math.PI * 140 / 8000), n = 1 + Math.sqrt(2) * k + k * k;
		b140[0] = b140[2] = (float) (0.5 / n);
		b140[1] = -2 * b140[0];
		a140[0] = 1.0f;
		a140[1] = (float) (2 * (1 - k * k) / n);
		a140[2] = (float) (-(1 - Math.sqrt(2) * k + k * k) / n);
		/* LPC window: half a Hamming window of 200 samples, then a quarter cosine of 40 */
		for (int i = 0; i < 240; i++) {
			hamwindow[i] = (float) (i < 200 ? 0.54 - 0.46 * Math.cos(2 * Math.PI * i / 399)
					: Math.cos(2 * Math.PI * (i - 200) / 159));
		}
		/* lag window: 60 Hz Gaussian, white noise correction at lag 0 */
		lwindow[0] = 1.0001f;
		for (int i = 1; i <= 10; i++) {
			lwindow[i] = (float) Math.exp(-0.5 * Math.pow(2 * Math.PI * 60 * i / 8000, 2));
		}
		/* 50 intervals from 0 to pi, as cosines */
		for (int i = 0; i <= 50; i++) {
			grid[i] = (float) Math.cos(Math.PI * i / 50);
		}
	}
}
