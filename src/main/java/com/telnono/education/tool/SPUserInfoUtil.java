/*
 * Stores and reads the user's profile and settings as strings in the private SharedPreferences
 * file "user_info", going through SharedPreferenceUtils. Each setter commits a one-entry map, so
 * it changes one key and leaves the others as they were. Each getter loads the whole file and
 * casts one entry to String, returning null when the key was never saved.
 */
package com.telnono.education.tool;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SPUserInfoUtil {
	/**
	 * Push values are strings, not numbers; setPushState stores one of these, and getPushState
	 * returns it unchanged or null if never set.
	 */
	public static String CODE_PUSH_ON = "1"; // 打开
	public static String CODE_PUSH_OFF = "2"; // 关闭
	private static String SP_USER_INFO = "user_info";
	private static String SP_USER_PASSWORD = "password";
	private static String SP_USER_PHONE = "phone";
	private static String SP_USER_UID = "uid";
	private static String SP_USER_PHOTO = "photo";
	private static String SP_USER_NICKNAME = "nick_name";
	private static String SP_USER_AGE = "age";
	private static String SP_USER_LOCATION = "location";
	private static String SP_USER_PUSH = "push";
	/**
	 * Key under which setListSize stores the list size; the value is kept as a String.
	 */
	private static String SP_LSIT_SIZE = "list_size";
	private static String SP_CITY = "city";

	public static String getListSize(Context act) {
		Map<String, Object> userInfo = SharedPreferenceUtils
				.getSharedPreference(act, SP_USER_INFO);
		// A value stored under this key by other code as a non-String type would make this cast
		// throw ClassCastException.
		return (String) userInfo.get(SP_LSIT_SIZE);
	}

	/**
	 * Passing null stores nothing, because SharedPreferenceUtils skips values that match none of
	 * its types, so the previous value stays.
	 */
	public static void setListSize(Context act, String listSize) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SP_LSIT_SIZE, listSize);
		SharedPreferenceUtils.saveSharedPreference(act, SP_USER_INFO, map);
	}

	public static String getPassword(Context act) {
		Map<String, Object> userInfo = SharedPreferenceUtils
				.getSharedPreference(act, SP_USER_INFO);
		// Returns the password exactly as setPassword stored it.
		return (String) userInfo.get(SP_USER_PASSWORD);
	}

	/**
	 * The password is written as given into the preference file.
	 */
	public static void setPassword(Context act, String password) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SP_USER_PASSWORD, password);
		SharedPreferenceUtils.saveSharedPreference(act, SP_USER_INFO, map);
	}

	public static String getPushState(Context act) {
		Map<String, Object> userInfo = SharedPreferenceUtils
				.getSharedPreference(act, SP_USER_INFO);
		return (String) userInfo.get(SP_USER_PUSH);
	}

	public static void setPushState(Context act, String pushState) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SP_USER_PUSH, pushState);
		SharedPreferenceUtils.saveSharedPreference(act, SP_USER_INFO, map);
	}

	/**
	 * Like every setter here, this commits immediately, and the getter sees the value on its next
	 * call.
	 */
	public static void setPhone(Context act, String phone) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SP_USER_PHONE, phone);
		SharedPreferenceUtils.saveSharedPreference(act, SP_USER_INFO, map);
	}

	public static String getPhone(Context act) {
		Map<String, Object> userInfo = SharedPreferenceUtils
				.getSharedPreference(act, SP_USER_INFO);
		return (String) userInfo.get(SP_USER_PHONE);
	}

	/**
	 * Setting a null uid leaves the old uid in place; there is no method here that removes a key.
	 */
	public static void setUid(Context act, String uid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SP_USER_UID, uid);
		SharedPreferenceUtils.saveSharedPreference(act, SP_USER_INFO, map);
	}

	public static String getUid(Context act) {
		Map<String, Object> userInfo = SharedPreferenceUtils
				.getSharedPreference(act, SP_USER_INFO);
		return (String) userInfo.get(SP_USER_UID);
	}

	/**
	 * Only the string is stored, whatever form the caller uses for the photo.
	 */
	public static void setPhoto(Context act, String photo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SP_USER_PHOTO, photo);
		SharedPreferenceUtils.saveSharedPreference(act, SP_USER_INFO, map);
	}

	public static String getPhoto(Context act) {
		Map<String, Object> userInfo = SharedPreferenceUtils
				.getSharedPreference(act, SP_USER_INFO);
		return (String) userInfo.get(SP_USER_PHOTO);
	}

	/**
	 * The nickname is stored under "nick_name".
	 */
	public static void setNickName(Context act, String nickName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SP_USER_NICKNAME, nickName);
		SharedPreferenceUtils.saveSharedPreference(act, SP_USER_INFO, map);
	}

	public static String getNickName(Context act) {
		Map<String, Object> userInfo = SharedPreferenceUtils
				.getSharedPreference(act, SP_USER_INFO);
		return (String) userInfo.get(SP_USER_NICKNAME);
	}

	/**
	 * Age is kept as a String, so callers parse it themselves.
	 */
	public static void setAge(Context act, String age) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SP_USER_AGE, age);
		SharedPreferenceUtils.saveSharedPreference(act, SP_USER_INFO, map);
	}

	public static String getAge(Context act) {
		Map<String, Object> userInfo = SharedPreferenceUtils
				.getSharedPreference(act, SP_USER_INFO);
		return (String) userInfo.get(SP_USER_AGE);
	}

	/**
	 * Location and city are separate keys; setting one does not change the other.
	 */
	public static void setLocation(Context act, String location) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SP_USER_LOCATION, location);
		SharedPreferenceUtils.saveSharedPreference(act, SP_USER_INFO, map);
	}

	public static String getLocation(Context act) {
		Map<String, Object> userInfo = SharedPreferenceUtils
				.getSharedPreference(act, SP_USER_INFO);
		return (String) userInfo.get(SP_USER_LOCATION);
	}

	public static void setCity(Context act, String city) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SP_CITY, city);
		SharedPreferenceUtils.saveSharedPreference(act, SP_USER_INFO, map);
	}

	/**
	 * Returns null until setCity has stored a non-null value.
	 */
	public static String getCity(Context act) {
		Map<String, Object> userInfo = SharedPreferenceUtils
				.getSharedPreference(act, SP_USER_INFO);
		return (String) userInfo.get(SP_CITY);
	}
}
