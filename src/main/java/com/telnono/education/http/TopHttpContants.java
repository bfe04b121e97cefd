/*
 * Builds endpoint URLs by putting an API base address in front of relative path constants. The
 * base is the built-in address unless the JVM system property "focusapi.url" is set, in which case
 * that value wins.
 */
package com.telnono.education.http;

import android.content.Context;

public class TopHttpContants {

	public static String getIP(Context act) {
		String url = "http://203.0.113.10:8080/FocusAPI/";

		// System.getProperty returns the second argument when the property is not set.
		return System.getProperty("focusapi.url", url);
	}
	
	public static String getURL(Context act, String type) {
		StringBuilder sb = new StringBuilder();
		sb.append(getIP(act));
		// The type is appended with no separator, so the base must end with '/'. Most constants
		// end with '?', so callers can append a query string directly.
		sb.append(type);
		return sb.toString();
	}
	
	public static String NEWS_TYPE_LIST = "type/list?";//新闻类型列表
	public static String NEWS_LIST = "news/list?";//新闻列表
	public static String NEWS_RECOMMEND_LIST = "news/recommend?";//推荐新闻列表
	public static String NEWS_COMMENT_LIST = "news/comment/list?";//评论列表
	public static String NEWS_TOP = "news/top?";//置顶新闻
	public static String NEWS_TREAD = "news/tread?";//踩一下
	public static String NEWS_QUERY = "news/query?";//查询新闻
	public static String NEWS_REGISTER = "user/register/phone?";//注册
	public static String NEWS_USER_UPDATE = "user/update?";//更新用戶信息
	public static String NEWS_SMS = "user/code/send?";//短信验证码
	public static String NEWS_USER_LOGIN = "user/login?";//登录
	public static String NEWS_USER_RESET_PASSWORD ="user/reset/password?";//修改密码
	/**
	 * Unlike the others, this path has no '?', so it is used as a plain page address.
	 */
	public static String NEWS_PROTOCOL ="protocol.jsp";//协议
	public static String NEWS_UPLOAD_IMAGE = "image/upload?";//上传图片
	public static String NEWS_COLLECT_ENSHRINE = "news/enshrine/list?"; //收藏列表 
	public static String NEWS_COLLECT_ADD = "news/enshrine/add?"; //添加收藏
	public static String NEWS_COLLECT_CANCEL = "news/enshrine/cancel?"; //取消收藏
	public static String NEWS_DEATAILS_URL = "news/info?";	//新闻详细
	public static String NEWS_COMMENT_ADD = "news/comment/add?";	//提交评论
	public static String NEWS_VALIDATE_CODE  ="user/register/validate?";	//验证码校验
	
}
