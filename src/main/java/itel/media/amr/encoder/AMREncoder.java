/*
 * Turns 16-bit little-endian PCM into packed AMR frames, one frame per AMREncode call. Each call
 * unpacks 320 bytes into speech. It then either runs pre-processing and cod_amr on the samples or,
 * for a homing frame, loads fixed parameters into prm. Next it picks a frame type from the DTX
 * counters and packs prm into the caller's buffer with EncoderMMS. The codAMR object carries state
 * between calls (new_speech, prev_ft, the SID counters and used_mode), so frames must arrive in
 * stream order, and a homing frame resets that state once it has been encoded.
 */
package itel.media.amr.encoder;

public class AMREncoder
{
    /**
     * Frame type chosen by the latest AMREncode call; it is stored into prev_ft and read by the
     * packers to set the SID type bit.
     */
    int frameType;
    
    /**
     * Codec state kept for the life of the encoder; AMREncode and both packers read mode,
     * used_mode and the DTX counters from it.
     */
    CodAMR codAMR;
    /**
     * Parameter words for the current frame, filled either by cod_amr or by the homing copy, then
     * bit-packed according to used_mode.
     */
    short[] prm = new short[AMRConstants.MAX_PRM_SIZE];
    /**
     * One frame of samples; the unpacking loop in AMREncode fills entries 0 to 159.
     */
    short[] speech = new short[AMRConstants.L_FRAME];
    
    /**
     * Homing parameter table for the current mode. On a homing frame, mode must be one of the
     * eight speech modes, or this stays null and System.arraycopy throws NullPointerException.
     */
    short[] homing;
    short homing_size;
    
    //initialize the all the object needed
    public AMREncoder()
    {
        // codAMR must exist before AMREncoderInit, because init calls its three reset methods.
        codAMR = new CodAMR();
        // Starts with DTX and VAD2 both off; call AMREncoderInit again to enable them.
        AMREncoderInit(false,false);
    }
    
    //initialize the required parameters
    public void AMREncoderInit(boolean dtx, boolean VAD2)
    {
        // The three resets run in this order here and again after every homing frame. Calling this
        // mid-stream discards all history, so the next frame is coded as if it were the first.
        codAMR.Pre_Process_reset();
        codAMR.Cod_AMR_reset(dtx,VAD2);
        codAMR.Sid_Sync_reset();
    }

    /**
     * After this, AMREncode throws NullPointerException because codAMR and speech are null; the
     * object cannot be reinitialised, since AMREncoderInit needs codAMR.
     */
    public void AMREncoderDestroy()
    {
        //finish the all the object
        prm = null;
        speech = null;
        codAMR = null;
        homing = null;
    }

    /**
     * Counts AMREncode calls; it is incremented once per frame and never reset.
     */
    int count=0;

