package itel.media.g729ab.encoder;

public class CodLd8a {
	VAD vad;
	CNG cng;
	Taming taming;
	PitchA pitch;
	QuaLsp quaLsp;
	QuaGain quaGain;
	AcelpCo acelpCo;
	float[] r = new float[13]; /* Auto-correlations of windowed speech */
	float[] A_t = new float[22]; /* A(z) unquantized for the 2 subframes */
	float[] Ap1 = new float[11]; /* A(z) with spectral expansion */
	float[] Ap_t = new float[22]; /* A(z) with spectral expansion t-1,t */
	float[] Aq_t = new float[22]; /* A(z) quantized for the 2 subframes */
	float[] rc = new float[10]; /* Reflection coefficients. */
	float[] old_A = new float[11]; /* Last A(z) for case of unstable filter */
	float[] old_rc = new float[2]; /* Last reflexion coefficients */

	int Ap_offset, Aq_offset; /* offsets into Ap and Aq */
	float[] A;
	float[] Ap;
	float[] Aq;
	float[] y = new float[240]; /* windowed speech */
	float lsp_new[] = new float[10];
	float lsp_new_q[] = new float[10];
	float lsf_int[] = new float[10];
	float lsf_new[] = new float[10];
	float gamma1[] = new float[2];
	float gamma2[] = new float[2];
	float synth[] = new float[80];
	float h1[] = new float[40]; /* Impulse response h1[n] */
	float xn[] = new float[40]; /* Target vector for pitch search */
	float xn2[] = new float[40]; /* Target vector for codebook search */
	float code[] = new float[40];/* Fixed codebook excitation */
	float y1[] = new float[40]; /* Filtered adaptive excitation */
	float y2[] = new float[40]; /* Filtered fixed codebook excitation */
	float g_coeff[] = new float[5]; /* Correlation coefficients */
	float old_speech[] = new float[240]; /* Speech vector */
	float new_speech[];
	float speech[];
	float p_window[]; /* LPC analysis window */
	int new_speech_offset, speech_offset;
	float old_wsp[] = new float[223];
	float wsp[];
	int wsp_offset;
	float old_exc[] = new float[234];
	float exc[];
	int exc_offset; /* Excitation vector */
	float lsp[] = new float[10];
	float lsp_old[] = { 0.9595f, 0.8413f, 0.6549f, 0.4154f, 0.1423f, -0.1423f,
			-0.4154f, -0.6549f, -0.8413f, -0.9595f };
	float lsp_old_q[] = new float[10];
	float lar_old[] = new float[2];
	float mem_w0[] = new float[10]; /* previous filtered weighted input error */
	float mem_zero[] = new float[10]; /* zero filter memory */
	float mem_w[] = new float[10]; /* Filter memories */
	float x0, x1, yx1, yx2;
	float sharp; /* pitch sharpening of previous frame */
	int smooth = 1; /* 1st order low-pass filter on pulse signs */
	float f1[] = new float[6];
	float f2[] = new float[6];
	short seed[] = new short[1]; /* Seed for random generator */
	float r_nbe[] = new float[11];
	boolean dtx_enabled = false;
	boolean pastVad, ppastVad;
	int frame = 0;
	int pulseIndex[] = new int[1],/* sign of 4 pulses */
	pitchLag[] = new int[3]; /* 0:T0min 1:T0max 2:T0frac */
	float quaGainResult[] = new float[2];
	public CodLd8a() {
		super();
		acelpCo = new AcelpCo();
		quaGain = new QuaGain();
		quaLsp = new QuaLsp();
		pitch = new PitchA();
		vad = new VAD();
		cng = new CNG();
		taming = new Taming();
		cng.taming = taming;
		for (int i = 0; i <= 360; i++) {
			TabLd8a.cosine_table[i] = (float) Math.cos(i * Math.PI
					/ 180.0);
		}
		for (int i = -57; i <= 57; i++) {
			TabLd8a.acosine_table[(i + 57)] = (float) Math
					.acos(i * Math.PI / 180.0);
		}

	}

	void init_pre_process() {
		x1 = 0.0f;
		x0 = 0.0f;
		yx1 = 0.0f;
		yx2 = 0.0f;

	}

