package org.alvotec;

import itel.media.amr.decoder.AMRDecoder;
import itel.media.amr.encoder.AMREncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class AMR {

	static  public volatile AMR codecAMR=null;
	
	public static Logger logger = Logger.getLogger(AMR.class.getName());
	
	AMREncoder[] amrEncoder = new AMREncoder[600];
	AMRDecoder[] amrDecoder = new AMRDecoder[600];
	
	/*This table represents the number of bytes that will be consumed by the decoder for each mode, 
	not counting the frame header byte.*/
	public static short[] block_size = { 12, 13, 15, 17, 19, 20,
						26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
	
	protected AMR() 
	{		//Exists only to defeat instantiation
	
	}
	
	
	public static AMR getInstance() 
	{  // Lazy creation upon first use
		if(codecAMR == null) 
		{
			createAMR();
		}
		return(codecAMR);
	}
	
	private static synchronized void createAMR() 
	{
		if(codecAMR == null) 
		{
			codecAMR = new AMR();
		}
	}
	
	public void InitializeEncoder(int threadIndex)
	{
		amrEncoder[threadIndex] = new AMREncoder();
	}
	
	
	
	public void InitializeDecoder(int threadIndex)
	{
		amrDecoder[threadIndex] = new AMRDecoder();
	}
	

	
	public void Encode(int threadIndex, short[] pcmIn, int inDataLen, byte[] amrData, int amrDataLen) 
	{				
	}
	
	
	public int Decode(int threadIndex, byte[] amrData, int amrDataOffset, byte[] pcmOut, int pcmOutOffset) 
	{		
		int i = amrDataOffset;
		int pcmDecodedSoFar = pcmOutOffset;   //per posizionare il puntatore del buffer di uscita
		
		
		do 
		{
			int speechMode = (amrData[i] >> 3) & 0xf;	//contiene il numero e quindi la modalità
			int bytesNeeded = block_size[speechMode];
			
			amrDecoder[threadIndex].decodeAMR(amrData, i, pcmOut, pcmDecodedSoFar, 0);
			
			i += bytesNeeded + 1;			// move to next frame
			pcmDecodedSoFar += 320; // 160 16-bit samples per frame
		}
		while (i < amrData.length);
		
		return pcmDecodedSoFar;
		
	}
	
	
	// AMR decoder test against the output of the C decoder
	public static void main(String[] args) {
		String[] filenames         = {  "MR59.amr", "MR67.amr", "MR74.amr", "MR102.amr", "MR122.amr", "MR475.amr", "MR515.amr", "MR795.amr", "MRDTX.amr"    }; 
		String[] outputFileNames_j = {  "MR59_j.raw", "MR67_j.raw", "MR74_j.raw", "MR102_j.raw", "MR122_j.raw", "MR475_j.raw", "MR515_j.raw", "MR795_j.raw", "MRDTX_j.raw"   }; 
		String[] outputFileNames_c = {  "MR59_c.raw", "MR67_c.raw", "MR74_c.raw", "MR102_c.raw", "MR122_c.raw", "MR475_c.raw", "MR515_c.raw", "MR795_c.raw", "MRDTX_c.raw"};
		String folder = "C:\\temp\\";
		short[] block_size = { 12, 13, 15, 17, 19, 20,
				26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
		try 
		{			
			long stTime;
            long endTime;
            String magicNumber = "#!AMR\n";    // The six ASCII characters 0x23, 0x21, 0x41, 0x4D, 0x52 and 0x0A, called magic number, defined in IETF format.
            boolean bPrintFrameNo = false;    //variable to print the present frame number that is being decoded
            
            int N = 9;  //there are 9 test files corresponding to 9 AMR modes
            int n = 0;
            
            System.out.println("---------------------------------------------------------------------");
            System.out.println("iTel Java AMR Decoder Testing");
            System.out.println("Decoding & cross checking with C Decoder output -- for all 9 modes");
            System.out.printf("---------------------------------------------------------------------\n\n");
            
            for(n=0; n<N; n++)  //Run the following for all 9 files
            {
                File amrFile;
                int length;
                InputStream is;
                OutputStream os;
                
                //Opening the files present in the source directory
                try
                {
                    amrFile = new File(folder, filenames[n]);
                    is = new FileInputStream(amrFile);
                    os = new FileOutputStream(new File(folder, outputFileNames_j[n]));   //synthesized pcm raw files are written in this folder
                    length = (int) amrFile.length() - magicNumber.length(); //length of the file without the magic number
                }
                catch(IOException ex)
                {
                    System.out.printf("Decoder - File I/O Error!\n");
                    System.exit(0);
                    throw ex;
                }
                
                byte magicNumStore[] = new byte[magicNumber.length()];  //length of magic number is 6 bytes
                int inputOffset = 0;
                int outputOffset = 0;
                byte inputAnalysisBuf[] = new byte[length];
                
                if(is.read(magicNumStore) == magicNumber.length())   //Reading the first 6 bytes of the file - Magic Number
                {
                    if(new String(magicNumStore).compareTo(magicNumber) != 0)  //Comparing App Header with MMS IETF format header
                    {
                        System.out.printf("Invalid Magic Number in file %s", filenames[n]);
                        is.close();
                        os.close();
                        System.exit(0);
                    }
                }
                else
                {
                    System.out.printf("Invalid AMR file- %s\n", filenames[n]);
                    is.close();
                    os.close();
                    System.exit(0);
                }
                
                int frames = 0;
                int dec_mode;   
                int bytesNeeded;
                
                if(is.read(inputAnalysisBuf) != length)
                {
                    System.out.printf("Error while reading file %s", filenames[n]);
                    is.close();
                    os.close();
                    System.exit(0);
                }
                
                AMRDecoder decInterface = new AMRDecoder();
            
                dec_mode = (inputAnalysisBuf[inputOffset] >> 3) & 0x0f; //extracting the mode bits from the parameter octet
                bytesNeeded = block_size[dec_mode];								//bytesNeeded is the number of parameter bytes according to the mode
                
                int noOfFrames = length/(bytesNeeded+1);
                byte[] synth = new byte[320*noOfFrames*10];   //at 122 bit-rate, PCM: 320 and AMR:31
                
                System.out.printf("Decoding started for input file - %s\n", filenames[n]);
                stTime = System.nanoTime();    //start recording the current time - STARTING POINT
                
                while(inputOffset <= (length-1))
                {
                    dec_mode = (inputAnalysisBuf[inputOffset] >> 3) & 0x0f;
                    bytesNeeded = block_size[dec_mode];
                    frames++;
                    if(bPrintFrameNo)
                        System.out.println("Frame No : " + frames);
                    
                    decInterface.decodeAMR(inputAnalysisBuf, inputOffset,synth, outputOffset,0);
                    
                    inputOffset = inputOffset + 1 + bytesNeeded;     //move to next frame's first octet
                    outputOffset += 320; // 160 16-bit samples per frame
                }  //end - while
                
                endTime = System.nanoTime();   //ending point of timer for Decoding
                
                //cpu time measurements///////////////////////////////////
                long decodingTime = ((endTime-stTime)/1000000);
                System.out.printf("Decoding completed for file- %s\n", filenames[n]);
                System.out.println("\nDecoding Time = " + decodingTime + " ms");
                System.out.println("Total frames decoded = " + frames);
                System.out.println("Last Frame Size = " + bytesNeeded + " + 1");
                
                System.out.printf("\nWait. Writing output buffer into file- %s.....\n", outputFileNames_j[n]);
                os.write(synth, 0, outputOffset);            //output synthesized pcm data of equivalent file is written here
                is.close();
                os.close();
                System.out.printf("Successfully written\n");
                
                System.out.printf("\nCross-checking with C Decoder Output....\n");
            	InputStream isC = new FileInputStream(new File(folder, outputFileNames_c[n]));  //folder where the raw files created by the C decoder are present
                int cFileSize = (int) new File(folder, outputFileNames_c[n]).length();
                boolean bBitExact = true;
                byte[] cFileBuf = new byte[cFileSize];
                
                if(cFileSize != outputOffset)
                {
                    System.out.println("File Size Mismatch");
                    bBitExact = false;
                }
                else
                {
                    if(isC.read(cFileBuf) == cFileSize) //bytes read from the C decoder's PCM file
                    {
                        for(int i=0; i<outputOffset; i++)
                        {
                            if(synth[i] != cFileBuf[i])
                            {
                                bBitExact = false;
                                break;
                            }
                        }
                    }
                    else
                    {
                        System.out.printf("Error reading C-Decoder decoded raw file- %s", outputFileNames_c[n]);
                        System.out.printf("Bitwise checking cannot be performed between files %s and %s",outputFileNames_j[n],outputFileNames_c[n]);
                        bBitExact = false;
                    }
                }
                isC.close();
                
                if(bBitExact)
                    System.out.printf("%s and %s are bitwise-exact :-)\n", outputFileNames_j[n],outputFileNames_c[n]);
                else
                    System.out.printf("%s and %s are NOT bitwise-exact :-(\n", outputFileNames_j[n],outputFileNames_c[n]);
                System.out.printf("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n");
                System.out.printf("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n\n\n");
                
            }  //end - outer for n
            if(n==N)
                System.out.printf("\n---> TEST COMPLETED <---");
            else
                System.out.printf("\n---> TEST ABORTED <---");
		
		}
		catch(Exception e)
        {
            e.printStackTrace();
        }
	}
	
}
