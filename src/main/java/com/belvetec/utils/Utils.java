/*
 * Static, stateless helpers that pack and unpack integers in byte arrays, both low byte first and
 * high byte first. They also turn byte arrays into hex or text and format timestamps. Each method
 * works only on its arguments.
 */
package com.belvetec.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

    final private static char[] HEX_CHARS = "0123456789abcdef".toCharArray(); // Char Hex
    /**
     * Reads four bytes starting at position, lowest first, so {0x01,0x02,0x03,0x04} gives
     * 0x04030201.
     */
    public static int byteToInt_HL(byte[] b, int position) {

        int value = 0;
        value = (((b[position + 3] & 0xFF) << 24) & 0xFF000000) | (((b[position + 2] & 0xFF) << 16) & 0xFF0000) | (((b[position + 1] & 0xFF) << 8) & 0xFF00) | ((b[position + 0] & 0xFF));
        return value;
    }
    public static int byteToint(byte b){
        return b&0xff;
    }
    /**
     * High byte first, always reading indexes 0 to 3 of b.
     */
    public static int byteToint (byte []b){
        int value=0;
        value = (((b[3] & 0xFF) <<  0) & 0xFF )| (((b[2] & 0xFF) << 8) & 0xFF00) | (((b[1] & 0xFF) << 16) & 0xFF0000) |(((b[0] & 0xFF) << 24) & 0xFF000000);
        return value;
    }
    /**
     * The input is taken as whole seconds, and three zeros are appended to make milliseconds, so
     * "1" becomes 1000 ms. Null, empty or the text "null" returns an empty string, and non-digit
     * text throws NumberFormatException.
     */
    public static String timeStamp2Date(String timestampString, String formats,TimeZone timeZone) {
        if(timestampString==null||timestampString.isEmpty()||timestampString.equals("null"))
            return "";

        String format = "yyyy-MM-dd HH:mm:ss";
        if(!(formats ==null|| formats.isEmpty()))
            format = formats;


        SimpleDateFormat sdf  = new SimpleDateFormat(format);

        if(timeZone!=null)
            sdf.setTimeZone(timeZone);

        long timestamp = Long.valueOf(timestampString+"000");




        String tsStr = sdf.format(new Date(timestamp));

        return tsStr;
    }
    /**
     * Strips dashes, colons and spaces, then needs at least 14 digits: year, month, day, hour,
     * minute, second. The year goes low byte first into bytes 0 and 1, and byte 4 stays zero.
     */
    public  static byte[] getTieBytes(String string){
        String temp=string.replace("-","").replace(":","").replace(" ","");
        String year=temp.substring(0,4);
        String month=temp.substring(4,6);
        String day=temp.substring(6,8);
        String house=temp.substring(8,10);
        String min=temp.substring(10,12);
        String sec=temp.substring(12,14);
        short year1 = (short) Integer.parseInt(year);
        byte[] bytes =new byte[8];
        bytes[0] = (byte) ((year1 >> 0) & 0xFF);
        bytes[1] = (byte) ((year1 >> 8) & 0xFF);
        bytes[2] = (byte) Integer.parseInt(month);
        bytes[3] = (byte) Integer.parseInt(day);
        bytes[4] = 0x00;
        bytes[5] = (byte) Integer.parseInt(house);
        bytes[6] = (byte) Integer.parseInt(min);
        bytes[7] = (byte) Integer.parseInt(sec);
        return bytes;
    }
    public static  byte [] shortTobyte(short s){
        byte []b=new byte[2];
        b[1] = (byte) ((s >> 8) & 0xFF);
        b[0] = (byte) ((s >> 0) & 0xFF);
        return b;
    }
    /*
     * 从start开始取最多length个字节，遇到0为止，转为字符串
     */

    public static String toStr(byte[] byteArray, int start, int length) {
        // Stops at a zero byte, after length bytes, or at the array end, whichever comes first;
        // the bytes are decoded with the platform default charset.
        int i=0;
        while (i < length && start+i < byteArray.length) {
            if(byteArray[start+i] == 0) {
                break;
            }
            i++;
        }
        byte[] newArray = new byte[i];
        System.arraycopy(byteArray, start, newArray, 0, i);
        return new String(newArray);
    }

