/*
 * Maps JSON objects onto plain beans by reflection, matching keys to field names, and builds lists
 * of beans from arrays.
 */
package com.telnono.education.tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Fills beans from JSON: each int or String field, declared in the class or a superclass, takes the
 * value of the key of its name. A missing or null key leaves the field as it is.
 */
public class JsonAPI {

	public static <T> ArrayList<T> jsonToList(Class<T> c, JSONArray array) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// An element that is not an object, or a bean that fails to build, aborts the whole
			// list with an exception.
			list.add(jsonToObject(c, array.getJSONObject(i)));
		}
		return list;
	}

	public static <T> T jsonToObject(Class<T> c, JSONObject json) throws Exception {
		// The class needs a no-argument constructor; private fields are reached through
		// setAccessible.
		T object = c.getDeclaredConstructor().newInstance();
		// Walks up the class chain, stopping before Object, so inherited fields such as those of a
		// base bean are filled too.
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				String name = f.getName();
				int mod = f.getModifiers();
				// Static and final fields are skipped because they are not values that each object
				// holds.
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || json.isNull(name)) {
					continue;
				}
				f.setAccessible(true);
				if (f.getType() == int.class) {
					try {
						// getInt also takes numeric strings such as "12"
						f.setInt(object, json.getInt(name));
					} catch (JSONException e) {
						// not a number: the field keeps its value
					}
				} else if (f.getType() == String.class) {
					// optString turns any value into text, so the number 5 becomes "5"; fields of
					// other types are left untouched.
					f.set(object, json.optString(name));
				}
			}
		}
		return object;
	}
}
