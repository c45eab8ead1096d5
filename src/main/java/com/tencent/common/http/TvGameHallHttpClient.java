package com.tencent.common.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the hall's HTTP requests with HttpURLConnection. Requests run on background threads; every
 * listener is called on one callback thread, one answer after the other, with the body, or with
 * null when the request failed or the server did not answer 200.
 */
public class TvGameHallHttpClient
{
	private static final String TAG = "TvGameHallHttpClient";
	private static final int TIMEOUT_MS = 15000;

	public interface OnResponseListener
	{
		public void onResponse(String responseContent);
	}

	/** One form field of a POST body. */
	public static class ParamsPair extends BasicNameValuePair
	{
		public ParamsPair(String key, String value)
		{
			super(key, value);
		}
	}

	//////////////////////////////////////////////////////
	//线程安全的单例：由静态内部类持有实例
	private static class TvGameHallHttpClientHolder
	{
		public static final TvGameHallHttpClient instance = new TvGameHallHttpClient();
	}

	public static TvGameHallHttpClient getInstance()
	{
		return TvGameHallHttpClientHolder.instance;
	}
	///////////////////////////////////////////////////////

	private final ExecutorService mRequestExecutor = Executors.newCachedThreadPool(daemonThreads(TAG + "-request"));
	private final ExecutorService mCallbackExecutor = Executors.newSingleThreadExecutor(daemonThreads(TAG + "-callback"));

	private TvGameHallHttpClient()
	{}

	private static ThreadFactory daemonThreads(final String name)
	{
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	/**
	 * @return false when there is no url, and nothing is sent; true when the request is queued.
	 */
	public boolean executeGet(OnResponseListener listener, String url, String referer)
	{
		return execute(listener, url, referer, null, null);
	}

	/** A GET of a static file; it is sent the same way as executeGet. */
	public boolean executeGetStaticFile(OnResponseListener listener, String url, String referer)
	{
		return execute(listener, url, referer, null, null);
	}

	/** POSTs the params as a form body. */
	public boolean executePost(OnResponseListener listener, String url, String referer, List<ParamsPair> params)
	{
		return execute(listener, url, referer, formBody(params), null);
	}

	/** POSTs on the caller's thread and returns the body, or null on failure. */
	public String executePostSync(String url, String referer, List<ParamsPair> params)
	{
		return request(url, referer, formBody(params), null);
	}

	/**
	 * POSTs like executePost, and sends the uin (and sk when given) as cookies, for the server to
	 * check the user.
	 */
	public boolean executePostWithUINCheck(OnResponseListener listener, String url, String referer,
			List<NameValuePair> params, long uin, String sk)
	{
		String cookie = "uin=" + uin + (sk == null ? "" : "; skey=" + sk);
		return execute(listener, url, referer, formBody(params), cookie);
	}

	private boolean execute(final OnResponseListener listener, final String url, final String referer,
			final String body, final String cookie)
	{
		if (url == null)
		{
			return false;
		}
		mRequestExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final String response = request(url, referer, body, cookie);
				if (listener != null)
				{
					mCallbackExecutor.execute(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(response);
						}
					});
				}
			}
		});
		return true;
	}

	private static String formBody(List<? extends NameValuePair> params)
	{
		StringBuilder body = new StringBuilder();
		if (params != null)
		{
			try {
				for (NameValuePair pair : params)
				{
					if (body.length() > 0)
					{
						body.append('&');
					}
					String value = pair.getValue() == null ? "" : pair.getValue();
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return body.toString();
	}

	/** The query may hold the user's skey, so the log gets the address without it. */
	private static String withoutQuery(String url)
	{
		return url.replaceAll("\\?.*", "");
	}

	/**
	 * A GET when body is null, else a form POST.
	 * @return the body of a 200 answer, else null.
	 */
	private String request(String url, String referer, String body, String cookie)
	{
		HttpURLConnection conn = null;
		try {
			// The callers put values such as the device model into the query as they are; like
			// Android's own client, send a space as %20.
			conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (referer != null)
			{
				conn.setRequestProperty("Referer", referer);
			}
			if (cookie != null)
			{
				conn.setRequestProperty("Cookie", cookie);
			}
			if (body != null)
			{
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
			{
				Log.e(TAG, "request failed, code=" + code + " url=" + withoutQuery(url));
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				content.write(buffer, 0, len);
			}
			in.close();
			return content.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "request failed, url=" + withoutQuery(url) + " " + e);
			return null;
		} finally {
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
