/*
 * Encrypts and decrypts strings with DES under the key held in deskey, carrying the ciphertext as
 * hex text through HexadecimalUtil. main round-trips a sample string and prints how long
 * decryption took.
 */
package com.telnono.education.tool;

import java.security.Key;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

	/**
	 * DES takes an 8-byte key; a string encoding to fewer bytes makes cipher.init throw.
	 */
	private static String deskey = "CHANGEME";

	public static String encode(String plaintext) throws Exception {

		Key key = new SecretKeySpec(deskey.getBytes(), "DES");

		// "DES" alone leaves mode and padding to the provider's defaults, so encode and decode
		// must run against the same provider to agree.
		Cipher cipher = Cipher.getInstance("DES");

		cipher.init(Cipher.ENCRYPT_MODE, key);

		// getBytes and new String below use the platform default charset, so non-ASCII text only
		// round-trips when both sides share that charset.
		byte[] cipherbyte = cipher.doFinal(plaintext.getBytes());

		String ciphertext = HexadecimalUtil.toString(cipherbyte);

		return ciphertext;

	}

	public static String decode(String ciphertext) throws Exception {
		byte[] cipherbyte = HexadecimalUtil.toBytes(ciphertext);

		Key key = new SecretKeySpec(deskey.getBytes(), "DES");

		Cipher cipher = Cipher.getInstance("DES");

		cipher.init(Cipher.DECRYPT_MODE, key);

		byte[] plainbyte = cipher.doFinal(cipherbyte);

		String plaintext = new String(plainbyte);

		return plaintext;

	}

	public static void main(String[] args) throws Exception {

		String plaintext = "1234567890123456";

		System.out.println("明文=[" + plaintext + "]");

		String ciphertext = encode(plaintext);

		System.out.println("密文=[" + ciphertext + "]");

		// Timing starts after encode, so the printed figure covers decode only.
		long start = new Date().getTime();
		plaintext = decode(ciphertext);

		System.out.println("明文=[" + plaintext + "]");

		long stop = new Date().getTime();

		System.out.println("解密耗时：" + (stop - start) + "ms");
	}
}