//将byte数组里面的不为零的数转化为字符串，取到第一个0为止
    public static String toString(byte[] b){
        int i=0;
        try{
            for(i=0;i<b.length;i++) if(b[i]==0) break;
            // If there is no zero byte, the result is an empty string, not the whole array.
            if(i==b.length) i=0;
            return new String(b, 0, i,"UTF-8");
        }
        catch(Exception e){
            return"";
        }
    }
    /*
     将byte转为字符串返回
     */
    public static String byteToHexString(byte[] bytes, String split) {
        // A null split or null or empty bytes give an empty string. Otherwise each byte becomes
        // two lowercase hex digits plus split, and the trailing split is cut, so {0x0A,0xFF} with
        // ":" gives "0a:ff".
        if (null == split)
            return "";
        if (null == bytes)
            return "";
        if (0 == bytes.length)
            return "";
        StringBuffer sb = new StringBuffer();
        char[] chars = new char[2];
        for (int i = 0; i < bytes.length; i++) {
            chars[0] = HEX_CHARS[(bytes[i]&0xFF) >>> 4];
            chars[1] = HEX_CHARS[(bytes[i]&0xFF) & 0x0F];
            sb.append(String.valueOf(chars)).append(split);

        }
        sb.delete(sb.length() - split.length(), sb.length());
        return sb.toString();
    }

    //快速进制转换
    public static String bytesToHexString(byte[] src){
        // Masking avoids sign extension, and single digits get a leading zero, so 0x05 becomes
        // "05"; output is uppercase with no separators.
        StringBuffer stringBuffer = new StringBuffer(src.length);
        for (int i = 0; i < src.length; i++) {
            String s = Integer.toHexString(src[i] & (0xff));

            if (s.length() < 2){
                stringBuffer.append("0");
            }
            // 不够补零

            stringBuffer.append(s.toUpperCase());
        }
        return stringBuffer.toString();
    }

    //高位在前，低位在后
    public static byte[] RevintTobyte(int i) {
        // 0x12345678 becomes {0x12,0x34,0x56,0x78}.
        byte[] abyte0 = new byte[4];
        abyte0[3] = (byte)(0xff & i);
        abyte0[2] = (byte)((0xff00 & i) >> 8);
        abyte0[1] = (byte)((0xff0000 & i) >> 16);
        abyte0[0] = (byte)((0xff000000 & i) >>> 24);
        return abyte0;
    }


    //字节转无符号整形
    public static int vtolh(byte[] valArray) {
        // Only the first four bytes count, lowest first, so {0x01,0x02} gives 0x0201.
        int value = 0;
        for (int i = 0; i < valArray.length && i < 4; i++) {
            value += ((int) valArray[i] & 0xff) << 8*i;
        }
        return value;
    }
    /**
     * Low byte first, the reverse order of RevintTobyte.
     */
    public static byte[] intTobyte(int i) {
        byte[] abyte0 = new byte[4];
        abyte0[0] = (byte) (0xff & i);
        abyte0[1] = (byte) ((i >> 8) & 0xff);
        abyte0[2] = (byte) ((i >> 16) & 0xff);
        abyte0[3] = (byte) (i >>> 24);
        return abyte0;
    }

    public static int byteArrayToInt(byte[] b) {

        return b[3] & 0xFF |

                (b[2] & 0xFF) << 8 |

                (b[1] & 0xFF) << 16 |

                (b[0] & 0xFF) << 24;

    }
    /**
     * Low byte first like vtolh, but it always reads exactly four bytes; shifting res[2] up 24 and
     * then unsigned down 8 keeps its sign bits out.
     */
    public static int byte2int(byte[] res) {
        // 一个byte数据左移24位变成0xaa000000，再右移8位变成0x00aa0000

        int targets = (res[0] & 0xff) | ((res[1] << 8) & 0xff00) // | 表示安位或

                | ((res[2] << 24) >>> 8) | (res[3] << 24);

        return targets;

    }
    /**
     * Each byte gives its high and low nibble as decimal numbers, each followed by a dot, so
     * {0x12} gives "1.2.". A leading "0" is dropped, so {0x02} gives ".2.".
     */
    public static String version(byte[]b){
        StringBuffer stringBuffer=new StringBuffer(b.length*2);
        for(int i=0;i<b.length;i++){

            stringBuffer.append((byte) ((b[i]&0xF0)>>>4));
            stringBuffer.append(".");
            stringBuffer.append((byte) ((b[i]&0x0F)));
            stringBuffer.append(".");

        }
        Log.e("temp",stringBuffer.toString());
        if(stringBuffer.toString().substring(0,1).equalsIgnoreCase("0"))
            return  stringBuffer.toString().substring(1);
        else
            return  stringBuffer.toString();
    }
    /**
     * Returns a new reversed array and leaves src unchanged.
     */
    public static byte[] changeBytes(byte[] src) {
        byte[] des = new byte[src.length];
        for (int i = 0; i < des.length; i++) {
            des[i] = src[des.length - i - 1];
        }
        return des;
    }
    /**
     * Prepends zeros until the length reaches strLength, so "7" with 3 gives "007"; longer strings
     * come back unchanged.
     */
    public static String addZeroForNum(String str, int strLength) {
        int strLen = str.length();
        if (strLen < strLength) {
            while (strLen < strLength) {
                StringBuffer sb = new StringBuffer();
                sb.append("0").append(str);// 左补0
                str = sb.toString();
                strLen = str.length();
            }
        }

        return str;
    }
}
