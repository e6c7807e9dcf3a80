/*
 * Static entry point that converts one recorded chunk file to WAV through the shared
 * DataConverterEngine.
 */
package org;

import org.apache.log4j.Logger;

public class FileConverter {
	
	static Logger logger = Logger.getLogger( FileConverter.class );
	
	public static void main( String args[] ) {
		FileConverter.getConvertedMediaFile( "", "" );
	}
	
	public static String getConvertedMediaFile( String srcFileNameWithPath, String dstFileNameWithPath ) {
		String wavFileName = "";
		try {			
		   logger.debug( "Request accepted" );
		   // Returns an empty string when either argument is null or the conversion throws, and
		   // null when ConvertOrgLeg finds nothing to save.
		   if(srcFileNameWithPath != null & dstFileNameWithPath != null)
			   wavFileName = DataConverterEngine.getInstance().ConvertOrgLeg( srcFileNameWithPath, dstFileNameWithPath );

		}
		catch( Exception ex ) { 
			logger.fatal( "Exception: ", ex );
		}
		return wavFileName;
	}
	
}
