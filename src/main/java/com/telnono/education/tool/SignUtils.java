/*
 * Computes request signatures. Parameter names are sorted and joined as name=value with '&', then
 * the app id and secret are appended and CR/LF characters removed. The result is MD5-hashed as
 * UTF-8, written as lowercase hex, and cut to its middle 16 characters. One overload takes a map,
 * the other parses "k=v&k=v" text. getCallbackSignature signs a raw message, and stringToMD5
 * returns the full 32-character hex digest.
 */
package com.telnono.education.tool;

import android.content.Context;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignUtils {
	/**
	 * ID and APPSERCRET are appended right after the last pair with no separator: {b=2,a=1} signs
	 * "a=1&b=2" + ID + APPSERCRET.
	 */
	public static final String ID = "YOUR_APP_ID";
	public static final String APPSERCRET = "YOUR_APP_SECRET";

	/**
	 * 
	 * 服务器端验证签名
	 * 
	 */
	public static synchronized String getSignature(Context cxt, HashMap<String, String> params)
			throws Exception {
		List<String> names = new ArrayList<String>();
		Set<Map.Entry<String, String>> set = params.entrySet();
		Iterator<Map.Entry<String, String>> iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			names.add(key);
		}

		// Same order as String.compareTo, by UTF-16 code unit, so "Z" sorts before "a".
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2) > 0 ? 1 : o1.compareTo(o2) < 0 ? -1
						: 0;
			}
		});

		StringBuffer paramBuffer = new StringBuffer();
		int j = 0;
		for (String name : names) {
			j++;
			paramBuffer.append(name).append("=")
					.append(params.get(name));
			// '&' goes only between pairs, never after the last one.
			if (j < names.size()) {
				paramBuffer.append("&");
			}
		}
		paramBuffer.append(ID).append(APPSERCRET);

		// Line breaks are removed after joining, so a value containing one signs as if it had
		// none.
		String param = paramBuffer.toString().replaceAll("\n", "")
				.replaceAll("\r", "");
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(param.getBytes("UTF-8"));
		StringBuffer result = new StringBuffer();
		byte[] digest = md5.digest();
		for (int i = 0; i < digest.length; i++) {
			char[] digit = new char[2];
			// Each nibble becomes a character: 0–9 plus 48 gives '0'–'9', and 10–15 plus 87 gives
			// 'a'–'f'. For example, byte 0x3F becomes "3f".
			digit[0] = (char) ((digest[i] & 0XFF) >>> 4);
			digit[0] = (char) (digit[0] + ((digit[0] < 10) ? 48 : 87));
			digit[1] = (char) (digest[i] & 0X0F);
			digit[1] = (char) (digit[1] + ((digit[1] < 10) ? 48 : 87));
			result.append(digit);
		}
		// The 32 hex characters are cut to indexes 8 through 23, giving 16 characters.
		return result.toString().substring(8, 24);
	}

	/**
	 * 
	 * 服务器端验证签名
	 * 
	 */
	public static String getSignature(Context cxt, String param) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		List<String> names = new ArrayList<String>();
		String[] pairs = param.split("&");
		for (String pair : pairs) {
			// The limit of 2 keeps later '=' in the value, so "a=b=c" gives key a and value "b=c".
			// Pieces without '=' are dropped.
			String[] keyValue = pair.split("=", 2);
			if(keyValue.length==2){
				String key = keyValue[0];
				String val = keyValue[1];
				// With a repeated key, the map keeps the last value but names holds the key twice,
				// so "a=1&a=2" signs as "a=2&a=2". Values are signed as they appear, with no
				// URL-decoding.
				params.put(key, val);	
				names.add(key);
			}
		}

		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2) > 0 ? 1 : o1.compareTo(o2) < 0 ? -1
						: 0;
			}
		});

		StringBuffer paramBuffer = new StringBuffer();
		int j = 0;
		for (String name : names) {
			j++;
			paramBuffer.append(name).append("=")
					.append(params.get(name));
			if (j < names.size()) {
				paramBuffer.append("&");
			}
		}
		paramBuffer.append(ID).append(APPSERCRET);

		String p = paramBuffer.toString().replaceAll("\n", "")
				.replaceAll("\r", "");
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(p.getBytes("UTF-8"));
		StringBuffer result = new StringBuffer();
		byte[] digest = md5.digest();
		for (int i = 0; i < digest.length; i++) {
			char[] digit = new char[2];
			digit[0] = (char) ((digest[i] & 0XFF) >>> 4);
			digit[0] = (char) (digit[0] + ((digit[0] < 10) ? 48 : 87));
			digit[1] = (char) (digest[i] & 0X0F);
			digit[1] = (char) (digit[1] + ((digit[1] < 10) ? 48 : 87));
			result.append(digit);
		}
		return result.toString().substring(8, 24);
	}

	public static String stringToMD5(String value) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] bytes = md5.digest(value.getBytes("UTF-8"));
		// hex16 is the hex string
		StringBuilder hex16 = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// A leading zero is added because toHexString drops it; 0x0a gives "a", which becomes
			// "0a".
			if ((b & 0xFF) < 0x10)
				hex16.append("0");
			hex16.append(Integer.toHexString(b & 0xFF)); // Convert into HEX
		}
		return hex16.toString();
	}

	public static String getCallbackSignature(Context cxt, String msg)
			throws Exception {
		// The message is joined to the id and secret with no separator. Unlike getSignature, CR/LF
		// are not stripped before hashing.
		String param = msg + ID + APPSERCRET;

		StringBuffer result = new StringBuffer();
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(param.getBytes("UTF-8"));
		byte[] digest = md5.digest();
		for (int i = 0; i < digest.length; i++) {
			char[] digit = new char[2];
			digit[0] = (char) ((digest[i] & 0XFF) >>> 4);
			digit[0] = (char) (digit[0] + ((digit[0] < 10) ? 48 : 87));
			digit[1] = (char) (digest[i] & 0X0F);
			digit[1] = (char) (digit[1] + ((digit[1] < 10) ? 48 : 87));
			result.append(digit);
		}
		return result.toString().substring(8, 24);
	}

}
