/*
 * Sends URL-encoded UTF-8 form POSTs over HttpURLConnection and returns the response text. Both
 * public methods go through the private post. submintDataByHttpClientDoPost blocks and parses the
 * text as a JSONObject. httpUtilsByPost runs post on a fresh thread and hands the text, or the
 * exception, back through a main-looper Handler to an xUtils RequestCallBack.
 */
package com.gallador.ztp2p.net;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 表单POST请求。
 */
public class HttpPostUtils {

	/**
	 * 同步POST表单（值为null的参数不发送），返回的JSON解析为JSONObject。只在子线程中调用。
	 */
	public static JSONObject submintDataByHttpClientDoPost(Map<String, String> params, String url) throws Exception {
		// Throws JSONException if the body is not a JSON object, including an error page returned
		// for a status of 400 or above.
		return new JSONObject(post(params, url));
	}

	/**
	 * 异步POST表单，在UI线程回调原始的返回文本。
	 */
	public static void httpUtilsByPost(final Map<String, String> params, final String url,
									   final RequestCallBack<String> callBack) {
		// Bound to the main looper, so both callbacks run on the UI thread whichever thread calls
		// this.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Starts a new thread on each call, with no pool and no way to cancel.
		new Thread() {
			@Override
			public void run() {
				try {
					final String body = post(params, url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Any exception from post, such as a timeout or I/O error, arrives
							// wrapped in HttpException; its message may be null.
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private static String post(Map<String, String> params, String url) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Null values are dropped, so {a=1, b=null, c=x y} becomes a=1&c=x+y, in the map's
			// iteration order.
			if (e.getValue() == null) {
				continue;
			}
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting may take up to 10 s and each read up to 20 s; going past either throws
			// SocketTimeoutException out of post.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// A status of 400 or above does not throw here; the error body is read and returned
			// like a normal one.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws, so the connection is released.
			conn.disconnect();
		}
	}
}
