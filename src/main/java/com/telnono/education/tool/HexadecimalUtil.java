/*
 * Converts byte arrays to and from hexadecimal text.
 */
package com.telnono.education.tool;

/**
 * Bytes to upper-case hex text and back, two digits a byte.
 */
public class HexadecimalUtil {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String toString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask after the shift drops the sign bits, so a negative byte such as -1 gives
			// FF.
			sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
		}
		return sb.toString();
	}

	public static byte[] toBytes(String hex) {
		// A string of odd length loses its last digit, and a pair that is not hex throws
		// NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
