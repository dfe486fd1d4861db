/*
 * Converts bytes to lowercase two-digit hex text and parses such text back, at two characters per
 * byte.
 */
package com.Dallelix.MyTBox.Sign;

/**
 * Bytes to hex text and back.
 */
public class NumberStringUtil {

	public static String bytesToHexString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// b & 0xFF turns a negative byte into 0..255, so the byte 0x80 prints as "80".
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToBytes(String hex)
	{
		// With an odd length the last character is dropped, and a pair that is not hex throws
		// NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