	/*
	 * Init_coder_ld8a ~~~~~~~~~~~~~~~ Initialization of variables for the encoder
	 * section.
	 * 
	 * - Initialize LPC filter - Initialize pitch filter - Initialize acelp
	 * codebook - Initialize gain quantizer
	 * 
	 */
	void init_coder_ld8a(int acelpcm_step_size, int acelpcm_pulse_channels,
			boolean enabled) {
		AcelpCo.STEP = acelpcm_step_size;
		AcelpCo.NB_POS = acelpcm_pulse_channels;
		/*
		 * Initialize pointers to speech vector.
		 */
		new_speech = old_speech;
		new_speech_offset = 160; /* Current frame beg. */
		speech = new_speech;
		speech_offset = new_speech_offset - 40; /* Start of LPC analysis window */
		p_window = old_speech; /* For LPC window */
		wsp = old_wsp;
		wsp_offset = 143;
		exc = old_exc;
		exc_offset = 154;
		/*
		 * Static vectors to zero
		 */
		for (int i = 0; i < 240; old_speech[i++] = 0.0f)
			;
		for (int i = 0; i < 154; old_exc[i++] = 0.0f)
			;
		for (int i = 0; i < 143; old_wsp[i++] = 0.0f)
			;
		old_A[0] = 1.0f; /* old_A=1 */
		old_rc[0] = 0.0f;
		old_rc[1] = 0.0f;
		lar_old[0] = 0.0f;
		lar_old[1] = 0.0f;

		for (int i = 0; i < 10; i++) {
			mem_w[i] = 0.0f;
			mem_w0[i] = 0.0f;
			mem_zero[i] = 0.0f;
			old_A[i + 1] = 0.0f;
		}
		sharp = 0.2f;
		smooth = 1;
		frame = 256;
		System.arraycopy(TabLd8a.lsp_old_init, 0, lsp_old, 0, 10);
		System.arraycopy(lsp_old, 0, lsp_old_q, 0, 10);
		quaLsp.lsp_encw_reset();
		quaGain.past_qua_en_reset(); /* init quantizer energy prediction */
		taming.init_exc_err(); /* init error for taming procedure */
		/* for G.729B */
		dtx_enabled = enabled; /* enable/disable DTX */
		if (dtx_enabled) {
			pastVad = true;
			ppastVad = true;
			seed[0] = 11111;
			vad.vad_init(); /* Voice Activity Detector */
			cng.init_cod_cng(); /* Comfort Noise Generator */
			cng.init_lsfq_noise(); /* noise lsf quantization */
		}
		return;
	}

	/*
	 * 2nd order high pass filter with a cut-off frequency of 140 Hz:
	 * 
	 * H(z) = (b140[0] + b140[1] * z^-1 + b140[2] * z^-2) / (1 - a140[1] * z^-1
	 * - a140[2] * z^-2)
	 */
	void pre_process() {
		int k = new_speech_offset;
		for (int i = 80 + new_speech_offset; k < i; k++) {
			float x2 = x1;
			x1 = x0;
			x0 = new_speech[k];
			new_speech[k] = (yx1 * TabLd8a.a140[1]) + (yx2 * TabLd8a.a140[2]) + (x0 * TabLd8a.b140[0])
					+ (x1 * TabLd8a.b140[1]) + (x2 * TabLd8a.b140[2]);
			yx2 = yx1;
			yx1 = new_speech[k];
		}
	}

