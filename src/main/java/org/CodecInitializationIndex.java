package org;

import java.util.HashMap;

public class CodecInitializationIndex 
{
	public static final int 	SIZE     = 500;
	public 	   HashMap    indexMap =  new HashMap();
	
	protected CodecInitializationIndex ()
	{		
		indexMap.put( new Integer( 1 ), new Integer( 0 ) ); // for L16/PCM
		indexMap.put( new Integer( 0 ), new Integer( 0 ) ); // for MU-LAW
		indexMap.put( new Integer( 8 ), new Integer( 0 ) ); // for A-LAW
		indexMap.put( new Integer( 3 ), new Integer( 0 ) ); // for GSM
		indexMap.put( new Integer( 96 ), new Integer( 0 ) ); // for AMR
		
		indexMap.put( new Integer( 18 ), new Integer( 0 ) ); // for G729
		indexMap.put( new Integer( 4 ), new Integer( 0 ) ); // for G723_1
		indexMap.put( new Integer( 120 ), new Integer( 0 ) ); // for opus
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
	
	public synchronized int getIndex( int mediaType )
	{
		Integer index = ( Integer ) indexMap.get( new Integer ( mediaType ) );
		index = (new Integer ( ( index.intValue() + 1 ) % SIZE ));
		this.indexMap.put ( new Integer ( mediaType ), index );
		return index.intValue();
	}
	
	public static void main ( String [] args )
	{
		for ( int i = 0 ; i < 600 ; i ++ ) {
		System.err.println();
		System.err.println ( "PCM Index    : " + CodecInitializationIndex.getInstance().getIndex( 1 ) );
		System.err.println ( "ULAW Index   : " + CodecInitializationIndex.getInstance().getIndex( 0 ) );
		System.err.println ( "ALAW Index   : " + CodecInitializationIndex.getInstance().getIndex( 8 ) );
		System.err.println ( "GSM Index    : " + CodecInitializationIndex.getInstance().getIndex( 3 ) );
		System.err.println ( "AMR Index    : " + CodecInitializationIndex.getInstance().getIndex( 96 ) );
		System.err.println ( "G723_1 Index : " + CodecInitializationIndex.getInstance().getIndex( 4 ) );
		System.err.println ( "G729A Index  : " + CodecInitializationIndex.getInstance().getIndex( 18 ) );
		} 
	}

	// Declared as Singleton
	public static volatile CodecInitializationIndex codecInitializationIndex = null;
}
