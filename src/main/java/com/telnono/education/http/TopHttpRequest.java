/*
 * Wraps each news-service endpoint in a static method that checks connectivity, builds a map of
 * string parameters, resolves the endpoint URL with TopHttpContants.getURL and posts it through
 * AsyncHttpUtils.post. Every request gets its own anonymous AsyncHttpResponseHandler. That handler
 * forwards onStart, parses the body as a JSON envelope with an integer "status" and, on status 0,
 * converts "result" with JsonAPI into the typed value given to OnRequestListener.onSuccess. A
 * non-zero status passes the envelope's "info" text to onFailed, and a transport failure calls
 * onFailed and then shows the body as a toast through serviceError. The methods keep no shared
 * state between calls; the stored user id and city come from SPUserInfoUtil, and passwords go
 * through DesUtil.encode before they are sent.
 */
package com.telnono.education.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnono.education.bean.ChannelType;
import com.telnono.education.bean.CommentDto;
import com.telnono.education.bean.LoginInfoDto;
import com.telnono.education.bean.NewslistDto;
import com.telnono.education.tool.DesUtil;
import com.telnono.education.tool.JsonAPI;
import com.telnono.education.tool.NetWorkUtils;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.tool.TopLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻列表的网络请求类
 * 
 */
public class TopHttpRequest {

	/**
	 * 数据请求回调
	 * 
	 */
	public interface OnRequestListener<T> {
		/**
		 * Relayed from the loopj handler when the request begins; it is never called when the
		 * connectivity check fails, because every request method returns before posting.
		 */
		public void onStart();

		/**
		 * statusCode is the HTTP status passed in by the handler, except in TopSearch, which
		 * replaces it with 1001 or 1002 to tell the caller which list it received.
		 */
		public void onSuccess(int statusCode, T result);

		/**
		 * erroCode is the HTTP status; msg is either the server's "info" text for a non-zero
		 * envelope status or the raw response body of a transport failure, and the latter may be
		 * empty.
		 */
		public void onFailed(int erroCode, String msg);
	}

	/**
	 * 错误标识
	 */
	protected static final int NET_ERROR = 404;
	
	/**
	 * Loads the channel type list; the stored uid is optional, while a city is always sent.
	 */
	public static void TopItemList(final Context context, final OnRequestListener<ArrayList<ChannelType>> onRequestListener) {
		// When offline, the request methods only show a toast and return, so the listener receives
		// no callback at all, not even onStart.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		String uid = SPUserInfoUtil.getUid(context);
		// An empty or missing stored uid leaves the key out instead of sending a blank value.
		if(uid!=null&&!"".equals(uid)){
			params.put("uid", uid);
		}
		// getLoction never yields an empty value, so "city" is present on every channel-list
		// request.
		params.put("city", getLoction(context));
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_TYPE_LIST);
		// The loopj handler delivers its callbacks asynchronously, after this method has already
		// returned.
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				onRequestListener.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				// Logs the whole response body at debug level before any parsing, which also
				// covers bodies that fail to parse.
				TopLog.d("onSuccess:content:" + content);
				