	/*
	 * Encodes one frame of 80 samples; the parameters are written to ana[].
	 */
	void coder_ld8a(int[] ana) {
		boolean vad_flag=true;
		int ana_offset = 0;
		float gain_code = 0;
		
		autocorr_lag_window_levinson();/* Autocorrelations + Lag windowing */
		az_lsp();

		if (dtx_enabled) {
			if (frame == Short.MAX_VALUE) {
				frame = 256;
			} else
				frame++;
			/* Keep the autocorrelations for the noise generator */
			System.arraycopy(r, 0, r_nbe, 0, 11);
			/* transformation to LSF */
			for (int i = 0; i < 10; i++) {
				lsf_new[i] = TabLd8a.acosine_table[(int)(lsp_new[i] * 57.29577951308232) + 57];
			}
			vad_flag = vad.vad(rc[1], lsf_new, r, p_window, frame, pastVad, ppastVad);
			cng.update_cng(r_nbe, vad_flag);
			
			if(!vad_flag) {
				cng.cod_cng(exc, pastVad, lsp_old_q, old_A, old_rc, Aq_t, ana, quaLsp.freq_prev, seed);
				ppastVad = pastVad;
				pastVad = vad_flag;
				Aq=Aq_t;
				Aq_offset=0;
				for (int i_subfr = 0; i_subfr < 80; i_subfr += 40) { /* weight
																			 * speech
																			 */
							/* u(n)=s(n)-A(z)s(n) */
							residu(Aq, Aq_offset, speech, speech_offset + i_subfr, xn, 0);
							weight_az(Aq, Aq_offset, 0.75f, Ap_t, 0);
							Ap = Ap_t;
							Ap_offset = 11;
							Ap[Ap_offset] = 1.0f;
							/*
							 * Ap(z) = A(z/GAMMA1) * (1 - 0.7 z^-1)
							 */
							int k = 1, j = Ap_offset + 1;
							while (k <= 10) {
								Ap[j++] = Ap_t[k] - 0.7f * Ap_t[k - 1];
								k++;
							}
							syn_filt(Ap, Ap_offset, xn, 0, wsp, wsp_offset + i_subfr, 40, mem_w,
									0, true);
							for (int i = 0; i < 40; i++) {
								xn[i] = xn[i] - exc[exc_offset + i_subfr + i];
							}
							
							syn_filt(Ap_t, 0, xn, 0, xn, 0, 40, mem_w0, 0, true);
							Aq_offset += 11;
				} // end of for
				
				sharp = 0.2f;
				System.arraycopy(old_speech, 80, old_speech, 0, 160);
				System.arraycopy(old_wsp, 80, old_wsp, 0, 143);
				System.arraycopy(old_exc, 80, old_exc, 0, 154);
				return;
			} else
				seed[0] = 11111;
			ppastVad = pastVad;
			pastVad = vad_flag;
			}
		ana[ana_offset] = 3; /* speech frame */
		ana_offset++;
		/*
		 * LSP quantization
		 */
		quaLsp.qua_lsp(lsp_new, lsp_new_q, ana, ana_offset);
		ana_offset += 2;

		int i, j;
		for (i = 0; i < 10; i++) {
			lsp[i] = 0.5f * (lsp_old_q[i] + lsp_new_q[i]);
		}
		lsp_az(lsp, Aq_t, 0);
		lsp_az(lsp_new_q, Aq_t, 11);
		/* Compute A(z) of the 2 subframes */
		weight_az(Aq_t, 0, 0.75f, Ap_t, 0);
		weight_az(Aq_t, 11, 0.75f, Ap_t, 11);
		/* Update the LSP memories */
		System.arraycopy(lsp_new, 0, lsp_old, 0, 10);
		System.arraycopy(lsp_new_q, 0, lsp_old_q, 0, 10);
		/*
		 * LPC residual of the whole speech frame
		 */
		residu(Aq_t, 0, speech, speech_offset, exc, exc_offset); /* LPC residual */
		residu(Aq_t, 11, speech, speech_offset + 40, exc, exc_offset + 40);
		/*
		 * Weighted speech: residual filtered by 1/(A(z/GAMMA1) * (1 - 0.7 z^-1))
		 */
		Ap = Ap_t;
		Ap_offset = 0;
		Ap1[0] = 1.0f;
		for (i = 1; i <= 10; i++)
			Ap1[i] = Ap[i] - 0.7f * Ap[i - 1];
		syn_filt(Ap1, 0, exc, exc_offset, wsp, wsp_offset, 40, mem_w, 0, true);
		for (i = 1, j = 12; i <= 10; i++)
			Ap1[i] = Ap[j++] - 0.7f * Ap[j - 2];
		syn_filt(Ap1, 0, exc, exc_offset + 40, wsp, wsp_offset + 40, 40, mem_w, 0, true);
		/*
		 * Find the open-loop pitch lag for whole speech frame
		 */
		int T_op = pitch.pitch_ol(wsp, wsp_offset);/* Open-loop pitch */
		
		pitchLag[0] = T_op - 3;
		if (pitchLag[0] < 20) {
			pitchLag[0] = 20;
		}
		pitchLag[1] = pitchLag[0] + 6;
		if (pitchLag[1] > 143) {
			pitchLag[1] = 143;
			pitchLag[0] = pitchLag[1] - 6;
		}
		Ap_offset = 0;
		for (int i_subfr = 0; i_subfr < 80; i_subfr += 40) { /* Closed-loop pitch search */
			h1[0] = 1.0f; /* impulse response of weighted synthesis filter */
			for (i = 1; i < 40; h1[i++] = 0.0f)
				;
			syn_filt(Ap, Ap_offset, h1, 0, h1, 0, 40, h1, 1, false);
			/* Target vector for pitch search */
			syn_filt(Ap, Ap_offset, exc, exc_offset + i_subfr, xn, 0, 40, mem_w0, 0, false);
			/* Closed-loop fractional pitch search */
			int t0 = pitch.pitch_fr3(exc, i_subfr + exc_offset, xn, h1, i_subfr, pitchLag);
			int index = pitch.enc_lag3(t0, pitchLag, i_subfr);
			ana[ana_offset++] = index;
			if (i_subfr == 0) {
				/* parity bit of the first pitch index */
				ana[ana_offset++] = ((index >> 7) ^ (index >> 6) ^ (index >> 5) ^ (index >> 4)
						^ (index >> 3) ^ (index >> 2) ^ 1) & 0x01;
			}
			syn_filt(Ap, Ap_offset, exc, exc_offset + i_subfr, y1, 0, 40, mem_zero, 0, false); /* Filtered adaptive excitation */
			float gain_pit = pitch.g_pitch(xn, y1, g_coeff); // Find pitch gain: out in gain_pit
			int tamingVal = taming.test_err(t0, pitchLag[2]);
			if (tamingVal == 1 && gain_pit > 0.95f) {
				gain_pit = 0.95f;
			}
			for (i = 0; i < 40; i++) /* target vector for codebook search */
				xn2[i] = xn[i] - y1[i] * gain_pit;
			index = acelpCo.ACELP_codebook(xn2, h1, t0, sharp, code, y2, pulseIndex);
			
			ana[ana_offset++] = index;
			ana[ana_offset++] = pulseIndex[0]; /* Signs index */
			acelpCo.corr_xy2(xn, y1, y2, g_coeff); /* Gain coefficients */
			quaGainResult[0] = gain_pit;
			quaGainResult[1] = gain_code;
			
			// quantized gains
			ana[ana_offset++] = quaGain.qua_gain(code, g_coeff, quaGainResult, tamingVal);
			gain_pit = quaGainResult[0];
			gain_code = quaGainResult[1];
			sharp = gain_pit;
			if (sharp > 0.7945f) {
				sharp = 0.7945f;
			}
			if (sharp < 0.2f) {
				sharp = 0.2f;
			}
			for (i = 0; i < 40; i++) { /* find the total excitation */
				exc[i + i_subfr + exc_offset] =  gain_pit * exc[i + i_subfr + exc_offset]+ gain_code * code[i];
			}
			taming.update_exc_err(gain_pit, t0);
			// update the memory of the weighting filter
			for (i = 30, j = 0; i < 40; i++) {
				mem_w0[j++] = xn[i] - gain_pit * y1[i] - gain_code * y2[i];
			}
			Ap_offset += 11;
		} // to next subframe
		
		System.arraycopy(old_speech, 80, old_speech, 0, 160);
		System.arraycopy(old_wsp, 80, old_wsp, 0, 143);
		System.arraycopy(old_exc, 80, old_exc, 0, 154);
		return;
	}

