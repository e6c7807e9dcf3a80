package itel.media.amr.encoder;

import java.util.Arrays;

/**
 * Stand-in for the AMR-NB encoder core: no analysis, no search and no trained codebook. cod_amr
 * writes parameters 0 in the requested mode; with DTX on, a frame whose energy stays under a
 * threshold is reported as no speech (MRDTX). The encoder's output is therefore not standard AMR
 * speech.
 */
class CodAMR {
    static final long ENERGY_THRESHOLD = (long) AMRConstants.L_FRAME * 100 * 100;

    int mode;
    // set to -1 by the caller to force speech; cod_amr leaves the mode it used here
    int used_mode;
    short[] new_speech = new short[AMRConstants.L_TOTAL];
    int new_speech_offset = AMRConstants.L_TOTAL - AMRConstants.L_FRAME;
    int sid_update_counter;
    int prev_ft;
    int sid_handover_debt;
    boolean dtx_Enable;
    boolean VAD2_Enable;

    void Pre_Process_reset() {
    }

    void Pre_Process() {
    }

    void Cod_AMR_reset(boolean dtx, boolean VAD2) {
        dtx_Enable = dtx;
        VAD2_Enable = VAD2;
    }

    void Sid_Sync_reset() {
        sid_update_counter = 3;
        sid_handover_debt = 0;
        prev_ft = AMRConstants.TX_SPEECH_GOOD;
    }

    void cod_amr(short[] prm) {
        long energy = 0;
        for (int i = new_speech_offset; i < new_speech_offset + AMRConstants.L_FRAME; i++) {
            energy += new_speech[i] * new_speech[i];
        }
        boolean speech = !dtx_Enable || used_mode == -1 || energy > ENERGY_THRESHOLD;
        used_mode = speech ? mode : AMRConstants.MRDTX;
        Arrays.fill(prm, (short) 0);
    }
}
