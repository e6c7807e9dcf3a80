/*
 * Declares native encoder and decoder entry points keyed by a thread index. They are reached
 * through a lazily created singleton.
 */
package org.alvotec;

import org.apache.log4j.Logger;

	public class G723	 {

		static  public volatile G723 codecG723=null;
		
		public static  Logger	logger=Logger.getLogger("CodecG723");
				
		public static String libraryName = null;
		
	    //Declare Native Functions
		native public void InitializeEncoder (int threadIndex);
		native public void InitializeDecoder (int threadIndex);
		native public void Encode	(int threadIndex, short[] pcmIn, int inDataLen, byte[] vocoderData, int vocoderDataLen);
		native public void Decode	(int threadIndex, byte[] vocoderData, int vocoderDataLen, short[] pcmOut, int outDataLen);
	
		protected G723()
		{
		
		}
		
		// Lazy creation of the singleton upon first use
		public static G723 getInstance()
		{  
			// The unlocked null check skips the lock once the instance exists. Because codecG723
			// is volatile, the instance set in createG723 is visible to other threads.
			if(codecG723==null)
			{
				createG723();
			}
				return(codecG723);
		}
			
		private static synchronized void createG723()
		{
			// The check is repeated under the class lock, so two threads that both saw null still
			// create only one instance.
			if(codecG723!=null)
				return;
			
			codecG723=new G723();
		}
	
	
}
