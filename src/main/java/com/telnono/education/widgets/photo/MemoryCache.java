/*
 * Process-wide key-value store used through static methods; every call locks the class, so threads
 * see each other's writes.
 */
package com.telnono.education.widgets.photo;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in memory by key for the life of the process, e.g. the path of a camera photo.
 */
public class MemoryCache {
	/**
	 * Entries stay until they are removed; nothing evicts them.
	 */
	private static final Map<String, Object> CACHE = new HashMap<String, Object>();

	public static synchronized void put(String key, Object value) {
		CACHE.put(key, value);
	}

	public static synchronized Object get(String key) {
		return CACHE.get(key);
	}

	public static synchronized void remove(String key) {
		CACHE.remove(key);
	}
}
