/*
 * Turns recorded chunk files into 16-bit, 8 kHz, mono WAV files. ProcessFile parses one file of
 * length-prefixed audio chunks and decodes each through the codec its type byte selects, building
 * one PCM byte stream. Convert does this for the _org and _ter legs of a call, MergeVoice averages
 * the two sample by sample, and SaveFile writes the header and data. ConvertOrgLeg decodes a
 * single file straight to WAV. The header fields live on the shared instance, and SaveFile
 * overwrites its two size fields on every call.
 */
package org;

import codec.opus.OPUSInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;
import org.alvotec.AMR;
import org.alvotec.G711;
import org.alvotec.G729;
import org.alvotec.GSM;

public class DataConverterEngine
{		
	/**
	 * Holds the version of the most recently processed file; it is static, so every call shares
	 * it.
	 */
	static String version = "";
	static Logger logger = Logger.getLogger( "DataConverterEngine" );
	
	/**
	 * Header fields in the order SaveFile writes them.
	 */
	public byte 	[] 	chunkID 		= "RIFF".getBytes();
	public int  	   	chunkSize;
	public byte 	[] 	format 			= "WAVE".getBytes();
	public byte	[]	subChunk1ID 	= "fmt ".getBytes();
	public int	   	subChunk1Size;
	public short 		audioFormat;
	public short 		channels;
	public int 		sampleRate;
	public int		   	byteRate;
	public short		blockAlign;
	public short		bitsPerSample;
	public byte [] subChunk2ID = "data".getBytes();
	public int		   	subChunk2Size;	
	
	/**
	 * Format 1 means PCM. One channel at 8000 Hz with 16-bit samples gives byteRate = 8000 * 16 /
	 * 8 = 16000 and 2 bytes per sample frame.
	 */
	public DataConverterEngine ()
	{
		this.subChunk1Size = 16;
		this.audioFormat = 1;
		this.channels = 1;
		this.sampleRate = 8000;
		this.bitsPerSample = 16;
		this.byteRate = ( this.sampleRate * this.bitsPerSample ) / 8;
		this.blockAlign = 2;
	}
	
	public static DataConverterEngine getInstance()
	{
		if ( dataConverterEngine == null ) DataConverterEngine.makeDataConverterEngine();
		return dataConverterEngine;
	}
	
	synchronized private static void makeDataConverterEngine()
	{
		if ( dataConverterEngine == null ) dataConverterEngine = new DataConverterEngine();
	}
	
	// Methods for File processing
	
