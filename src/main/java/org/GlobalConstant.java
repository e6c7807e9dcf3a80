/*
 * Holds shared integer codes: one audio format identifier per codec, and the operating system type
 * codes.
 */
package org;

public class GlobalConstant {

	public final static int AUDIO_FORMAT_PCM = 1;
	public final static int AUDIO_FORMAT_ULAW = 0;
	public final static int AUDIO_FORMAT_ALAW = 8;
	public final static int AUDIO_FORMAT_GSM= 3;
	public final static int AUDIO_FORMAT_AMR = 96;
	public final static int AUDIO_FORMAT_G729 = 18;
	public final static int AUDIO_FORMAT_G723_1 = 4;
	public final static int AUDIO_FORMAT_DTMF = 101;		
	public final static int AUDIO_FORMAT_OPUS = 120;
	
	/**
	 * The OS type values overlap the audio format values (0 and 1), so the two sets must not be
	 * mixed.
	 */
	public final static int OS_TYPE_WINDOWS = 0;
	public final static int OS_TYPE_LINUX = 1;
	
}
