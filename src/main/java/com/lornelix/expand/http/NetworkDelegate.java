/*
 * Runs HTTP requests for the app. A caller picks a verb method, which serializes any GsonEntity on
 * the calling thread and queues the exchange on a shared pool of daemon threads. A worker does the
 * exchange through HttpURLConnection and reads the whole reply. postResult converts that reply,
 * and either it or postError posts the outcome to the main looper through mHandler. The single
 * instance is created on first use and keeps its pool and timeout for the life of the process.
 */
package com.lornelix.expand.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.lornelix.accuroapp.http.GsonEntity;
import com.lornelix.android.core.callback.ICallback;
import com.lornelix.android.core.callback.IHttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Http requests on worker threads. The reply body reaches the callback on the UI thread, as a
 * String (for String.class or no class) or parsed by Gson into the class given. A status of 400
 * or more, an IOException or a reply Gson cannot parse goes to error(status or -1, message) when
 * the callback is an IHttpCallback; a plain ICallback then hears nothing.
 */
public class NetworkDelegate {

	private static final String TAG = "NetworkDelegate";
	private static final String CHARSET = "UTF-8";

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static NetworkDelegate sInstance;

	private final ExecutorService mExecutor;
	private final Handler mHandler;
	/**
	 * Read by each worker when its request starts, so a change affects only requests started after
	 * it.
	 */
	private volatile int mTimeout = 30 * 1000;

	private NetworkDelegate() {
		// A cached pool grows with demand. Its threads are daemons, so they never keep the process
		// alive, and all carry the TAG name.
		mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, TAG);
				t.setDaemon(true);
				return t;
			}
		});
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized NetworkDelegate getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkDelegate();
		}
		return sInstance;
	}

	/**
	 * Connect and read timeout in milliseconds.
	 */
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void get(String url, ICallback<String> callback) {
		// With String.class the raw reply body is delivered, with no parsing.
		request("GET", url, null, null, callback, String.class);
	}

	public <T> void get(String url, ICallback<T> callback, Class<T> cls) {
		request("GET", url, null, null, callback, cls);
	}

	public <T> void delete(String url, ICallback<T> callback, Class<T> cls) {
		request("DELETE", url, null, null, callback, cls);
	}

	public <T> void post(String url, GsonEntity entity, String contentType, ICallback<T> callback, Class<T> cls) {
		request("POST", url, entity, contentType, callback, cls);
	}

	public <T> void put(String url, GsonEntity entity, String contentType, ICallback<T> callback, Class<T> cls) {
		request("PUT", url, entity, contentType, callback, cls);
	}

	private <T> void request(final String method, final String url, final GsonEntity entity,
			final String contentType, final ICallback<T> callback, final Class<T> cls) {
		// Serialized before queueing, so later changes to the entity do not affect a request
		// already made.
		final String body = (entity != null) ? new Gson().toJson(entity.getGsonObj()) : null;
		log(method + " " + url + (body != null ? " body: " + body : ""));
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays -1 when the exchange fails before a status is read, and that -1 is the
				// code error() then receives.
				int status = -1;
				String reply;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						conn.setRequestMethod(method);
						conn.setConnectTimeout(mTimeout);
						conn.setReadTimeout(mTimeout);
						conn.setRequestProperty("Accept", "*/*");
						if (body != null) {
							conn.setDoOutput(true);
							if (contentType != null) {
								// The charset is always appended. For example, "application/json"
								// goes out as "application/json; charset=utf-8". With no
								// contentType the header is left unset.
								conn.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
							}
							OutputStream out = conn.getOutputStream();
							out.write(body.getBytes(CHARSET));
							out.close();
						}
						status = conn.getResponseCode();
						// Error statuses have their body on the error stream, which can be null;
						// readAll then returns "".
						InputStream in = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
						reply = readAll(in);
						if (status >= 400 && reply.equals("")) {
							// An error reply with an empty body falls back to the status line's
							// reason phrase, so error() still gets a message.
							reply = conn.getResponseMessage();
						}
					} finally {
						// Runs whether reading succeeded or threw.
						conn.disconnect();
					}
				} catch (IOException e) {
					log(method + " " + url + " failed: " + e);
					// String.valueOf turns a null exception message into "null" instead of passing
					// null on.
					postError(callback, status, String.valueOf(e.getMessage()));
					return;
				}
				log(method + " " + url + " -> " + status + " " + reply);
				if (status >= 400) {
					postError(callback, status, reply);
					return;
				}
				// Only statuses below 400 get here, so both 2xx and 3xx bodies count as results.
				postResult(callback, reply, cls, status);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <T> void postResult(final ICallback<T> callback, String reply, Class<T> cls, int status) {
		// A request with no callback still runs; only its outcome is dropped.
		if (callback == null) {
			return;
		}
		final T result;
		if (cls == null || cls == String.class) {
			result = (T) reply;
		} else {
			try {
				// Parsing runs on the worker thread, so only the finished object is posted to the
				// main thread.
				result = new Gson().fromJson(reply, cls);
			} catch (RuntimeException e) {
				// A parse failure is reported with the HTTP status, which is below 400 here, so
				// the caller sees that the exchange itself succeeded.
				postError(callback, status, "bad reply: " + e.getMessage());
				return;
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.callback(result);
			}
		});
	}

	private void postError(ICallback<?> callback, final int code, final String message) {
		// A plain ICallback has no error method, so failures are dropped for it.
		if (!(callback instanceof IHttpCallback)) {
			return;
		}
		final IHttpCallback<?> httpCallback = (IHttpCallback<?>) callback;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				httpCallback.error(code, message);
			}
		});
	}

	/**
	 * Collects the raw bytes and decodes them once at the end, so a multi-byte UTF-8 character
	 * split across two reads still decodes correctly. The stream is always closed, even on
	 * failure.
	 */
	private static String readAll(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	private static void log(String msg) {
		if (AsyncHttpAdapter.sLoggerEnable) {
			Log.d(TAG, msg);
		}
	}
}