    //call this function for encoding the input to AMR
    public int AMREncode(byte[] inputBuffer,byte[] outputBuffer,int inputOffset,int outputOffset, int mode, int force_speech)
    {
        int frameSize = 0;
        boolean reset_flag = false;
        int i;
        
        count++;
        // The requested mode is stored per call, so the bit rate can change from one frame to the
        // next.
        codAMR.mode = mode;
        
        // Builds each sample from two bytes, low byte first; the caller must supply at least
        // inputOffset + 320 bytes. The & 0xff stops the low byte's sign from spreading: bytes
        // 0xFF, 0x00 give 0x00FF, not -1. The high byte keeps its sign, so bytes 0x00, 0x80 give
        // -32768.
        for (int j = 0; j < 320; j+=2) { // convert byte array to short array  
            speech[j / 2] = (short) ((inputBuffer[j + 1 + inputOffset] << 8) | (inputBuffer[j + inputOffset] & 0xff));
        }
        
        // used_mode enters cod_amr holding the negated force_speech value; the homing branch
        // overwrites it with mode.
        codAMR.used_mode = -force_speech;

        /* detect an encoder homing frame: every sample equals 0x0008 */
        for (i = 0; i < AMRConstants.L_FRAME; i++) {
            // reset_flag becomes true at the first sample that differs from 0x0008 and the loop
            // stops there. So true means normal speech, and false means every sample matched,
            // which is a homing frame.
            reset_flag = (speech[i] ^ 0x0008) != 0;
            if (reset_flag) {
                break;
            }
        }

        if (reset_flag) {
            int j = 0;
            // Fills new_speech from new_speech_offset up to L_TOTAL. The mask clears the three low
            // bits, so 0x1237 is stored as 0x1230. L_TOTAL minus new_speech_offset must not exceed
            // the length of speech.
            for (i = codAMR.new_speech_offset; i < AMRConstants.L_TOTAL; i++) {
                codAMR.new_speech[i] = (short)(speech[j] & 0xfff8);
                j++;
            }

            // Pre_Process works on new_speech in place and must run before cod_amr, which writes
            // this frame's parameters into prm.
            codAMR.Pre_Process();
            codAMR.cod_amr(prm);
        } 
        else {
            /* homing frame: load the decoder homing frame parameters */
            switch (codAMR.mode) {
                case AMRConstants.MR475:
                    homing = AMRTables.dhf_MR475;
                    homing_size = 7;
                    break;
                case AMRConstants.MR515:
                    homing = AMRTables.dhf_MR515;
                    homing_size = 7;
                    break;
                case AMRConstants.MR59:
                    homing = AMRTables.dhf_MR59;
                    homing_size = 7;
                    break;
                case AMRConstants.MR67:
                    homing = AMRTables.dhf_MR67;
                    homing_size = 7;
                    break;
                case AMRConstants.MR74:
                    homing = AMRTables.dhf_MR74;
                    homing_size = 7;
                    break;
                case AMRConstants.MR795:
                    homing = AMRTables.dhf_MR795;
                    homing_size = 8;
                    break;
                case AMRConstants.MR102:
                    homing = AMRTables.dhf_MR102;
                    homing_size = 12;
                    break;
                case AMRConstants.MR122:
                    homing = AMRTables.dhf_MR122;
                    homing_size = 18;
                    break;
                default:
                    homing = null;
                    homing_size = 0;
                    break;
            }
            System.arraycopy(homing, 0, prm, 0, homing_size);
            for (i = homing_size; i < AMRConstants.MAX_PRM_SIZE;i++) {
                    prm[i] = 0;
            }
            // Setting used_mode to a speech mode sends the frame down the non-DTX path, where it
            // becomes TX_SPEECH_GOOD, and makes the packer use that mode's layout.
            codAMR.used_mode = codAMR.mode;
        }

        // the following is the common part for homing and speech
        if (codAMR.used_mode == AMRConstants.MRDTX) {
            codAMR.sid_update_counter--;

            if (codAMR.prev_ft == AMRConstants.TX_SPEECH_GOOD) // previous frame was speech
            {
                frameType = AMRConstants.TX_SID_FIRST;
                codAMR.sid_update_counter = 3;
            }
            else
            {
                if (codAMR.sid_handover_debt > 0 && codAMR.sid_update_counter > 2) 
                {

                    frameType = AMRConstants.TX_SID_UPDATE;
                    codAMR.sid_handover_debt--;
                } 
                else
                {
                    if (codAMR.sid_update_counter == 0)
                    {
                        frameType = AMRConstants.TX_SID_UPDATE;
                        codAMR.sid_update_counter = 8;
                    }
                    else
                    {
                        frameType = AMRConstants.TX_NO_DATA;
                        // used_mode 15 marks a no-data frame: EncoderMMS writes only its TOC byte,
                        // and Encoder3GPP writes the single value 15, both returning 1.
                        codAMR.used_mode = 15;
                    }
                }
            }
        } 
        else {
            // Any non-DTX frame puts the counter back to 8, so a later SID_FIRST always restarts
            // the schedule from the same point.
            codAMR.sid_update_counter = 8;
            frameType = AMRConstants.TX_SPEECH_GOOD;
        }

        /* store frame type */
        codAMR.prev_ft = frameType;

        /* reset the encoder after a homing frame */
        if (reset_flag == false) 
        {
            
            // The reset happens after prm and frameType are settled, so the homing frame is still
            // encoded. It reuses the stored dtx_Enable and VAD2_Enable flags, so the settings
            // chosen at init survive a homing frame.
            codAMR.Pre_Process_reset();
            codAMR.Cod_AMR_reset(codAMR.dtx_Enable,codAMR.VAD2_Enable);
            codAMR.Sid_Sync_reset();
        }
        
        // The return value is the number of bytes written at outputOffset, including the TOC byte.
        return EncoderMMS(prm,outputBuffer,outputOffset);
    }
    
