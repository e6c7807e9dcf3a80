/*
 * Lazily created singleton that keeps one G729 encoder and decoder per thread index. A caller must
 * initialize the decoder slot for its index before calling Decode. Decode treats input as 10-byte
 * frames followed by 2-byte SID frames, writes each frame's output 160 bytes apart, and returns
 * the total output length.
 */
package org.alvotec;

import itel.media.g729ab.decoder.G729Decoder;
import itel.media.g729ab.encoder.G729Encoder;

import org.apache.log4j.Logger;

public class G729 {
	
	static  public volatile G729 codecG729=null;
	
	public static Logger logger = Logger.getLogger(G729.class.getName());
	
	/**
	 * Valid indexes are 0 to 599. A slot stays null until its Initialize call, so using an
	 * uninitialized index throws NullPointerException.
	 */
	G729Encoder[] g729Encoder = new G729Encoder[600];
	G729Decoder[] g729Decoder = new G729Decoder[600];
	
	protected G729()
	{ 
	    //Exists only to defeat instantiation
	}
	
	public static G729 getInstance()
	{  // Lazy creation upon first use
		if(codecG729 == null) 
		{
			createG729();
		}
		return(codecG729);
	}
		
	private static synchronized void createG729()
	{
		if(codecG729 == null) 
		{
			codecG729 = new G729();
		}
	}
	
	public void InitializeEncoder(int threadIndex)
	{
		g729Encoder[threadIndex] = new G729Encoder();
	
	}
   
	public void InitializeDecoder(int threadIndex)
	{
		g729Decoder[threadIndex] = new G729Decoder();
	}
   
   
	//TODO not implemented yet
	public void Encode	(int threadIndex, short[] pcmIn, int inDataLen, byte[] vocoderData, int vocoderDataLen)
	{
		
	}
   
	public int Decode(int threadIndex, byte []g729Data, int g729DataLen , byte []pcmData  , int pcmDataLen)
    {   
		// size in bytes of a SID frame
		int sidFrame = 2;
		
		// Frame count example: a 34-byte input gives 3 full frames plus (34-30)/2 = 2 SID frames,
		// so 5 frames and a return value of 800.
		pcmDataLen = g729Data.length / 10;
		boolean sidFrameExists = false;
		
		if  ((pcmDataLen * 10) < g729Data.length)
		{
			pcmDataLen += (g729Data.length - pcmDataLen * 10) / sidFrame;
			sidFrameExists = true;
		}
        	
		pcmDataLen = pcmDataLen * 160;
		
		int count = 0;
		
		// count ends at the number of full frames, so the SID loop resumes at input offset
		// count*10 and output offset count*160.
		for (int i = 0; i < (g729DataLen / 10); i++, count++)
			g729Decoder[threadIndex].G729AB_Decode(g729Data, count * 10, pcmData, (count * 160), 10, 0);
		
			
		
		if (sidFrameExists)
			for(int i = 0; i < ((g729Data.length - count * 10) / sidFrame); i++)
				g729Decoder[threadIndex].G729AB_Decode(g729Data, count * 10 + (i * sidFrame), pcmData, (count * 160) + (i * 160), sidFrame, 0);
		
		
		return pcmDataLen;
    }

}
