/*
 * Loads key=value settings from a text file into fields: media path, download directory and the
 * allowed-IP set. It reloads them when they are read after the refresh interval has passed. The
 * single instance is made lazily through a volatile field, checked outside and again inside a
 * synchronized factory, and its constructor forces the first load. The getters and checkIp are
 * synchronized and call checkForReload first, so a read never overlaps a reload done through them.
 */
package org;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ConfigurationRepository
{
	/**
	 * In milliseconds: 6,000,000 ms is 100 minutes between automatic reloads.
	 */
	static private long REFRESH_INTERVAL 		= 6000000;
	
	static Logger logger = Logger.getLogger( "ConfigurationRepository" );
	
	private static volatile ConfigurationRepository configurationRepository = null;
	
	public static String fileName = "Configuration.txt";
	
	public long loadingTime;	
	
	public String webDirectory    = null;
	public String downloadDirectory   = null;
	public String mediaPath    = null;
	/**
	 * Each allowed IP maps to itself, so being a key is the membership test; the map is cleared at
	 * the start of each parse.
	 */
	public HashMap<String, String> ipMap = new HashMap<String, String>();
	
	public int osType = 0;
	
	private ConfigurationRepository()
	{
		this.forceReload();
	}
	
	public static ConfigurationRepository getInstance()
	{
		if( configurationRepository == null ) ConfigurationRepository.createConfigurationRepository();
		return configurationRepository;
	}
	
	synchronized private static void createConfigurationRepository()
	{
		if( configurationRepository == null ) configurationRepository = new ConfigurationRepository();
	}
	
	/**
	 * Opens fileName relative to the working directory first. Only if that fails does it set
	 * osType and both directories under the catalina.home property and retry from webDirectory, so
	 * when the first open succeeds those fields keep their earlier values.
	 */
	private void reload()
	{
		FileReader file = null;
		try
		{
			file = new FileReader( ConfigurationRepository.fileName );
		}
		catch( Exception exp )
		{	
			if( file == null )
				try
				{	
					// get OS name
					logger.debug( "OS : " + System.getProperty( "os.name" ) );
		        	if( System.getProperty( "os.name" ).startsWith( "Windows" ) )
					{	
		        		this.osType = GlobalConstant.OS_TYPE_WINDOWS;
		        		this.webDirectory = System.getProperty( "catalina.home" ) + "\\webapps\\download\\WEB-INF\\";
		        		this.downloadDirectory = System.getProperty( "catalina.home" )+ "\\webapps\\download\\files\\";
		        		file = new FileReader( this.webDirectory+ConfigurationRepository.fileName );
		        		logger.debug( "Web Dir : " + this.webDirectory );
		        		logger.debug( "Download Dir : " + this.downloadDirectory );
					}
		        	else
		        	{
		        		this.osType = GlobalConstant.OS_TYPE_LINUX;
		        		this.webDirectory = System.getProperty( "catalina.home" ) + "/webapps/download/WEB-INF/";
		        		this.downloadDirectory = System.getProperty( "catalina.home" )+ "/webapps/download/files/";
		        		file = new FileReader( this.webDirectory+ConfigurationRepository.fileName );
		        		logger.debug( "Web Dir : " + this.webDirectory );
		        		logger.debug( "Download Dir : " + this.downloadDirectory );
		        	}
				}
				catch( Exception e )
				{
					logger.fatal( e );
				}
		}
		try
		{
			String delims     = "=";
			BufferedReader br = new BufferedReader( file );
			this.ipMap.clear();
			
			String line;
			String [] tokens;
			
			while( (line = br.readLine()) != null )
			{												
				// Splitting on '=' means a value that contains '=' keeps only the text before it.
				// Lines without a value are skipped, and keys must match exactly as spelled, so a
				// line MediaLocaltion=/media/ sets mediaPath.
				tokens = line.split( delims );
				if( tokens.length < 2 ) continue;
				
				if( tokens[0].equals( "MediaLocaltion" ) )
				{
					this.mediaPath = tokens[ 1 ];
				}
				else if( tokens[0].equals( "DownloadLocaltion" ) )
				{
					// This runs after the fallback assignment above, so a DownloadLocaltion entry
					// in the file overrides the derived directory.
					this.downloadDirectory = tokens[ 1 ];
				}
				else if( tokens[0].equals( "AllowedIP" ) )
				{
					// A value such as a;b;c adds three keys; a repeated entry is stored once.
					String [] allowedIPs = tokens[ 1 ].split( ";" );
					for( int i = 0; i < allowedIPs.length; ++i )
					{
						if( this.ipMap.get( allowedIPs[i] ) == null )
							this.ipMap.put( allowedIPs[i], allowedIPs[i] );
					}
				}
			}
			br.close();
			logger.debug( "Media Path : " + mediaPath );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			logger.fatal( ex.toString() );
		}
	}
	
	synchronized public String getWebDirectory()
	{
		this.checkForReload();
		return webDirectory;
	}
	
	synchronized public String getDownloadDirectory()
	{
		this.checkForReload();
		return downloadDirectory;
	}
	
	synchronized public String getMediaPath()
	{
		this.checkForReload();
		return mediaPath;
	}
	
	/**
	 * Returns true only when the exact string is a key; a null or unlisted address gives false.
	 */
	synchronized public boolean checkIp( String p_ipAddress )
	{
		this.checkForReload();
		
		if( this.ipMap.get( p_ipAddress ) != null )
		{
			String m_ip = this.ipMap.get( p_ipAddress );
			return m_ip.equals( p_ipAddress );
		}
		else return false;
	}
	
	/**
	 * Not synchronized itself; it is called only from synchronized methods. The timestamp is set
	 * before reloading, so a failed reload is not retried until another interval passes.
	 */
	private void checkForReload()
	{
		long currentTime = System.currentTimeMillis();
		if( ( currentTime - this.loadingTime ) > ConfigurationRepository.REFRESH_INTERVAL )
		{
			this.loadingTime = currentTime;
			this.reload();
		}
	}
	
	synchronized public void forceReload()
	{
		this.loadingTime = System.currentTimeMillis();
		this.reload();
	}
	
	public static void main( String [] args )
	{		
		System.err.println( ConfigurationRepository.getInstance().getMediaPath() );
		System.err.println( ConfigurationRepository.getInstance().getWebDirectory() );
		System.err.println( ConfigurationRepository.getInstance().getDownloadDirectory() );
		
		System.err.println( ConfigurationRepository.getInstance().checkIp( "192.168.100.56" ) );
		System.err.println( ConfigurationRepository.getInstance().checkIp( "192.168.100.57" ) );
		System.err.println( ConfigurationRepository.getInstance().checkIp( "192.168.100.58" ) );
		System.err.println( ConfigurationRepository.getInstance().checkIp( "192.168.100.59" ) );
	}
}