	void pred_lt_3(int exc_offset, int t0, int frac) {
		int i, j, k;
		float s;
		int x = exc_offset - t0;

		frac = -frac;
		if (frac < 0) {
			frac += 3;
			x--;
		}
		for (j = 0; j < 40; j++) {
			int x1 = x++;
			int x2 = x;
			int c1 = frac;
			int c2 = 3 - frac;
			s = 0.0f;
			i = 0;
			k = 0;
			while (i < 10) {
				s += (exc[x1 - i] * TabLd8a.inter_3l[c1 + k])
						+ (exc[x2 + i] * TabLd8a.inter_3l[c2 + k]);
				i++;
				k += 3;
			}
			exc[exc_offset + j] = s;
		}
		return;
	}

	void syn_filt(float[] a, int a_offset, float[] x, int x_offset, float[] y, int y_offset, int l,
			float[] mem, int mem_offset, boolean update) {
		int i, j, yy;
		float s;
		int py, pa;
		float[] yy_b = new float[50];
		System.arraycopy(mem, mem_offset, yy_b, 0, 10);
		yy = 10;
		for (i = 0; i < l; i++) {
			s = x[x_offset++];
			py = yy;
			pa = a_offset;
			for (j = 0; j < 10; j++) {
				s -= a[++pa] * yy_b[--py];
			}
			yy_b[yy++] = s;
			y[y_offset++] = s;
		}
		if (update)
			System.arraycopy(yy_b, (yy - 10), mem, mem_offset, 10);
		return;
	}

