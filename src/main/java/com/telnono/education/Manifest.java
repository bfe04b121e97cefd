/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.telnono.education;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.telnono.education.permission.JPUSH_MESSAGE";
	}
}
