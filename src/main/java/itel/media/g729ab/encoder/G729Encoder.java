/*
 * Turns 16-bit little-endian PCM into packed frames, 80 samples (160 input bytes) per G729Encode
 * call, through one CodLd8a whose speech, filter and excitation history carries from call to call.
 * G729EncoderInit clears that history and sets the codebook parameters and DTX; the constructor
 * calls it with 5, 8 and DTX off. Each call high-pass filters the new samples, encodes them into
 * prm, then packs prm into outputBuffer by the frame type in prm[0].
 */
package itel.media.g729ab.encoder;

public class G729Encoder {
	public int[] prm = new int[12]; /* Transmitted parameters */
	CodLd8a codLd8a = new CodLd8a();
	public G729Encoder() {
		G729EncoderInit(5, 8, false);
	}
	static G729Encoder g729Encoder;
	public void G729EncoderInit(int step, int pos, boolean G729AB_Enable) {
		codLd8a.init_pre_process();
		codLd8a.init_coder_ld8a(step, pos, G729AB_Enable);
	}
	public void G729EncoderDestroy() {
		prm = null;
		codLd8a = null;
	}
	public int G729Encode(byte[] inputBuffer, byte[] outputBuffer, int inputOffset, int outputOffset) {
		int frameSize = 0;
		/*-----------------------------------------------------------------*
		 *           Read speech data frame.                               *
		 *-----------------------------------------------------------------*/

		for (int i = codLd8a.new_speech_offset, j = inputOffset, end = i + 80; i < end; i++) {
			// inputBuffer[j] is the low byte, masked to stay unsigned; inputBuffer[j + 1] is the
			// sign-carrying high byte.
			codLd8a.new_speech[i] = (((inputBuffer[j + 1]) << 8) | (inputBuffer[j] & 0xff));
			j += 2;
		}
		/*-----------------------------------------------------------------*
		 *           Encoding of one frame.                                *
		 *-----------------------------------------------------------------*/
		codLd8a.pre_process();
		codLd8a.coder_ld8a(prm);
		// coder_ld8a writes 3 for every speech frame, so with DTX off every call yields 10 bytes.
		switch (prm[0])
		{
			case 0 : 
				frameSize = 0;
			break; 
			case 1 : 
				frameSize = 2;
				outputBuffer[outputOffset] = (byte) (((prm[1] & 1)<<7) | ((prm[2] & 0x1F)<<2) | ((prm[3]>>2) & 0x3));
				outputBuffer[outputOffset+1] = (byte) ((prm[3]<<6) | ((prm[4] & 0x1F)<<1));
			break;
			case 3:
				frameSize = 10;
				// Each (byte) cast keeps the low 8 bits, so fields wider than a byte spill over
				// into the next output byte.
				outputBuffer[outputOffset] = (byte) prm[1];
				outputBuffer[outputOffset+1] = (byte) (prm[2]>>2 );
				outputBuffer[outputOffset+2] = (byte) ((prm[2]<<6) | ((prm[3]>>2)& 0x3F ));
				outputBuffer[outputOffset+3] = (byte) ((prm[3]<<6) | ((prm[4] & 0x1)<<5)|((prm[5]>>8) & 0x1F));				   
				outputBuffer[outputOffset+4] = (byte) prm[5];				   
				outputBuffer[outputOffset+5] = (byte) ((prm[6]<<4) | ((prm[7]>>3) & 0xF));
				outputBuffer[outputOffset+6] = (byte) ((prm[7]<<5) | (prm[8] & 0x1F));
				outputBuffer[outputOffset+7] = (byte) ((prm[9]>>5) | ((prm[9]>>5) & 0x7));
				outputBuffer[outputOffset+8] = (byte) ((prm[9]<<3)| ((prm[10]>>1) & 0x7));
				outputBuffer[outputOffset+9] = (byte) ((prm[10]<<7)| (prm[11] & 0x7F));
		break;
		default : System.out.println("Invalid Frame Type");
		break;
		} 
		return frameSize;
	}
}
