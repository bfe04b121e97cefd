/*
 * Shortens server timestamps for display.
 */
package com.telnono.education.tool;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

	/**
	 * Turns the server's "yyyy-MM-dd HH:mm:ss" into "MM-dd HH:mm"; other text is returned as it is.
	 */
	public static String getTime(String creatdate) {
		// Any failure, including null or text in another format, returns the input unchanged
		// instead of throwing.
		try {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(creatdate));
		} catch (Exception e) {
			return creatdate;
		}
	}
}
