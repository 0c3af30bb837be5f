/*
 * Bit reader for H.264 parameter sets: u reads fixed-width fields MSB-first, ue decodes unsigned
 * Exp-Golomb codes, se maps them to signed. ue stores the next bit offset in static startBit;
 * passing -1 continues from there.
 */
package com.soltetor.camera.util;

public class H264SPSPaser {

	private static final String TAG = H264SPSPaser.class.getSimpleName();
	private static int startBit = 0;

	public static short u(byte[] bs, int bitnum, int start) {
		short res = 0; // 最大不过16位
		for (int i = 0; i < bitnum; i++) {
			res <<= 1;
			// 判断指定的位是否存在
			if ((bs[(start / 8)] & (0x80 >> (start % 8))) != 0) {
				res += 1;
			}
			start++;
		}
		return res;
	}

	public static short ue(byte[] bs, int start) {
		if (start == -1) {
			start = startBit;
		}
		int zeroNum = 0;
		while (u(bs, 1, start) != 1) {
			zeroNum++;
			start++;
		}
		// 跳过分隔的 1 位
		start++;
		// 有效位串的长度为 zero_number+1
		short value = (short) (Math.pow(2, zeroNum) - 1 + u(bs, zeroNum, start));
		startBit = start + zeroNum;
		return value;
	}

	public static int se(byte[] bs, int start) {
		short val = ue(bs, start);
		// Maps 1, 2, 3, 4 to +1, -1, +2, -2; 6 becomes -3.
		return (int) (Math.pow((-1), val + 1) * (Math.ceil(val / 2.0)));

	}
}