	void lsp_az(float[] lsp, float a[], int a_offset) {
		float b;
		int i, j;
		f1[0] = 1.0f;
		f1[1] = -2.0f * lsp[0];
		for (i = 2; i <= 5; i++) {
			b = -2.0f * lsp[(i + i) - 2]; // 2 * i - 2
			f1[i] = b * f1[i - 1] + 2.0f * f1[i - 2];
			for (j = i - 1; j > 1; j--)
				f1[j] += b * f1[j - 1] + f1[j - 2];
			f1[1] += b;
		}
		f2[0] = 1.0f;
		f2[1] = -2.0f * lsp[1];
		for (i = 2; i <= 5; i++) {
			b = -2.0f * lsp[1 + (i + i) - 2];
			f2[i] = b * f2[i - 1] + 2.0f * f2[i - 2];
			for (j = i - 1; j > 1; j--)
				f2[j] += b * f2[j - 1] + f2[j - 2];
			f2[1] += b;
		}
		for (i = 5; i > 0; i--) {
			f1[i] += f1[i - 1];
			f2[i] -= f2[i - 1];
		}
		a[a_offset] = 1.0f;
		i = 1 + a_offset;
		j = 10 + a_offset;
		int k = 1;
		while (i <= 5 + a_offset) {
			a[i] = 0.5f * (f1[k] + f2[k]);
			a[j] = 0.5f * (f1[k] - f2[k]);
			i++;
			j--;
			k++;
		}
		return;
	}

	void residu(float a[], int a_offset, float x[], int x_offset, float y[], int y_offset) {
		int i, j;
		float s;
		for (i = 0; i < 40; i++) {
			s = x[x_offset + i];
			for (j = 1; j <= 10; j++) {
				s += a[a_offset + j] * x[x_offset + i - j];
			}
			y[y_offset + i] = s;
		}
		return;
	}

	void weight_az(float[] a, int a_offset, float gamma, float[] ap, int ap_offset) {
		int i;
		float fac;
		ap[ap_offset] = a[a_offset];
		fac = gamma;
		for (i = 1; i < 10; i++) {
			ap[ap_offset + i] = fac * a[a_offset + i];
			fac *= gamma;
		}
		ap[ap_offset + 10] = fac * a[a_offset + 10];
		return;
	}