    //file type of MMS(transformable binary)
    int EncoderMMS(short prm[], byte serial[], int serial_offset)
    {
        //resetting the frame
        int j;
        // Packing only increments and shifts bytes, so the whole block must start at zero. The
        // output needs room for block_size[used_mode] bytes after serial_offset.
        for (j = serial_offset; j < (serial_offset + AMRTables.block_size[codAMR.used_mode]); j++) {
            serial[j] = 0;
        }

        //put the TOC byte
        serial[serial_offset] = AMRTables.toc_byte[codAMR.used_mode];
        serial_offset++;

        // No-data frames carry nothing beyond the TOC byte.
        if (codAMR.used_mode == 15) {
            return 1;
        }

        if (codAMR.used_mode == AMRConstants.MRDTX) {
            short[] mask;
            int mask_offset = 0;
            mask = AMRTables.order_MRDTX;
            // Each pair in order_MRDTX gives a parameter index and a bit mask, and a set bit adds
            // 1 to the current byte. The byte then shifts left, except every eighth bit, when
            // packing moves to the next byte instead. This loop writes 35 bits: four full bytes,
            // plus three bits left one place up in the fifth byte.
            for (j = 1; j < 36; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset]++;
                }
                mask_offset+=2;

                if ((j % 8) != 0) {
                    serial[serial_offset] <<= 1;
                } else {
                    serial_offset++;
                }
            }

            /* put the SID type indicator */

            if (frameType == AMRConstants.TX_SID_UPDATE) {
                // The SID type bit lands in bit 0 next to the three leftover bits. The shift by 3
                // then moves these four bits to positions 6..3.
                serial[serial_offset]++;
            }

            /* put the rest of the bits to fill octet */
            serial[serial_offset] <<= 3;

            /* put the mode */
            serial[serial_offset] += (short)(codAMR.mode & (short)(0x0007));
            // The low three bits of mode (not used_mode) fill bits 2..0, and the final shift moves
            // everything up one, leaving bit 0 as a zero pad. That gives 35 + 1 + 3 + 1 = 40 bits,
            // or five bytes after the TOC byte, which is the 6 returned.
            serial[serial_offset] <<= 1;

