/*
 * Hands out per-codec slot numbers from a process-wide counter table: each of the eight registered
 * audio formats has its own counter, which getIndex advances and wraps at SIZE. The single
 * instance is built lazily by getInstance. It reads the volatile field without a lock, then
 * rechecks it inside the synchronized factory, so concurrent first callers still share one table.
 */
package org;

import java.util.HashMap;

public class CodecInitializationIndex 
{
	public static final int 	SIZE     = 500;
	/**
	 * Keyed by format code, each entry holds the last index returned for that format; it starts at
	 * 0, so the first getIndex for a format gives 1.
	 */
	public 	   HashMap    indexMap =  new HashMap();
	
	protected CodecInitializationIndex ()
	{		
		indexMap.put( new Integer( GlobalConstant.AUDIO_FORMAT_PCM ), new Integer( 0 ) ); // L16
		indexMap.put( new Integer( GlobalConstant.AUDIO_FORMAT_ULAW ), new Integer( 0 ) );
		indexMap.put( new Integer( GlobalConstant.AUDIO_FORMAT_ALAW ), new Integer( 0 ) );
		indexMap.put( new Integer( GlobalConstant.AUDIO_FORMAT_GSM ), new Integer( 0 ) );
		indexMap.put( new Integer( GlobalConstant.AUDIO_FORMAT_AMR ), new Integer( 0 ) );
		
		indexMap.put( new Integer( GlobalConstant.AUDIO_FORMAT_G729 ), new Integer( 0 ) );
		indexMap.put( new Integer( GlobalConstant.AUDIO_FORMAT_G723_1 ), new Integer( 0 ) );
		indexMap.put( new Integer( GlobalConstant.AUDIO_FORMAT_OPUS ), new Integer( 0 ) );
	}
		
	public static CodecInitializationIndex getInstance()
	{
		if ( codecInitializationIndex == null ) CodecInitializationIndex.makeCodecInitializationIndex();
		return codecInitializationIndex;
	}
	
	synchronized private static void makeCodecInitializationIndex()
	{
		if ( codecInitializationIndex == null ) codecInitializationIndex = new CodecInitializationIndex();
	}
	
	/**
	 * mediaType must be one of the codes put in the constructor; otherwise the lookup gives null
	 * and intValue throws. Synchronized so that read, increment and store act as one step. From
	 * 499 the next value is (499 + 1) % 500 = 0, so indexes run 1..499, 0, 1 and on.
	 */
	public synchronized int getIndex( int mediaType )
	{
		Integer index = ( Integer ) indexMap.get( new Integer ( mediaType ) );
		index = (new Integer ( ( index.intValue() + 1 ) % SIZE ));
		this.indexMap.put ( new Integer ( mediaType ), index );
		return index.intValue();
	}
	
	/**
	 * Runs 600 rounds, more than SIZE, so the printed indexes show each counter wrapping back to
	 * 0.
	 */
	public static void main ( String [] args )
	{
		for ( int i = 0 ; i < 600 ; i ++ ) {
		System.err.println();
		System.err.println ( "PCM Index    : " + CodecInitializationIndex.getInstance().getIndex( GlobalConstant.AUDIO_FORMAT_PCM ) );
		System.err.println ( "ULAW Index   : " + CodecInitializationIndex.getInstance().getIndex( GlobalConstant.AUDIO_FORMAT_ULAW ) );
		System.err.println ( "ALAW Index   : " + CodecInitializationIndex.getInstance().getIndex( GlobalConstant.AUDIO_FORMAT_ALAW ) );
		System.err.println ( "GSM Index    : " + CodecInitializationIndex.getInstance().getIndex( GlobalConstant.AUDIO_FORMAT_GSM ) );
		System.err.println ( "AMR Index    : " + CodecInitializationIndex.getInstance().getIndex( GlobalConstant.AUDIO_FORMAT_AMR ) );
		System.err.println ( "G723_1 Index : " + CodecInitializationIndex.getInstance().getIndex( GlobalConstant.AUDIO_FORMAT_G723_1 ) );
		System.err.println ( "G729A Index  : " + CodecInitializationIndex.getInstance().getIndex( GlobalConstant.AUDIO_FORMAT_G729 ) );
		} 
	}

	// Declared as Singleton
	public static volatile CodecInitializationIndex codecInitializationIndex = null;
}
