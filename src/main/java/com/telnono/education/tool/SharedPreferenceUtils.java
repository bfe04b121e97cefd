/*
 * Wraps Android SharedPreferences. One method writes a map of typed values into a named private
 * file in a single commit; the other reads back every entry of that file.
 */
package com.telnono.education.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferenceUtils {

	/**
	 * 保存SharedPreference
	 * 
	 * @param context
	 *            上下文
	 * @param shared
	 *            文件名
	 * @param map
	 *            Map<String, Object> 数据源(String、Integer、Boolean、Float、Long)
	 * @return 是否保存成功
	 */
	public static boolean saveSharedPreference(Context context, String shared,
			Map<String, Object> map) {
		// MODE_PRIVATE limits the file to this app; the same name always opens the same file.
		SharedPreferences sp = context.getSharedPreferences(shared,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Values that are none of the five handled types, including null, are skipped silently
		// rather than removing the key.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object object = entry.getValue();
			if (object instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) object);
			} else if (object instanceof Float) {
				editor.putFloat(entry.getKey(), (Float) object);
			} else if (object instanceof Long) {
				editor.putLong(entry.getKey(), (Long) object);
			} else if (object instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) object);
			} else if (object instanceof String) {
				editor.putString(entry.getKey(), (String) object);
			}
		}
		// commit writes synchronously and returns false if the write failed; keys not in the map
		// keep their stored values.
		boolean success = editor.commit();
		return success;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> getSharedPreference(Context context,
			String shared) {
		SharedPreferences sp = context.getSharedPreferences(shared,
				Context.MODE_PRIVATE);
		// The unchecked cast is needed because getAll returns Map<String, ?>.
		Map<String, Object> map = (Map<String, Object>) sp.getAll();
		return map;
	}
}