            /* set padded bit to zero */
            return 6; //block_size[MRDTX]
        }
        /* rearrange & quantize speech encoder parameters */

        short mask[];
        int mask_offset = 0;

        // Each speech mode packs its bits most significant first, with one loop per mode. Bits
        // written: MR475 95, MR515 103, MR59 118, MR67 134, MR74 148, MR795 159, MR102 204, MR122
        // 244.
        if (codAMR.used_mode == AMRConstants.MR475) {
            mask = AMRTables.order_MR475;
            for (j = 1; j < 96; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset]++;
                }
                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] <<= 1;
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR515) {
            mask = AMRTables.order_MR515;
            for (j = 1; j < 104; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset]++;
                }
                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] <<= 1;
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR59) {
            mask = AMRTables.order_MR59;

            for (j = 1; j < 119; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset]++;
                }
                mask_offset+=2;

                if ((j % 8) != 0) {
                    serial[serial_offset] <<= 1;
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR67) {
            mask = AMRTables.order_MR67;
            for (j = 1; j < 135; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset]++;
                }
                mask_offset+=2;

                if ((j % 8) != 0) {
                    serial[serial_offset] <<= 1;
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR74) {
            mask = AMRTables.order_MR74;
            for (j = 1; j < 149; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset]++;
                }
                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] <<= 1;
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR795) {
            mask = AMRTables.order_MR795;
            for (j = 1; j < 160; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset]++;

                }
                mask_offset+=2;

                if ((j % 8) != 0) {
                    serial[serial_offset] <<= 1;
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR102) {
            mask = AMRTables.order_MR102;
            for (j = 1; j < 205; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset]++;
                }
                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] <<= 1;
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR122) {
            mask = AMRTables.order_MR122;

            for (j = 1; j < 245; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset]++;
                }

                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] <<= 1;
                } else {
                    serial_offset++;
                }
            }
        }

        /* put the last odd bits to MSBs and clear LSBs */
        if ((j % 8) != 0) {
            // After its loop, j equals that loop's bound. The partial last byte holds its bits at
            // positions b..1 and needs a further shift of 7 - b, which equals 8 - j % 8. Example
            // MR59: 118 bits leave 6 in the last byte, j is 119, and the shift by 1 moves them to
            // bits 7..2. When 7 bits remain, j % 8 is 0 and they already fill bits 7..1.
            serial[serial_offset] <<= (8 - (j % 8));
        }
          
        // The byte count comes from block_size for used_mode and includes the TOC byte.
        return (AMRTables.block_size[codAMR.used_mode]);
    }    
    
    //file type of 3GPP
    int Encoder3GPP(short prm[], byte serial[], int serial_offset)
    {
        //resetting the frame
        int j;
        // This packer fills bytes least significant bit first. Each set bit adds 128 to the top of
        // the byte, and the unsigned shift right then moves everything down one place. The & 0xff
        // is needed because += 128 on a zero byte yields -128, which a signed shift would fill
        // with ones.
        for (j = serial_offset; j < (serial_offset + AMRTables.block_size[codAMR.used_mode]); j++) {
            serial[j] = 0;
        }
        
        if (codAMR.used_mode == 15) {
            serial[serial_offset] = 15;
            return 1;
        }

        if (codAMR.used_mode == AMRConstants.MRDTX) {
            short[] mask;
            int mask_offset = 0;
            mask = AMRTables.order_MRDTX;

            // The seed 0x40 is shifted right three times while bits 5..8 are added, so the first
            // byte ends with 0x08 in its low nibble and the first four data bits in positions
            // 4..7.
            serial[serial_offset] = 0x40;
            for (j = 5; j < 40; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset] += 128;
                    
                }
                mask_offset+=2;

                if ((j % 8) != 0) {
                    serial[serial_offset] = (byte) ((serial[serial_offset] & 0xff) >> 1);
                } else {
                    serial_offset++;
                }
            }

            /* put the SID type indicator */
            if (frameType == AMRConstants.TX_SID_UPDATE) {
                // After j = 39, seven bits sit in positions 6..0 of the fifth byte, so the SID
                // type takes the free bit 7. The sixth byte then holds mode as a whole byte, which
                // makes six bytes in total.
                serial[serial_offset] += 128;
            }
            serial_offset++;
            serial[serial_offset] = (byte) (codAMR.mode);

            return 6; //block_size[MRDTX]
        }
        /* rearrange & quantize speech encoder parameters */
        short mask[];
        int mask_offset = 0;

        if (codAMR.used_mode == AMRConstants.MR475) {
            mask = AMRTables.order_MR475;
            // The speech seeds are 0, 0x8, 0x10, up to 0x38, one per mode. The three right shifts
            // made while bits 5..8 are added bring each seed down to 0..7 in the low three bits of
            // the first byte.
            serial[serial_offset] = 0;
            for (j = 5; j < 100; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset] += 128;
                }
                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] = (byte) ((serial[serial_offset] & 0xff) >> 1);
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR515) {
            mask = AMRTables.order_MR515;
            serial[serial_offset] = 0x8;
            for (j = 5; j < 108; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset] += 128;
                }
                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] = (byte) ((serial[serial_offset] & 0xff) >> 1);
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR59) {
            mask = AMRTables.order_MR59;
            serial[serial_offset] = 0x10;
            for (j = 5; j < 123; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset] += 128;
                }
                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] = (byte) ((serial[serial_offset] & 0xff) >> 1);
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR67) {

            mask = AMRTables.order_MR67;
            serial[serial_offset] = 0x18;
            for (j = 5; j < 139; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset] += 128;
                }
                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] = (byte) ((serial[serial_offset] & 0xff) >> 1);
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR74) {
            mask = AMRTables.order_MR74;
            serial[serial_offset] = 0x20;
            for (j = 5; j < 153; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset] += 128;
                }
                mask_offset+=2;
                if ((j %8) != 0) {
                    serial[serial_offset] = (byte) ((serial[serial_offset] & 0xff) >> 1);
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR795) {
            mask = AMRTables.order_MR795;
            serial[serial_offset] = 0x28;
            for (j = 5; j < 164; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset] += 128;

                }
                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] = (byte) ((serial[serial_offset] & 0xff) >> 1);
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR102) {
            mask = AMRTables.order_MR102;
            serial[serial_offset] = 0x30;
            for (j = 5; j < 209; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset] += 128;
                }
                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] = (byte) ((serial[serial_offset] & 0xff) >> 1);
                } else {
                    serial_offset++;
                }
            }
        } else if (codAMR.used_mode == AMRConstants.MR122) {

            mask = AMRTables.order_MR122;
            serial[serial_offset] = 0x38;
            for (j = 5; j < 249; j++) {
                if ((prm[mask[mask_offset]] & mask[mask_offset+1]) != 0) {
                    serial[serial_offset] += 128;

                }
                mask_offset+=2;
                if ((j % 8) != 0) {
                    serial[serial_offset] = (byte) ((serial[serial_offset] & 0xff) >> 1);
                } else {
                    serial_offset++;
                }
            }
        }

        /* put the last odd bits to MSBs and clear LSBs */
        serial[serial_offset] = (byte) ((serial[serial_offset] & 0xff) >> (8 - (j % 8)));
        
        return (AMRTables.block_size[codAMR.used_mode]);
    }

    /**
     * Expands each parameter into one short per bit, with field widths taken from that mode's
     * bitno table, and advances bits_offset past each field. A mode outside these nine writes
     * nothing.
     */
    void Prm2Bits(int mode, short[] prms, short[] bits, int bits_offset)
    {
        switch (mode) {
        case AMRConstants.MR475:

            for (int i = 0; i < AMRConstants.PRMNO_MR475; i++) {
                Int2Bin(prms[i], AMRTables.bitno_MR475[i], bits, bits_offset);
                bits_offset += AMRTables.bitno_MR475[i];
            }
            break;
        case AMRConstants.MR515:

            for (int i = 0; i < AMRConstants.PRMNO_MR515; i++) {
                Int2Bin(prms[i], AMRTables.bitno_MR515[i], bits, bits_offset);
                bits_offset += AMRTables.bitno_MR515[i];
            }
            break;
        case AMRConstants.MR59:

            for (int i = 0; i < AMRConstants.PRMNO_MR59; i++) {
                Int2Bin(prms[i], AMRTables.bitno_MR59[i], bits, bits_offset);
                bits_offset += AMRTables.bitno_MR59[i];
            }
            break;
        case AMRConstants.MR67:

            for (int i = 0; i < AMRConstants.PRMNO_MR67; i++) {
                Int2Bin(prms[i], AMRTables.bitno_MR67[i], bits, bits_offset);
                bits_offset += AMRTables.bitno_MR67[i];
            }
            break;
        case AMRConstants.MR74:

            for (int i = 0; i < AMRConstants.PRMNO_MR74; i++) {
                Int2Bin(prms[i], AMRTables.bitno_MR74[i], bits, bits_offset);
                bits_offset += AMRTables.bitno_MR74[i];
            }
            break;
        case AMRConstants.MR795:

            for (int i = 0; i < AMRConstants.PRMNO_MR795; i++) {
                Int2Bin(prms[i], AMRTables.bitno_MR795[i], bits, bits_offset);
                bits_offset += AMRTables.bitno_MR795[i];
            }
            break;
        case AMRConstants.MR102:

            for (int i = 0; i < AMRConstants.PRMNO_MR102; i++) {
                Int2Bin(prms[i], AMRTables.bitno_MR102[i], bits, bits_offset);
                bits_offset += AMRTables.bitno_MR102[i];
            }
            break;
        case AMRConstants.MR122:

            for (int i = 0; i < AMRConstants.PRMNO_MR122; i++) {
                Int2Bin(prms[i], AMRTables.bitno_MR122[i], bits, bits_offset);
                bits_offset += AMRTables.bitno_MR122[i];
            }
            break;
        case AMRConstants.MRDTX:

            for (int i = 0; i < AMRConstants.PRMNO_MRDTX; i++) {
                Int2Bin(prms[i], AMRTables.bitno_MRDTX[i], bits, bits_offset);
                bits_offset += AMRTables.bitno_MRDTX[i];
            }
            break;
        default:

            break;
        }
    }

    /**
     * Writes the low no_of_bits bits of value most significant first, starting at bits_offset.
     * Example value 5 with 3 bits at offset 10 gives bits[10]=1, bits[11]=0, bits[12]=1. The
     * running index is a short, so no_of_bits + bits_offset must stay within short range.
     */
    void Int2Bin(short value, short no_of_bits, short[] bitstream, int bits_offset)
    {
        short bitstream_offset;

        // bits are written from the last position backwards, LSB first
        bitstream_offset = (short) (no_of_bits + bits_offset);
        for (int i = 0; i < no_of_bits; i++) {
            int bit = (value & 1);
            if (bit == 0) {
                bitstream[--bitstream_offset] = 0;
            } else {
                bitstream[--bitstream_offset] = 1;
            }
            value >>= 1;
        }
    }


}
