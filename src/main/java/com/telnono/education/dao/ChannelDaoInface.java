/*
 * Declares a cache store for channel items. The list and view methods run a query with selection
 * arguments and return rows as string maps, while add, update and delete each return a boolean.
 */
package com.telnono.education.dao;

import android.content.ContentValues;

import com.telnono.education.bean.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {

	public List<Map<String, String>> listCache(String sql, String[] selectionArgs);
	public boolean addCache(ChannelItem channelItem);
	public boolean updateCache(ContentValues values, String where, String[] whereValue);
	public boolean deleteCache(String where, String[] whereValue);
	public Map<String, String> viewCache(String sql, String[] selectionArgs);
	public void clearFeedTable();
}
