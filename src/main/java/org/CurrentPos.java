/*
 * Keeps one shared cyclic position counter, created lazily as a single instance through a checked
 * volatile field and a synchronized factory.
 */
package org;

public class CurrentPos 
{
	public int head = 0;
	public static final int SIZE  = 500;
	
	protected CurrentPos ()
	{		
		
	}
		
	public static CurrentPos getInstance()
	{
		if ( currentPos == null ) CurrentPos.makeCurrentPos();
		return currentPos;
	}
	
	synchronized private static void makeCurrentPos()
	{
		if ( currentPos == null ) currentPos = new CurrentPos();
	}
	
	/**
	 * Advances and then returns, so starting from head 0 callers get 1, 2, ..., 499, 0, 1.
	 */
	public synchronized int getPos()
	{
		head = ( head + 1 ) % SIZE;
		return head;
	}
	
	public static void main ( String [] args )
	{
		System.err.println ( CurrentPos.getInstance().getPos() );
		System.err.println ( CurrentPos.getInstance().getPos() );
		System.err.println ( CurrentPos.getInstance().getPos() );
		System.err.println ( CurrentPos.getInstance().getPos() );
		
	}

	// Declared as Singleton
	public static volatile CurrentPos currentPos = null;
}