	float autocorr_lag_window_levinson() {
		int i, j, L_WINDOW = 240;
		boolean flag = false; /* set once an unstable filter was found */
		float sum0, sum, y2, s, t0;
		/*
		 * Windowing of signal
		 */
		sum0 = 0.0f;
		for (i = 0; i < L_WINDOW; i++) {
			y[i] = p_window[i] * TabLd8a.hamwindow[i];
			sum0 += y[i] * y[i];
		}
		/*
		 * Autocorrelation at lag 1
		 */
		sum = 0.0f;
		for (j = 0; j < L_WINDOW - 1; j++) {
			sum += y[j] * y[j + 1];
		}
		r[1] = sum * TabLd8a.lwindow[1];
		if (sum0 < 1.0f) {
			r[0] = 1.0f;
			rc[0] = -r[1] / r[0];
		} else {
			r[0] = sum0 * TabLd8a.lwindow[0];
			rc[0] = -r[1] / r[0];
		}

		Ap_t[0] = 1.0f;
		Ap_t[1] = rc[0];
		s = r[0] + r[1] * rc[0];
		L_WINDOW -= 2;
		for (i = 2; i <= 10; i++) {
			/*
			 * Compute lag windowing
			 */
			y2 = 0.0f;
			sum = 0.0f;
			for (j = 0; j < L_WINDOW; j++) {
				sum += y[j] * y[j + i];
			}
			r[i] = sum * TabLd8a.lwindow[i];
			L_WINDOW--;
			if (!flag) {
				/*
				 * Compute reflection coefficient
				 */
				for (j = 0; j < i; j++) {
					y2 += r[(i - j)] * Ap_t[j];
				}
				if (s != 0.0f) {
					rc[i - 1] = -y2 / s;
				} else
					rc[i - 1] = 1.0f;
				if (rc[i - 1] > 0.999451f || rc[i - 1] < -0.999451f) {
					System.arraycopy(old_A, 0, Ap_t, 0, 11);
					rc[0] = old_rc[0];
					rc[1] = old_rc[1];
					s = 0.001f;
					flag = true;
					continue;
				}
				/*
				 * Compute new LPC coeff. and prediction err.
				 */
				for (j = 1; j <= (i >> 1); j++) {
					t0 = Ap_t[j] + rc[i - 1] * Ap_t[i - j];
					Ap_t[i - j] += rc[i - 1] * Ap_t[j];
					Ap_t[j] = t0;
				}
				Ap_t[i] = rc[i - 1];
				s += rc[i - 1] * y2;
				if (s <= 0)
					s = 0.001f;
			}
		}
		System.arraycopy(Ap_t, 0, old_A, 0, 11);
		old_rc[0] = rc[0];
		old_rc[1] = rc[1];
		return s;
	}

	void az_lsp() {
		int i, j, nf, ip;
		float xlow, ylow, xhigh, yhigh, xmid, ymid, xint, ai, aj;
		float coef[];
		/*
		 * Find the sum and diff. polynomials F1(z) and F2(z):
		 * F1(z) <--- F1(z)/(1+z**-1), F2(z) <--- F2(z)/(1-z**-1)
		 */
		f1[0] = 1.0f;
		f2[0] = 1.0f;
		i = 1;
		j = 10;
		while (i <= 5) {
			ai = Ap_t[i];
			aj = Ap_t[j];
			f1[i] = ai + aj - f1[i - 1];
			f2[i] = ai - aj + f2[i - 1];
			i++;
			j--;
		}
		nf = 0;
		ip = 0;
		coef = f1;

		xlow = TabLd8a.grid[0];
		ylow = chebyshev(xlow, coef);
		j = 0;
		while ((nf < 10) && (j < 50)) {
			j++;
			xhigh = xlow;
			yhigh = ylow;
			xlow = TabLd8a.grid[j];
			ylow = chebyshev(xlow, coef);
			if (ylow * yhigh <= 0.0f) {
				/* Divide 2 times the interval */
				j--;
				for (i = 0; i < 2; i++) {
					xmid = 0.5f * (xlow + xhigh);
					ymid = chebyshev(xmid, coef);
					if ((ylow * ymid) <= 0.0f) {
						yhigh = ymid;
						xhigh = xmid;
					} else {
						ylow = ymid;
						xlow = xmid;
					}
				}
				/*
				 * Find the root by linear interpolation
				 */
				xint = xlow - ylow * (xhigh - xlow) / (yhigh - ylow);

				lsp_new[nf] = xint;
				nf++;

				/* Switch to the other polynomial */
				ip = 1 - ip;
				coef = ((ip != 0) ? f2 : f1);
				/*
				 * Start a new search at the last root
				 */
				xlow = xint;
				ylow = chebyshev(xlow, coef);
			}

		}

		/* Keep the previous LSPs if not all roots were found */
		if (nf < 10) {
			System.arraycopy(lsp_old, 0, lsp_new, 0, 10);
		}
		return;
	}

	float chebyshev(float x, float[] f_val) {
		int i;
		float b0, b1, b2;
		b2 = 1.0f;
		b1 = (2.0f * x) + f_val[1];
		for (i = 2; i < 5; i++) {
			b0 = (2.0f * x * b1) - b2 + f_val[i];
			b2 = b1;
			b1 = b0;
		}
		return (x * b1) - b2 + (0.5f * f_val[5]);
	}

}
