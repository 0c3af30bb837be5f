/*
 * Wraps a copy of a frame info header and reads fields at fixed offsets. A 16-bit codec id sits at
 * 0, a flags byte at 2, and the index and online number at 3 and 4. Two 32-bit timestamps sit at 8
 * and 12, and width and height at 16 and 20 are read only when the header is longer than 16 bytes.
 */
package com.belvetec.utils;

import java.util.Arrays;

public class AVFrameHead {

    private byte mData[];
    public int getCodecID(){
        return int16_t.toShort(mData);
    }
    public boolean isIFrame(){
        return  (getFlags() & 1) == 1;
    }
    private int getFlags(){
        // Java bytes are signed, so a flags byte above 127 comes back negative.
        return mData[2];
    }
    public int getBitConfig(){

        return ((getFlags() & 2) == 2 ? 1 : 0);
    }
    public int getChannelConfig(){
        return getFlags() & 1 ;
    }

    public int getIndex(){
        // frameInfo[3] : index
        return mData[3];
    }
    public int getOnlineNumber(){
        return mData[4];
    }

    public int getSystemTimeStamp(){
        return int32_t.toInteger(mData, 8);
    }
    public int getTimeStamp(){
        return int32_t.toInteger(mData, 12);
    }
    public int getVideoWidth(){

        return mData.length>16?int32_t.toInteger(mData, 16):0;
    }
    public int getVideoHeight(){
        return mData.length>16?int32_t.toInteger(mData, 20):0;
    }
    public AVFrameHead(byte[] _data){

        mData = Arrays.copyOf(_data, _data.length);
    }

    public int getSampleRate(){
        // Bits 2 and up select the rate: flags 0x0D gives 13 >>> 2 = 3, so 16000. A negative flags
        // value shifts to a huge index and falls to the 8000 default.
        int index = getFlags() >>> 2;
        int samplesPerSeconds = 8000;
        switch (index){
            case 1:
                samplesPerSeconds = 11025;
                break;
            case 2:
                samplesPerSeconds = 12000;
                break;
            case 3:
                samplesPerSeconds = 16000;
                break;
            case 4:
                samplesPerSeconds = 22050;
                break;
            case 5:
                samplesPerSeconds = 24000;
                break;
            case 6:
                samplesPerSeconds = 32000;
                break;
            case 7:
                samplesPerSeconds = 44100;
                break;
            case 8:
                samplesPerSeconds = 48000;
                break;
            default:
                break;

        }
        return samplesPerSeconds;
    }
}