	private byte [] ProcessFile( String fileName )
	{	
		// Returns the decoded PCM bytes. It returns null for a file under 8 bytes or one that
		// yields no audio, and a one-byte array when the file cannot be read; callers treat length
		// 1 as that failure.
		boolean isOPUSCodecUsed 	= false;
		FileInputStream fileinputstream 				= null; 
		logger.debug( "FileName : " + fileName );
		
		int		sequenceNo 			= 0;
		int		pos					= 0;
		int		mediaType 			= 0;
		int		inLen 				= 0;	
		int 			messageSize=0; 
		
		int majorVersion = 0;
		int minorVersion = 0;
		int buildVersion = 0;
		
		byte [] data 					= null;
		byte []	encodedData				= null;
		byte [] pcmData					= null;
		byte [] decodedData				= null;
		
		ByteArrayOutputStream out 						= new ByteArrayOutputStream();
		
		try
		{			
			fileinputstream 				= new FileInputStream( fileName );
			inLen 							= fileinputstream.available();
			data = new byte[ inLen ];
			fileinputstream.read( data );
			fileinputstream.close();
			logger.debug( "File Size : " + inLen );
		}
		catch( Exception ex )
		{	
			ex.printStackTrace();
			logger.fatal( ex + ex.toString() );
			return new byte[1];
		}
		
		if( inLen < 8 )
		{
			logger.fatal( "malformed file" );
			return null;
		}
		
		// The first three bytes are the major, minor and build version; chunks start at offset 3.
		majorVersion = data[0] & 0x00FF;
		minorVersion = data[1] & 0x00FF;
		buildVersion = data[2] & 0x00FF;
		
		version = majorVersion + "." + minorVersion + "." + buildVersion;
		
		logger.debug( "MediaProxy version in file : " + version );

		CodecInitializationIndex.getInstance().getIndex( GlobalConstant.AUDIO_FORMAT_G723_1 ); // not used
		// Each processed file takes fresh slot numbers from the shared cyclic counter and
		// initializes the G729, AMR and GSM decoders in those slots before any chunk is decoded.
		int g729DecoderIndex = CodecInitializationIndex.getInstance().getIndex( GlobalConstant.AUDIO_FORMAT_G729 );
		int amrDecoderIndex = CodecInitializationIndex.getInstance().getIndex( GlobalConstant.AUDIO_FORMAT_AMR );
		int gsmDecoderIndex = CodecInitializationIndex.getInstance().getIndex( GlobalConstant.AUDIO_FORMAT_GSM );
				
		pos = 3;		
		G729.getInstance().InitializeDecoder( g729DecoderIndex );
		AMR.getInstance().InitializeDecoder( amrDecoderIndex );
		GSM.getInstance().InitializeDecoder( gsmDecoderIndex );	
		
		boolean isG723CodecUsed = false;
		boolean isG729CodecUsed = false;
		boolean isUlawCodecUsed = false;
		boolean isAlawCodecUsed = false;
		boolean isGSMCodecUsed = false;
		boolean isAMRCodecUsed = false;
		
		// If construction fails the decoder stays null; an OPUS chunk then throws inside the
		// per-chunk try, which logs and moves on.
		OPUSInterface opusDecoder = null;
		
		try{
			opusDecoder = new OPUSInterface();
		}catch(Exception ex){
			logger.fatal("Got exception during initialization of opus encoder/decoder\n", ex);
		}
		
		while( true )
		{	
			// a chunk header running past the end of the file cannot be read
			if( pos + 5 > inLen ) break;
			// A chunk is a 2-byte big-endian size, a type byte, a 2-byte big-endian sequence
			// number, then size - 3 payload bytes. The size counts type, sequence and payload but
			// not itself, so bytes 00 0D give size 13, a 10-byte payload, and the next chunk at
			// pos + 15.
			messageSize = data[pos] & 0x00FF;
			messageSize = ( messageSize << 8 ) | ( data[pos+1] & 0x00FF );
			mediaType = data[pos+2] & 0x00FF;
			sequenceNo = data[pos+3] & 0x00FF;
			sequenceNo = (sequenceNo << 8) | (data[pos+4] & 0x00FF);
			
			// A size of 3 or less carries no payload and ends the loop.
			if( messageSize <= 3)
			{	
				logger.debug( "no more audio chunk available" );					
				break;
			}
			
			// a chunk running past the end of the file cannot be copied
			if( pos + messageSize + 2 > inLen )
			{
				logger.fatal( "truncated audio chunk" );
				break;
			}
				
			try
			{
				encodedData = new byte [ messageSize - 3 ];
				System.arraycopy( data, pos+5, encodedData, 0, messageSize-3 );
				// Advanced before decoding, so a chunk whose decode throws is still skipped.
				pos = pos + messageSize + 2;

				switch( mediaType )
				{
					case GlobalConstant.AUDIO_FORMAT_ULAW :
						isUlawCodecUsed = true;
						// G.711 expands each encoded byte to one 16-bit sample, doubling the
						// length.
						pcmData = new byte[encodedData.length*2];
						G711.ulaw2linear( encodedData, 0, encodedData.length, pcmData, 0 );
						out.write( pcmData, 0, pcmData.length );
						break;
					case GlobalConstant.AUDIO_FORMAT_PCM :
						out.write( encodedData, 0, encodedData.length );
						break;
					case GlobalConstant.AUDIO_FORMAT_G723_1 :    // written as silence
						isG723CodecUsed = true;
						pcmData = new byte [2400];
						out.write( pcmData, 0, pcmData.length );
						break;
					case GlobalConstant.AUDIO_FORMAT_ALAW :
						isAlawCodecUsed = true;
						pcmData = new byte[encodedData.length*2];
						G711.alaw2linear( encodedData, 0, encodedData.length, pcmData, 0 );
						out.write( pcmData, 0, pcmData.length );
						break;
					case GlobalConstant.AUDIO_FORMAT_GSM :
						isGSMCodecUsed = true;
						// Each 33 payload bytes yield 320 PCM bytes, and integer division drops a
						// partial frame: 70 bytes give 2 frames and 640 bytes.
						pcmData = new byte[encodedData.length / 33 * 320 ];
						GSM.getInstance().Decode( gsmDecoderIndex, encodedData, 0, pcmData, pcmData.length );
						out.write( pcmData, 0, pcmData.length );
						break;
					case GlobalConstant.AUDIO_FORMAT_AMR :
						isAMRCodecUsed = true;
						pcmData = new byte [2400];
						// The number of bytes written is the decoder's return value; 2400 is only
						// the buffer size.
						int pcmDataLen = AMR.getInstance().Decode( amrDecoderIndex, encodedData, 0, pcmData, 0 );
						out.write( pcmData, 0, pcmDataLen );
						break;
					case GlobalConstant.AUDIO_FORMAT_G729 :
						isG729CodecUsed = true;
						pcmData = new byte [2400];
						pcmDataLen = G729.getInstance().Decode( g729DecoderIndex, encodedData, messageSize-3, pcmData, 0 );
						out.write( pcmData, 0, pcmDataLen );
						break;
					case GlobalConstant.AUDIO_FORMAT_OPUS :
						isOPUSCodecUsed = true;
						// Each OPUS chunk becomes 480 samples, written as 960 bytes with the low
						// byte first.
						short [] opusSamples = new short[480];
						opusDecoder.decodeOpus(encodedData, 0, encodedData.length, opusSamples, 0);
						pcmData = ShortArrayToByteArray( opusSamples, true );
						out.write( pcmData, 0, pcmData.length );
						
						break;
					
					case GlobalConstant.AUDIO_FORMAT_DTMF :
						break;
					default:
						logger.debug( "Unable to Decode this audio chunk." );
						logger.debug( "seqno: " + sequenceNo );
						logger.debug( "codec: " + mediaType );
						logger.debug( "size : " + messageSize );
						break;
				}
				// Keeps looping while bytes remain; reaching the end exits through the break
				// below.
				if( pos < inLen ) continue;
			}
			catch( Exception ex )
			{	
				logger.fatal( "Exception: ", ex );
				ex.printStackTrace();
				continue;
			}
			break;
		}
		
		if( isG723CodecUsed ) logger.debug( "Used codec: G723.1" );
		if( isG729CodecUsed ) logger.debug( "Used codec: G729" );
		if( isUlawCodecUsed ) logger.debug( "Used codec: ULAW" );
		if( isAlawCodecUsed ) logger.debug( "Used codec: ALAW" );
		if( isAMRCodecUsed ) logger.debug( "Used codec: AMR" );
		if( isGSMCodecUsed ) logger.debug( "Used codec: GSM" );
		if( isOPUSCodecUsed ) logger.debug( "Used codec: OPUS" );
		
		if( out.size() > 0 )
		{
			decodedData = out.toByteArray();
		}
		else
		{	
			logger.debug( "No voice in file" );
			decodedData = null;
		}	
			
		return decodedData;
	}
	
