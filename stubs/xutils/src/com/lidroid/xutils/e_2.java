// Stand-in for the xUtils HTTP client used by the app; written from the app's calls.
package com.lidroid.xutils;

import com.lidroid.xutils.b.c;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;
import com.lidroid.xutils.c.h;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one request at a time on its own worker thread with HttpURLConnection and reports to the
 * callback on that thread (never on the caller's thread).
 */
public class e_2 {
	private int connectTimeout = 15000;
	private int readTimeout = 15000;

	public e_2() {
	}

	/** Sets both the connect and the read timeout, in milliseconds. */
	public void a(long timeoutMillis) {
		int t = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, timeoutMillis));
		connectTimeout = t;
		readTimeout = t;
	}

	/** Sets the connect timeout, in milliseconds. */
	public void a(int timeoutMillis) {
		connectTimeout = Math.max(0, timeoutMillis);
	}

	/** Sets the read timeout, in milliseconds. */
	public void b(int timeoutMillis) {
		readTimeout = Math.max(0, timeoutMillis);
	}

	/** Sends the request on a new worker thread; the callback runs on that thread. */
	public <T> void a(d method, String url, f params, com.lidroid.xutils.c.a.d<T> callback) {
		final int connect = connectTimeout;
		final int read = readTimeout;
		// This stub starts one daemon thread per call and runs callbacks on it, unlike xUtils,
		// which queues requests on a thread pool and posts callbacks to the Android main thread.
		Thread worker = new Thread(() -> run(method, url, params, callback, connect, read), "http-request");
		worker.setDaemon(true);
		worker.start();
	}

	@SuppressWarnings("unchecked")
	private static <T> void run(d method, String url, f params, com.lidroid.xutils.c.a.d<T> callback,
			int connect, int read) {
		callback.a();

		int status;
		String body;
		String reason;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(connect);
				conn.setReadTimeout(read);
				conn.setUseCaches(false);
				conn.setRequestMethod(method.name());
				if (params != null) {
					for (Map.Entry<String, String> header : params.getHeaders()) {
						if (header.getKey() != null && header.getValue() != null) {
							conn.addRequestProperty(header.getKey(), header.getValue());
						}
					}
				}
				if (method == d.POST || method == d.PUT) {
					byte[] form = encodeForm(params);
					conn.setDoOutput(true);
					if (conn.getRequestProperty("Content-Type") == null) {
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					}
					// No streaming mode: a buffered body lets the connection still read a 401 answer.
					try (OutputStream out = conn.getOutputStream()) {
						out.write(form);
					}
					callback.a(form.length, form.length, true);
				}

				status = conn.getResponseCode();
				reason = conn.getResponseMessage();
				InputStream in = (status >= 200 && status < 300) ? conn.getInputStream() : conn.getErrorStream();
				byte[] bytes = in == null ? new byte[0] : readAll(in);
				body = new String(bytes, StandardCharsets.UTF_8);
				callback.a(bytes.length, bytes.length, false);
			} finally {
				conn.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			String message = e.getMessage() != null ? e.getMessage() : e.toString();
			callback.a(new c(message, e), message);
			return;
		}

		if (status >= 200 && status < 300) {
			callback.a(new h<T>((T) body));
		} else {
			String message = !body.isEmpty() ? body : (reason != null ? reason : "HTTP " + status);
			callback.a(new c(message, null), message);
		}
	}

	private static byte[] encodeForm(f params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> field : params.getFormFields()) {
				if (field.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8));
				sb.append('=');
				String value = field.getValue() == null ? "" : field.getValue();
				sb.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
