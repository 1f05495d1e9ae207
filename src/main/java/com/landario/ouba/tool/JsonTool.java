/*
 * Fetches a URL with params appended, unwraps gzip when the server says so, decodes the body as
 * UTF-8 and parses it as a JSON object or array. All public methods share get.
 */
package com.landario.ouba.tool;

import com.landario.ouba.http.HttpConnectionFactory;
import com.landario.ouba.http.HttpServerAgentImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 以 GET 请求地址加参数，把回复读成 JSON；非 200 的回复抛出 IOException
 */
public class JsonTool {

	private static final HttpConnectionFactory FACTORY = new HttpConnectionFactory();

	public static JSONObject getContent(String url, String params) throws Exception {
		// url and params are joined as they are, so params must carry its own ? or & separators.
		return new JSONObject(get(url + params));
	}

	public static JSONObject getSingleContent(String url, String params) throws Exception {
		// Behaves exactly like getContent.
		return getContent(url, params);
	}

	public static JSONArray getArrayContent(String url, String params) throws Exception {
		return new JSONArray(get(url + params));
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = FACTORY.newGetHttpConnection(url);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			InputStream in = conn.getInputStream();
			// Needed because the factory asks for gzip explicitly; only the exact header value
			// gzip is unwrapped.
			if ("gzip".equals(conn.getHeaderField("content-encoding")))
				in = new GZIPInputStream(in);
			// The charset is fixed at UTF-8, whatever the response declares.
			return new String(HttpServerAgentImpl.readInputStream(in), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
