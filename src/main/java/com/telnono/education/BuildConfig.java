package com.telnono.education;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