				try {
					JSONObject json = new JSONObject(content);
					// getInt throws when "status" is missing or not numeric; the catch below
					// absorbs that.
					int status=json.getInt("status");
					if(status==0){
						Class<ChannelType> c = ChannelType.class;
						JSONArray jsons = json.getJSONArray("result");
						// jsonToList uses the class token to map each element of the "result"
						// array onto a ChannelType.
						ArrayList<ChannelType> channelTypes = JsonAPI.jsonToList(c, jsons);
						onRequestListener.onSuccess(statusCode, channelTypes);
					}else{
						String err=json.getString("info");
						// The HTTP call succeeded but the server refused it, so the code given to
						// onFailed is a success HTTP status and the message is the server's "info"
						// text.
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					// A parse failure or a missing key is only logged here; the listener has seen
					// onStart but gets neither onSuccess nor onFailed for this request.
					TopLog.e(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				// The listener is told first, and only then is the raw body shown as a toast on
				// the main thread.
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 加载新闻列表
	 * @param context
	 * @param id 分类型Id
	 * @param start 偏移量
	 * @param size 条数
	 * @param onRequestListener
	 */
	public static void TopNewsList(final Context context,int id,int start,int size,final String action,String newsid,String uid,final OnRequestListener<ArrayList<NewslistDto>> onRequestListener){
		// action must be non-null, because equals is called on it below; uid is passed in by the
		// caller here rather than read from SPUserInfoUtil.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Numeric arguments are sent as decimal strings; for example, id 3, start 20 and size 10
		// become "3", "20" and "10".
		params.put("typeid", id+"");
		params.put("start", start+"");
		params.put("size", size+"");
		if(uid!=null&&!"".equals(uid)){
			params.put("uid", uid);
		}
		// Both "one_newsid" and "action" are added only when action is "1" and newsid is
		// non-empty. With action "1" and an empty newsid, the request carries just typeid, start,
		// size and the optional uid.
		if (action.equals("1")) {
			if (newsid!=null&&!"".equals(newsid)) {
				params.put("one_newsid", newsid);
				params.put("action", action);
			}
		}
		
		// The request goes to the NEWS_LIST endpoint, and the typeid, start and size keys are
		// always present.
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_LIST);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				onRequestListener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						Class<NewslistDto> c = NewslistDto.class;
						JSONArray jsons = json.getJSONArray("result");
						// The list is built before "result2" is read, so a missing "result2"
						// discards an otherwise valid list into the catch block.
						ArrayList<NewslistDto> newsList = JsonAPI.jsonToList(c, jsons);
						// "result2" is read for every status-0 response, whatever the action, so a
						// response without it only gets logged and the listener gets no result.
						String num = json.getString("result2");
						if (action.equals("1")) {
							// Only the action "1" request saves the count text through
							// SPUserInfoUtil.setListSize; other actions read the value and drop
							// it.
							SPUserInfoUtil.setListSize(context, num);
						}
						
						// The saved count is written before the listener is called, so the
						// listener can already read the new value from SPUserInfoUtil.
						onRequestListener.onSuccess(statusCode, newsList);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 加载相关新闻列表
	 * @param context
	 * @param id 新闻Id
	 * @param onRequestListener
	 */
	public static void TopNewsRecommendList(final Context context,String id,final OnRequestListener<ArrayList<NewslistDto>> onRequestListener){
		// Fetches the news list related to one news item, keyed only by its id.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The id is put as given, with no emptiness check, unlike the optional keys in TopNewsTop.
		params.put("newsid", id);
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_RECOMMEND_LIST);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				onRequestListener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				TopLog.d("sigin:"+headers[1].getValue());
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						Class<NewslistDto> c = NewslistDto.class;
						JSONArray jsons = json.getJSONArray("result");
						// "result" is expected to be an array here, just as in TopNewsList, and is
						// mapped onto NewslistDto the same way.
						ArrayList<NewslistDto> newsList = JsonAPI.jsonToList(c, jsons);
						onRequestListener.onSuccess(statusCode, newsList);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 加载评论列表
	 * @param context
	 * @param id 新闻Id
	 * @param onRequestListener
	 */
	public static void TopNewsCommentList(final Context context,String id,int start,int size,final OnRequestListener<ArrayList<CommentDto>> onRequestListener){
		// Comment pages use the same start/size offset scheme as TopNewsList, keyed by news id
		// instead of type id.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// String concatenation turns any id, null included, into text, so "newsid" is always
		// present in the request.
		params.put("newsid", id+"");
		params.put("start", start+"");
		params.put("size", size+"");
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_COMMENT_LIST);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				onRequestListener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						Class<CommentDto> c = CommentDto.class;
						JSONArray jsons = json.getJSONArray("result");
						// Each array element becomes a CommentDto; an empty array yields an empty
						// list that is still delivered through onSuccess.
						ArrayList<CommentDto> comments = JsonAPI.jsonToList(c, jsons);
						onRequestListener.onSuccess(statusCode, comments);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 新闻点赞
	 * @param context
	 * @param id 新闻Id
	 * @param uid 用户id
	 * @param onRequestListener 回调
	 */
	public static void TopNewsTop(final Context context,String id,String uid,final OnRequestListener<String> onRequestListener){
		// Sends a like for one news item; the listener receives the server's confirmation text,
		// not a parsed object.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// id and uid are each left out when null or empty, so the server sees only the keys that
		// have values.
		if(id!=null&&!"".equals(id)){
			params.put("id", id);
		}
		if(uid!=null&&!"".equals(uid)){
			params.put("uid", uid);
		}
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_TOP);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				onRequestListener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						// On success the envelope's "info" string is itself the result, read from
						// the same key that holds the error text on failure.
						String info =json.getString("info");
						onRequestListener.onSuccess(statusCode, info);
					}else {
						String err=json.getString("info");
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 新闻踩
	 * @param context
	 * @param id 新闻Id
	 * @param uid 用户id
	 * @param onRequestListener 回调
	 */
	public static void TopNewsTread(final Context context,String id,String uid,final OnRequestListener<String> onRequestListener){
		// Same request and response shape as TopNewsTop, differing only in the NEWS_TREAD
		// endpoint.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Empty or null values are left out here too, rather than sent as blank fields.
		if(id!=null&&!"".equals(id)){
			params.put("id", id);
		}
		if(uid!=null&&!"".equals(uid)){
			params.put("uid", uid);
		}
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_TREAD);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				onRequestListener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						// The "info" text is passed straight through as the success result.
						String info =json.getString("info");
						onRequestListener.onSuccess(statusCode, info);
					}else {
						String err=json.getString("info");
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
	
	
	
	
	/**
	 * 新闻搜索功能
	 * @param context
	 * @param title 查询标题
	 * @param start 偏移量
	 * @param size 条数
	 * @param onRequestListener
	 */
	public static void TopSearch(final Context context,String title,final int start,int size,final OnRequestListener<ArrayList<NewslistDto>> onRequestListener){
		// start is final so that the anonymous handler can read it later, when it decides which
		// list to return.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// As in TopItemList, the uid comes from SPUserInfoUtil and is sent only when it is
		// non-empty.
		String uid = SPUserInfoUtil.getUid(context);
		if(uid!=null&&!"".equals(uid)){
			params.put("uid", uid);
		}
		// The title is put unconditionally, so an empty search string still reaches the server.
		params.put("title", title);
		params.put("start", start+"");
		params.put("size", size+"");
		params.put("city", getLoction(context));
		// "createdate" is the device clock at request time, in epoch milliseconds, sent as a
		// decimal string.
		params.put("createdate", System.currentTimeMillis()+"");
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_QUERY);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				onRequestListener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						//如果存在搜索内容
						Class<NewslistDto> c = NewslistDto.class;
						JSONArray jsons = json.getJSONArray("result");
						// Both arrays are parsed with the same NewslistDto class token.
						ArrayList<NewslistDto> newsList = JsonAPI.jsonToList(c, jsons);
						
						//相似搜索列表
						JSONArray similarJsons = json.getJSONArray("result2");
						// "result2" is required on every status-0 response; without it,
						// getJSONArray throws, the error is only logged, and neither list is
						// delivered.
						ArrayList<NewslistDto> similarList = JsonAPI.jsonToList(c, similarJsons);
						
						//查询没有结果  返回结果为空  且偏移量为0
						if(newsList.size()==0&&start==0)
							onRequestListener.onSuccess(1001, similarList);
						else
							onRequestListener.onSuccess(1002, newsList);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 发送验证码接口
	 * @param context
	 * @param phone 手机号
	 * @param listener 回调
	 */
	public static void phoneSendSMS(final Context context, String phone,final OnRequestListener<String> listener){
		// Asks the server to send a verification code to the given phone number; the listener
		// receives the "info" text.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		// Parameters are built with loopj's RequestParams rather than a HashMap; both forms are
		// handed to AsyncHttpUtils.post.
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// The phone number is the only parameter sent to the SMS endpoint.
		String url = TopHttpContants.getURL(context,TopHttpContants.NEWS_SMS);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				listener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						String info = json.getString("info");
						listener.onSuccess(statusCode, info);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, listener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				// Unlike the news requests, the account requests log the failure body rather than
				// the status code.
				TopLog.e(content);
				onFailed(statusCode, content, listener);
				serviceError(context,content);
			}
		});
	}
	
	
	/**
	 * 注册接口
	 * @param context
	 * @param phone 手机号
	 * @param code 验证码
	 * @param password 密码
	 * @param listener 数据回调
	 */
	public static void accountRegister(final Context context,String phone,String code,String password,final OnRequestListener<LoginInfoDto> listener){
		// Registers an account from a phone number, a verification code and a password, and
		// returns the new user's data as LoginInfoDto.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		String encryPassword=null;
		try {
			// If encoding throws, the exception is only logged and the request still goes out,
			// with encryPassword left null.
			encryPassword = DesUtil.encode(password);
		} catch (Exception e1) {
			TopLog.e(e1);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the encoded password is put in the map; the plain password is never added as a
		// parameter.
		params.put("password", encryPassword);
		params.put("phone", phone);
		params.put("code", code);
		String url =TopHttpContants.getURL(context, TopHttpContants.NEWS_REGISTER);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				listener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						Class<LoginInfoDto> c = LoginInfoDto.class;
						// The account calls expect "result" to be a single object, not an array,
						// and map it with jsonToObject.
						JSONObject jsons = json.getJSONObject("result");
						LoginInfoDto logininfo = JsonAPI.jsonToObject(c, jsons);
						listener.onSuccess(statusCode, logininfo);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, listener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e(content);
				onFailed(statusCode, content, listener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 自己账户登陆接口
	 * @param context
	 * @param account 账户
	 * @param password 密码
	 * @param listener 数据回调
	 */
	public static void accountOfficialLogin(final Context context,String account,String password,final OnRequestListener<LoginInfoDto> listener){
		// Logs in with the app's own account; the listener receives the parsed LoginInfoDto.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		//加密密码
		String encryPassword=null;
		try {
			// The password goes through the same DesUtil.encode step as in registration.
			encryPassword = DesUtil.encode(password);
		} catch (Exception e1) {
			TopLog.e(e1);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("password", encryPassword);
		// The account value is sent under the "phone" key, so the server treats the account as a
		// phone number.
		params.put("phone", account);
		String url =TopHttpContants.getURL(context, TopHttpContants.NEWS_USER_LOGIN);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				listener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						Class<LoginInfoDto> c = LoginInfoDto.class;
						JSONObject jsons = json.getJSONObject("result");
						// The returned LoginInfoDto is passed on as is; nothing in this method
						// stores it.
						LoginInfoDto logininfo = JsonAPI.jsonToObject(c, jsons);
						listener.onSuccess(statusCode, logininfo);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, listener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e(content);
				onFailed(statusCode, content, listener);
				serviceError(context,content);
			}
		});
	}
	
	
	/**
	 * 用户修改接口
	 * @param context
	 * @param password 旧密码
	 * @param newPassword 新密码
	 * @param photo 头像
	 * @param nickname 昵称
	 * @param age 年龄
	 * @param location 地区
	 * @param uid 用户id
	 * @param listener 数据回调
	 */
	public static void TopNewsUserUpdate(final Context context,String password, String newPassword,String photo,String nickname,String age,String location,String uid,final OnRequestListener<LoginInfoDto> listener){
		// Updates the profile with only the fields the caller provides; pass null or an empty
		// string for a field that should stay unchanged.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		//加密密码
		String encryPassword=null,encryNewPassword=null;
		try {
			// Both passwords are encoded inside one try, so if the first encode throws, the second
			// is never attempted and both values stay null.
			encryPassword = DesUtil.encode(password);
			encryNewPassword = DesUtil.encode(newPassword);
		} catch (Exception e1) {
			TopLog.e(e1);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Whether a password is sent is decided by the plain text, but the encoded value is what
		// gets sent.
		if(password!=null&&!"".equals(password))
			params.put("password", encryPassword);
		if(newPassword!=null&&!"".equals(newPassword))
			params.put("newPassword",encryNewPassword );
		// For example, with only nickname "abc" and a uid given, the map holds just "nickname" and
		// "uid".
		if(photo!=null&&!"".equals(photo))
			params.put("photo",photo);
		if(nickname!=null&&!"".equals(nickname))
			params.put("nickname", nickname);
		if(age!=null&&!"".equals(age))
			params.put("age", age);
		if(location!=null&&!"".equals(location))
			params.put("location", location);
		// uid follows the same rule, so an update without a uid reaches the server with no user
		// key.
		if(uid!=null&&!"".equals(uid))
			params.put("uid", uid);
		
		
		String url =TopHttpContants.getURL(context, TopHttpContants.NEWS_USER_UPDATE);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				listener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						Class<LoginInfoDto> c = LoginInfoDto.class;
						JSONObject jsons = json.getJSONObject("result");
						// The server answers with the updated user as a LoginInfoDto, parsed the
						// same way as after login.
						LoginInfoDto logininfo = JsonAPI.jsonToObject(c, jsons);
						listener.onSuccess(statusCode, logininfo);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, listener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e(content);
				onFailed(statusCode, content, listener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 忘记密码接口
	 * @param context
	 * @param account 账户
	 * @param password 新密码
	 * @param code 验证码
	 * @param listener 数据回调
	 */
	public static void topForgetPassword(final Context context,String account,String password,String code,final OnRequestListener<LoginInfoDto> listener){
		// Resets a forgotten password using the phone number and a verification code, and returns
		// LoginInfoDto on success.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		//加密新密码
		String encryPassword=null;
		try {
			// The new password is encoded before sending, just as in registration and login.
			encryPassword = DesUtil.encode(password);
		} catch (Exception e1) {
			TopLog.e(e1);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("password", encryPassword);
		params.put("code", code);
		// The account again travels under "phone", matching the key used by login and
		// registration.
		params.put("phone", account);
		String url =TopHttpContants.getURL(context, TopHttpContants.NEWS_USER_RESET_PASSWORD);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				listener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						Class<LoginInfoDto> c = LoginInfoDto.class;
						JSONObject jsons = json.getJSONObject("result");
						LoginInfoDto logininfo = JsonAPI.jsonToObject(c, jsons);
						listener.onSuccess(statusCode, logininfo);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, listener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e(content);
				onFailed(statusCode, content, listener);
				serviceError(context,content);
			}
		});
	}
	
	
	
	/**
	 * 加载收藏列表
	 * @param context
	 * @param id 用户ID
	 * @param onRequestListener
	 */
	public static void TopCollectList(final Context context,String id,final OnRequestListener<ArrayList<NewslistDto>> onRequestListener){
		// Loads the user's saved news; the id argument is the user id, sent as "uid".
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The value is put as given, with no emptiness check.
		params.put("uid", id);
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_COLLECT_ENSHRINE);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				onRequestListener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						Class<NewslistDto> c = NewslistDto.class;
						JSONArray jsons = json.getJSONArray("result");
						// The saved items use the same NewslistDto mapping as the regular news
						// list.
						ArrayList<NewslistDto> newsList = JsonAPI.jsonToList(c, jsons);
						onRequestListener.onSuccess(statusCode, newsList);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 收藏功能
	 * @param context
	 * @param uid 用户id
	 * @param newsid 新闻Id
	 * @param onRequestListener 回调
	 */
	public static void TopNewsCollectAdd(final Context context,String uid,String newsid,final OnRequestListener<String> onRequestListener){
		// Saves a news item for a user; both values are put as given, without null or empty
		// checks.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("newsid", newsid);
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_COLLECT_ADD);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				onRequestListener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						// The "info" confirmation text is the success result.
						String info =json.getString("info");
						onRequestListener.onSuccess(statusCode, info);
					}else {
						String err=json.getString("info");
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 取消收藏功能
	 * @param context
	 * @param uid 用户id
	 * @param newsid 新闻id
	 * @param onRequestListener 回调
	 */
	public static void TopNewsCollectDelete(final Context context,String uid,String newsid,final OnRequestListener<String> onRequestListener){
		// Mirrors TopNewsCollectAdd with the same two keys; only the NEWS_COLLECT_CANCEL endpoint
		// differs.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("newsid", newsid);
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_COLLECT_CANCEL);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				onRequestListener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						// As with adding, the "info" confirmation text is the success result.
						String info = json.getString("info");
						onRequestListener.onSuccess(statusCode, info);
					}else {
						String err=json.getString("info");
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
	
	
	/**
	 * 加载新闻内容
	 * @param context
	 * @param id 新闻Id
	 * @param uid 用户id
	 * @param onRequestListener
	 */
	public static void TopNewsDetails(final Context context,String id,String uid,final OnRequestListener<NewslistDto> onRequestListener){
		// Loads the full content of one news item; id and uid are optional, in the same way as for
		// likes.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		if(id!=null&&!"".equals(id)){
			params.put("id", id);
		}
		if(uid!=null&&!"".equals(uid)){
			params.put("uid", uid);
		}
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_DEATAILS_URL);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				onRequestListener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				TopLog.d("sigin:"+headers[1].getValue());
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						Class<NewslistDto> c = NewslistDto.class;
						// The detail response carries one object in "result", so it is mapped with
						// jsonToObject rather than jsonToList.
						JSONObject jsons = json.getJSONObject("result");
						NewslistDto deatilsinfo = JsonAPI.jsonToObject(c, jsons);
						onRequestListener.onSuccess(statusCode, deatilsinfo);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 添加评论功能
	 * @param context
	 * @param uid 用户id
	 * @param newsid 新闻id
	 * @param comment 评论
	 * @param onRequestListener 回调
	 */
	public static void TopNewsCommentAdd(final Context context,String uid,String newsid,String comment,final OnRequestListener<String> onRequestListener){
		// Posts a comment; uid, newsid and the comment text are all sent as given, including empty
		// values.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("newsid", newsid);
		params.put("comment", comment);
		String url = TopHttpContants.getURL(context, TopHttpContants.NEWS_COMMENT_ADD);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				onRequestListener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						// The "info" text is the success result, as with the other write requests.
						String info =json.getString("info");
						onRequestListener.onSuccess(statusCode, info);
					}else {
						String err=json.getString("info");
						onFailed(statusCode, err, onRequestListener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e("--------- 失败----" + statusCode);
				onFailed(statusCode, content, onRequestListener);
				serviceError(context,content);
			}
		});
	}
		
	
	/**
	 * 比对验证码
	 * @param context
	 * @param phone 电话
	 * @param code 验证码
	 * @param listener 回调
	 */
	public static void getvalidate(final Context context,String phone,String code,final OnRequestListener<LoginInfoDto> listener){
		// Checks a phone and code pair against the server and returns LoginInfoDto when the server
		// accepts them.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			netError(context);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		// Uses the NEWS_VALIDATE_CODE endpoint with the same envelope handling as the other
		// account calls.
		String url =TopHttpContants.getURL(context, TopHttpContants.NEWS_VALIDATE_CODE);
		AsyncHttpUtils.post(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				listener.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				TopLog.d("onSuccess:content:" + content);
				try {
					JSONObject json = new JSONObject(content);
					int status=json.getInt("status");
					if(status==0){
						Class<LoginInfoDto> c = LoginInfoDto.class;
						JSONObject jsons = json.getJSONObject("result");
						// The parsed user data is delivered even though this call only checks a
						// code.
						LoginInfoDto logininfo = JsonAPI.jsonToObject(c, jsons);
						listener.onSuccess(statusCode, logininfo);
					}else{
						String err=json.getString("info");
						onFailed(statusCode, err, listener);
					}
				} catch (Exception e) {
					TopLog.e(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				TopLog.e(content);
				onFailed(statusCode, content, listener);
				serviceError(context,content);
			}
		});
	}
	
	/**
	 * 无网络提示
	 * @param context
	 */
	private static void netError(final Context context) {
		// The toast is posted to the main looper, so netError can be called from any thread; a new
		// Handler is created on each call.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Fixed message shown whenever the connectivity check fails; the listener is not
				// told.
				Toast.makeText(context, "没有网络，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 失败
	 * @param context
	 * @param content
	 */
	private static void serviceError(final Context context, final String content) {
		// Shows the raw failure body as a short toast, posted to the main thread for the same
		// reason as netError.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 错误
	 * @param statusCode
	 * @param content
	 * @param onRequestListener
	 */
	private static void onFailed(int statusCode, String content, OnRequestListener onRequestListener) {
		// The raw OnRequestListener type lets one helper serve every result type, because only
		// onFailed is called on it.
		try {
			TopLog.d("onFailure:content:" + content);
			if (!TextUtils.isEmpty(content)) {
				// Any exception thrown by the listener's own onFailed is caught and logged here,
				// so it does not propagate into the response handler.
				onRequestListener.onFailed(statusCode, content);
			} else {
				onRequestListener.onFailed(statusCode, content);
			}
		} catch (Exception e) {
			TopLog.e(e);
		}
	}

	
	/**
	 * 得到定位
	 * @param context
	 * @return
	 */
	private static String getLoction(Context context) {
		// Returns the stored location; a null or empty value is replaced by a fixed default city
		// name, so callers always get a non-empty string.
		String loction = SPUserInfoUtil.getLocation(context);
		if (loction == null || "".equals(loction)) {
			loction = "北京";
		}
		// For example, a stored value of "" returns the default, while a stored city name is
		// returned unchanged.
		return loction;
	}

}
