/*
 * Lazily created singleton that keeps one GSM decoder per thread index in a 600-slot array.
 * InitializeDecoder must run for an index before Decode can use that index.
 */
package org.alvotec;

import itel.media.gsm.decoder.GSMDecoder;

import org.apache.log4j.Logger;

public class GSM {

static  public volatile GSM codecGSM=null;
	
	public static Logger logger = Logger.getLogger(GSM.class.getName());
	
	GSMDecoder[] gsmDecoder = new GSMDecoder[600];
	
	protected GSM()
	{
		//Exists only to defeat instantiation
	}
	
	public static GSM getInstance()
	{  // Lazy creation upon first use
		if(codecGSM == null) 
		{
			createGSM();
		}
		return(codecGSM);
	}
	
	private static synchronized void createGSM()
	{
		if(codecGSM == null) 
		{
			codecGSM = new GSM();
		}
	}
	
	public void InitializeEncoder(int threadIndex)
	{
	
	}

	
	
	public void InitializeDecoder(int threadIndex)
	{
		gsmDecoder[threadIndex] = new GSMDecoder();
	}

	
	
	public void Encode	(int threadIndex, short[] pcmIn, int inDataLen, byte[] vocoderData, int vocoderDataLen)
	{
		
	}

	
	
	public void Decode	(int threadIndex, byte[] vocoderData, int vocoderDataLen, byte[] pcmOut, int outDataLen)
	{
		
		// Input is read from index 0 of vocoderData and output is written from index 0 of pcmOut,
		// so any offset must be handled by the caller.
		gsmDecoder[threadIndex].decodeGSM(vocoderData, 0, pcmOut, 0);
		
	}
	
}
