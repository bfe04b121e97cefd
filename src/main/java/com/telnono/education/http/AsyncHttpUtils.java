/*
 * Sends the app's HTTP requests through one shared static AsyncHttpClient. Each GET or POST logs
 * the URL and parameters and cancels any requests the client holds for the same Context. The
 * signed overloads then send two headers with the request: "sign", which SignUtils computes over
 * the parameters, and "appid". Because the client is shared, the 10-second timeout set in
 * signParams or the first get also applies to every later request.
 */
package com.telnono.education.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnono.education.tool.SignUtils;
import com.telnono.education.tool.TopLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class AsyncHttpUtils {

    private static  AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context cxt, String url, AsyncHttpResponseHandler responseHandler) {
        // Only this overload sets the timeout itself and sends no sign or appid headers; the URL
        // is expected to carry everything.
        client.setTimeout(10000);
        client.cancelRequests(cxt, true);
        client.get(url, responseHandler);
    }

    public static void get(Context cxt, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        TopLog.d("url:"+url);
        TopLog.d("params:"+params.toString());

        // The signature is computed over the "k=v&k=v" text that RequestParams prints, which the
        // String overload of getSignature splits back into pairs. The signed text is the same one
        // logged above.
        Header[] headers = signParams(cxt,params.toString());
        client.cancelRequests(cxt, true);
        client.get(null, url, headers, params, responseHandler);
    }

    public static void post(Context cxt, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        TopLog.d("url:"+url);
        TopLog.d("params:"+params.toString());

        Header[] headers = signParams(cxt, params.toString());
        client.cancelRequests(cxt, true);
        client.post(null, url, headers, params, null, responseHandler);
    }

    public static synchronized void post(Context cxt, String url, HashMap<String, String> mMap, AsyncHttpResponseHandler responseHandler) {
        TopLog.d("url:"+url);
        TopLog.d("params:"+mMap.toString());
        // Signing reads the map directly, before it is copied into RequestParams, so the signature
        // covers exactly the values the caller passed.
        Header[] headers = signParams(cxt,mMap);
        client.cancelRequests(cxt, true);
        RequestParams params = new RequestParams();
        Set<Map.Entry<String, String>> set = mMap.entrySet();
        Iterator<Map.Entry<String, String>> iter = set.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            params.put(key, val);
        }
        client.post(null, url, headers, params, null, responseHandler);
    }

    /**
     * For JSON text with no '&' or '=', the String overload of getSignature finds no key=value
     * pairs, so the sign header covers only the app id and secret.
     */
    public static void post(Context cxt, String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
        TopLog.d("url:" + url);
        TopLog.d("params:" + params.toString());
        Header[] headers = signParams(cxt, params.toString());
        client.cancelRequests(cxt, true);

        // If building the entity throws, se stays null and the post is still sent, with no body.
        StringEntity se = null;
        try {
            se = new StringEntity(params.toString(), "UTF-8");
        } catch (RuntimeException e) {
            TopLog.e(e);
        }

        client.post(cxt, url, headers, se, "application/json;charset=UTF-8", responseHandler);
    }

    /**
     * Any setting changed on the returned client affects every request these methods send.
     */
    public static AsyncHttpClient getClient() {
        return client;
    }

    // Each request carries its own signature: a header set on the shared client would be sent with
    // whichever request runs next.
    private static Header[] signParams(Context cxt, String params){
        // If signing throws, sign stays null and the "sign" header is still built, with a null
        // value.
        String sign = null;
        try {
            sign = SignUtils.getSignature(cxt, params);
        } catch (Exception e) {
            TopLog.e(e);
        }

        client.setTimeout(10000);
        return new Header[] { new BasicHeader("sign", sign), new BasicHeader("appid", SignUtils.ID) };
    }

    /**
     * Same as the String overload, but signs map entries, so keys and values containing '&' or '='
     * are not split apart.
     */
    private static Header[] signParams(Context cxt, HashMap<String, String> pMap) {
        String sign = null;
        try {
            sign = SignUtils.getSignature(cxt, pMap);
            TopLog.d("============sign======]" + sign);
        } catch (Exception e) {
            TopLog.e(e);
        }

        client.setTimeout(10000);
        return new Header[] { new BasicHeader("sign", sign), new BasicHeader("appid", SignUtils.ID) };
    }
}
