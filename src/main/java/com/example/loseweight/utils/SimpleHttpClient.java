package com.example.loseweight.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Plain blocking HTTP GET helpers for the JSON lists and the video address lookups.
 */
public class SimpleHttpClient {

	static final int URL_CONNECTION_TIMEOUT = 8000;
	static final int URL_CONNECTION_READ_TIMEOUT = 30000;

	/**
	 * Fetches url and keeps the body as the app-private file fileName. A failed fetch leaves the
	 * earlier copy as it was.
	 */
	public static void download(String url, String fileName, Context context) {
		byte[] body = fetch(url);
		if (body == null)
			return;
		try {
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(body);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Returns the body as text, or null on failure. */
	public static String get(String url) {
		byte[] body = fetch(url);
		return body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		is.close();
		return out.toString("UTF-8");
	}

	private static byte[] fetch(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, URL_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, URL_CONNECTION_READ_TIMEOUT);
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			return EntityUtils.toByteArray(response.getEntity());
		} catch (Exception e) {
			return null;
		}
	}
}
