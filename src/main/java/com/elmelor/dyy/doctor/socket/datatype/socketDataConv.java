/*
 * Converts between Java values and big-endian byte arrays for socket packets. It also offers
 * C-style zero-terminated copy and compare helpers and UTF-8 decoding. Every writer fills the
 * caller's array in place and returns that same array. The readers index into the array directly,
 * so offsets must leave room for the full width.
 */
package com.elmelor.dyy.doctor.socket.datatype;

import java.io.UnsupportedEncodingException;

public class socketDataConv {
	
	/**
	 * Copies bytes up to and including the first zero in arr2; arr2 must contain a zero and arr1
	 * must be long enough to hold it.
	 */
	public static byte[] strcpy(byte[] arr1, byte[] arr2)
	{
		int i = 0;
		while (arr2[i] != 0)
			arr1[i] = arr2[i++];
		arr1[i] = 0;
		return arr1;
	}
	
	public static byte[] short2byte(byte[] data,int offset,short value){
		data[offset]=(byte)(value>>8);
		// The short is promoted to int, and <<24>>>24 keeps only its low byte; for example 0x1234
		// writes 0x12 then 0x34.
		data[offset+1]=(byte)(value<<24>>>24);
		return data;
	}
	public static byte[] int2byte(byte[] data,int offset,int value){
		data[offset]=(byte)(value>>24);
		data[offset+1]=(byte)(value<<8>>>24);
		data[offset+2]=(byte)(value<<16>>>24);
		data[offset+3]=(byte)(value<<24>>>24);
		return data;
	}
	public static byte[] long2byte(byte[] data,int offset,long value){
		data[offset]=(byte)(value>>56);
		data[offset+1]=(byte)(value<<8>>>56);
		data[offset+2]=(byte)(value<<16>>>56);
		data[offset+3]=(byte)(value<<24>>>56);
		data[offset+4]=(byte)(value<<32>>>56);
		data[offset+5]=(byte)(value<<40>>>56);
		data[offset+6]=(byte)(value<<48>>>56);
		data[offset+7]=(byte)(value<<56>>>56);
		return data;
	}
	
	/**
	 * Returns true only when both arrays match element by element up to a shared '\0'; the first
	 * mismatch ends the loop with false.
	 */
	public static boolean strcmp(char[] c1, char[] c2) {

		boolean ok = false;
		int i = 0;
		while (c1[i] == c2[i]) {
			if (c2[i] == '\0') {
				ok = true;
				break;
			}
			i++;
		}
		return ok;
	}
	
	public static short byte2short(byte[] b, int addr) {
		byte[] data = new byte[2];
		data[0] = b[addr];
		data[1] = b[addr + 1];
		// The & 0xff masks stop sign extension, so bytes 0x01 0xFF give 0x01FF (511), not a
		// negative low byte.
		return (short) ((((short) data[0]) & 0xff) << 8 | ((short) data[1]) & 0xff);
	}

	public static int byte2int(byte[] data, int offset) {
		int value = 0;
		int index;
		// Accumulates four bytes most-significant first; bytes 00 00 01 02 give 258.
		for (index = offset; index < offset + 4; index++) {
			value <<= 8;
			value |= (data[index] & 0x00ff);
		}
		return value;
	}
	
	public static byte[] arrcpy(byte[] arr1,byte[] arr2,int offset1,int offset2,int len) 
	{
		// Copies len bytes from arr2 starting at offset2 into arr1 starting at offset1.
		for(int i=offset1;i<(len+offset1);i++){
			arr1[i]=arr2[i-offset1+offset2];
		}
		return arr1;
	}
	
	public static String byte2string(byte[] data,int offset,int len){
		byte[] c = new byte[len];
		String s=null;
		try {
			s = new String(arrcpy(c, data, 0, offset, len),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Returns null only if the UTF-8 decode throws.
		return s;
	}
}
