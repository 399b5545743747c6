/*
 * Posts a form to a server on a background thread and reports the JSON answer through
 * OnCvDataEvent on the main thread. load starts the thread, post builds and sends the body, and
 * the parsed data object is kept for getData. Subclasses can act on success in onLoaded before the
 * listener is told.
 */
package com.weltaria.common.ct;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 向服务器提交表单并读取回答：{"code":0,"data":{...}} 为成功，否则 msg 为错误信息。
 * 在后台线程加载，在主线程回调 OnCvDataEvent。
 */
public class CvHelper {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final String url;
	private final Map<String, String> params;
	private final OnCvDataEvent event;
	/**
	 * Written on the worker thread and read by the callbacks that run after the main-thread post;
	 * it stays unset when the request or the parsing fails.
	 */
	private JSONObject data;

	public CvHelper(String url, Map<String, String> params, OnCvDataEvent event) {
		this.url = url;
		this.params = params;
		this.event = event;
	}

	public JSONObject getData() {
		return data;
	}

	public void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error;
				try {
					JSONObject answer = new JSONObject(post());
					// A missing code counts as -1, which is an error; a missing msg gives the
					// generic unknown-error text.
					error = answer.optInt("code", -1) == 0 ? null : answer.optString("msg", "未知错误");
					JSONObject answerData = answer.optJSONObject("data");
					// An answer without data still leaves a non-null empty object for getData.
					data = answerData != null ? answerData : new JSONObject();
				} catch (IOException | JSONException e) {
					error = "网络错误：" + e.getMessage();
				}
				final String errMessage = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// afterFetchData comes first on both outcomes; then either onLoaded
						// followed by onDataLoaded, or only onDataError.
						event.afterFetchData();
						if (errMessage == null) {
							onLoaded();
							event.onDataLoaded(CvHelper.this);
						} else {
							event.onDataError(errMessage);
						}
					}
				});
			}
		}).start();
	}

	/** 成功时、通知 event 之前调用 */
	protected void onLoaded() {
	}

	private String post() throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// For username "a b" followed by autologin "1", the body is
			// username=a%20b&autologin=1, with keys and values in the map's order.
			body.append(body.length() > 0 ? "&" : "").append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// An HTTP error status makes getInputStream throw, and load then reports it as a
			// network error.
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					answer.write(buf, 0, n);
				}
			}
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