	/**
	 * Mixes two little-endian 16-bit PCM legs and saves them as a WAV at fileName. A missing leg
	 * is replaced by a one-byte array and contributes nothing. When both are missing, bigLen stays
	 * 0 and SaveFile writes its silent placeholder.
	 */
	protected void MergeVoice( byte [] orgData, byte [] terData, String fileName )
	{
		byte [] mergedData = null;
		int bigLen = 0, smallLen = 0;
		
		try
		{
			// a leg with no voice is merged as a missing one
			if( orgData == null ) orgData = new byte[1];
			if( terData == null ) terData = new byte[1];
			// Handling dissimilar length conditions
			if( ( orgData.length >= terData.length ) & ( orgData.length > 1 ) & ( terData.length > 1 ) )
			{	
				bigLen = orgData.length;
				smallLen = terData.length;
			}
			else if( ( terData.length > orgData.length ) & ( orgData.length > 1 ) & ( terData.length > 1 ) )
			{
				bigLen = terData.length;
				smallLen = orgData.length;
			}
			// When one leg is missing, smallLen is 0, so every byte comes from the other leg.
			if( ( orgData.length == 1 ) & ( terData.length > 1 ) )
			{	
				bigLen = terData.length;
				smallLen = 0;
			}
			else if( ( orgData.length > 1 ) & ( terData.length == 1 ) )
			{	
				bigLen = orgData.length;
				smallLen = 0;
			}
			
			mergedData = new byte [bigLen];
			short orgSample, terSample, sample;
			for( int i = 0; i < bigLen; i += 2 )
			{
				if( i < smallLen )
				{
					orgSample = ( short ) ( ( orgData[i+1] << 8 ) & 0xFF00 );
					orgSample = (short) ( orgSample | ( orgData[i] & 0xFF ) );
					terSample = ( short ) ( ( terData[i+1] << 8 ) & 0xFF00 );
					terSample = (short) ( terSample | ( terData[i] & 0xFF ) );
					
					// The sum is computed as an int, so it cannot overflow before halving: 1000
					// and -200 give 400.
					sample = ( short ) ( ( ( orgSample + terSample ) / 2 ) );
					
					mergedData[i+1] = ( byte ) ( ( sample >> 8 ) & 0x00FF );
					mergedData[i]   = ( byte ) ( sample & 0xFF );
				}
				else if( i >= orgData.length - 1 ) // a missing leg is one byte long
				{
					// Copied from terData once past the end of orgData, which covers the one-byte
					// missing leg.
					mergedData[i]   = terData[i];
					mergedData[i+1] = terData[i+1];
				}
				else if( i >= terData.length - 1 )
				{
					// Copied from orgData once past the end of terData; with legs of 100 and 60
					// bytes, i = 60..98 land here.
					mergedData[i]   = orgData[i];
					mergedData[i+1] = orgData[i+1];
				}
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			logger.fatal( ex );
		}
		
		this.SaveFile( mergedData, fileName );		
	}
	
	/**
	 * Writes the 44-byte WAV header, then the data; chunkSize is the data length plus the 36
	 * header bytes after the first 8. Empty data is written as 160 zero bytes declared in the data
	 * size field. I/O failures are logged and rethrown unchecked.
	 */
	protected void SaveFile( byte [] data, String fileName )
	{
		this.chunkSize = data.length + 36;
		this.subChunk2Size = data.length;
		
		try( DataOutputStream output  = new DataOutputStream(new FileOutputStream( fileName ) ) )
		{
			output.write( this.chunkID );
			output.writeInt( BigToLittle( this.chunkSize ) );
			output.write( this.format );
			output.write( this.subChunk1ID );
			output.writeInt( BigToLittle( this.subChunk1Size ) );
			output.writeShort( BigToLittle( this.audioFormat ) );
			output.writeShort( BigToLittle( this.channels ) );
			// DataOutputStream writes big-endian, so BigToLittle reverses the bytes first: 8000 is
			// 0x00001F40 and lands on disk as 40 1F 00 00.
			output.writeInt( BigToLittle( this.sampleRate ) );
			output.writeInt( BigToLittle( this.byteRate ) );
			output.writeShort( BigToLittle( this.blockAlign ) );
			output.writeShort( BigToLittle( this.bitsPerSample ) );
			output.write( this.subChunk2ID );
			if( this.subChunk2Size > 0 )
			{
				output.writeInt( BigToLittle( this.subChunk2Size ) );			
				output.write( data );
			}
			else
			{
				output.writeInt( BigToLittle( 160 ) );
				output.write( new byte[160] );
			}				
			output.flush();
			
		}
		catch( Exception ex )
		{
			logger.fatal( ex );
			throw new RuntimeException( ex );
		}
	}
	
	/**
	 * Reads name_org and name_ter from mediaPath and writes the mix to the download directory
	 * under the given name, which it returns. split treats .wav as a regular expression, so
	 * call.wav gives call_org and call_ter. A rejected name returns null before any file is read.
	 */
	public String Convert( String fileName )
	{
		String path = ConfigurationRepository.getInstance().getDownloadDirectory();
		if( path == null ) path = "";
		
		if( !isRelativeWithinBase( fileName ) )
		{
			logger.fatal( "invalid file name : " + fileName );
			return null;
		}
		
		String orgFile = fileName.split( ".wav" )[0] + "_org";
		String terFile = fileName.split( ".wav" )[0] + "_ter";		
		
		byte [] orgData = this.ProcessFile( ConfigurationRepository.getInstance().mediaPath + orgFile );
		byte [] terData = this.ProcessFile( ConfigurationRepository.getInstance().mediaPath + terFile );
		this.MergeVoice( orgData, terData, path+fileName );
		return fileName;	
	}
	
	/**
	 * Returns false for null, for a leading slash or backslash, for any colon, and for any ..
	 * segment when split on either separator. sub/call.wav passes, while ../x and C:x fail.
	 */
	private static boolean isRelativeWithinBase( String name )
	{
		if( name == null ) return false;
		if( name.startsWith( "/" ) || name.startsWith( "\\" ) || name.indexOf( ':' ) >= 0 ) return false;
		for( String part : name.split( "[/\\\\]" ) )
		{
			if( part.equals( ".." ) ) return false;
		}
		return true;
	}
	
	/**
	 * Writes dstFileNameWithPath plus .wav and returns that path. It returns null when the source
	 * is too short, holds no audio, or could not be read (the one-byte result).
	 */
	public String ConvertOrgLeg ( String srcFileNameWithPath, String dstFileNameWithPath )
	{		
		String outputFilePath = dstFileNameWithPath + ".wav";
		byte [] orgData = this.ProcessFile( srcFileNameWithPath );
		if( orgData == null ) return null;
		logger.debug("Converted data length: " + orgData.length);
		logger.debug("Destination file: " + outputFilePath);
		if(orgData.length<=1) return null;
		this.SaveFile( orgData, outputFilePath );	
		return outputFilePath;
	}
	
	/**
	 * Reverses all four bytes, so 0x12345678 becomes 0x78563412; the masks drop the bits that sign
	 * extension carries into the shifts.
	 */
	public int BigToLittle( int p_value )
	{
		int newValue = 0;		
		newValue  = newValue | ( ( p_value >> 24 ) & 0xFF );
		newValue  = newValue | ( ( ( p_value >> 16 ) & 0xFF ) << 8) & 0x0000FF00;
		newValue  = newValue | ( ( ( p_value >> 8 ) & 0xFF ) << 16) & 0x00FF0000;
		newValue  = newValue | ( ( p_value & 0xFF ) << 24) & 0xFF000000;
		
		return newValue;
	}
	
	/**
	 * Swaps the two bytes, so 0x0010 becomes 0x1000.
	 */
	public short BigToLittle( short p_value )
	{
		short newValue = 0;
		newValue = ( short ) (newValue | ( (short)( p_value >> 8 ) & 0xFF ));
		newValue = ( short ) (newValue | ( (short) ( ( p_value & 0xFF ) << 8 ) ) & 0x0000FF00 );
		
		return newValue;
	}
	
	/**
	 * Swaps each adjacent byte pair in place through a temporary copy.
	 */
	public void BigToLittle( byte [] data )
	{
		byte [] newData = new byte[data.length];
		for( int i = 0; i < data.length - 1; i+= 2)
		{
			newData[i]   = data[i+1];
			newData[i+1] = data[i];
		}
		System.arraycopy( newData, 0, data, 0, data.length );
	}
	
	/**
	 * With bigEndian true the low byte goes first and the high byte second; false gives the
	 * reverse. The output is twice the input length.
	 */
	public byte [] ShortArrayToByteArray(short [] input, boolean bigEndian)
	{
		byte [] output = new byte [input.length * 2];
		
		int j = 0;
		for ( int i = 0; i < input.length; i++ )
		{
			short sample = input[i];
		
			if ( bigEndian )
			{
				output[ j+1 ] = ( byte ) ( sample >> 8 );
				output[ j ]   = ( byte  ) ( sample & 0xFF );
			}
			else
			{
				output[ j ] = ( byte ) ( sample >> 8 );
				output[ j+1 ] = ( byte  ) ( sample & 0xFF );
			}
			j+=2;
		}
		return output;
	}
	
	/**
	 * Reads byte pairs into samples: true treats the first byte of each pair as high, false as
	 * low. input length must be even and output must hold input.length / 2 entries.
	 */
	public void ByteArrayToShortArray( byte [] input, short [] output, boolean bigEndian )
	{
		if( output == null ) output = new short[ input.length / 2 ];
		for( int i = 0, j = 0; i < input.length; i += 2, j++ )
		{
			short x = input[i];
			short y = input[i+1];
			
			if( bigEndian )
			{
				output[j] = ( short ) ( ( x << 8 ) & 0xFF00 );
				output[j] = ( short ) ( output[ j ] | ( y & 0xFF ) );
			}
			else
			{
				output[j] = ( short ) ( ( y << 8 ) & 0xFF00 );
				output[j] = ( short ) ( output[ j ] | ( x & 0xFF ) );
			}				
		}
	}
	
	/**
	 * Decodes and mixes the _org and _ter legs of p_fileName from a fixed local temp directory and
	 * writes the result beside them.
	 */
	public void Test( String p_fileName )
	{			
		String path = "c:\\temp\\";
		
		String orgFile = p_fileName.split( ".wav" )[0] + "_org";
		String terFile = p_fileName.split( ".wav" )[0] + "_ter";
		logger.debug( "OrgFileName : " + orgFile );
		logger.debug( "TerFileName : " + terFile );
		
		byte [] orgData = this.ProcessFile( path + orgFile );
		byte [] terData = this.ProcessFile( path + terFile );
		
		this.MergeVoice( orgData, terData, path+p_fileName );
	}
	
	public static void main( String [] args )
	{
		DataConverterEngine.getInstance().ProcessFile( "c:\\Temp\\01700000000_203.0.113.12_16234_2019_Feb_20_10_03_45_ter");
	}
	
	// Declared as singlton
	public static volatile DataConverterEngine dataConverterEngine = null;
	
}
