package itel.media.g729ab.encoder;

/**
 * Stand-in for the G.729A LSP quantizer: no trained codebook, the LSPs pass unquantized and the
 * indices are 0. The encoder's output is therefore not standard G.729A speech.
 */
public class QuaLsp {
	float[][] freq_prev = new float[4][10];

	void lsp_encw_reset() {
	}

	void qua_lsp(float[] lsp, float[] lsp_q, int[] ana, int ana_offset) {
		System.arraycopy(lsp, 0, lsp_q, 0, 10);
		ana[ana_offset] = 0;
		ana[ana_offset + 1] = 0;
	}
}
