/*
 * Builds HttpURLConnection objects with a 10 s connect timeout and a 30 s read timeout. The GET
 * variant also connects, while the plain variant leaves the method, headers and connecting to the
 * caller, as FileTool.post does for its POST body.
 */
package com.landario.ouba.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

/**
 * 创建 HTTP 连接；网址中的空格与多字节字符先经 HttpHelper.urlEncode 编码
 */
public class HttpConnectionFactory {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	public HttpURLConnection newGetHttpConnection(String url) throws IOException, TimeoutException {
		HttpURLConnection conn = newHttpConnection(url);
		conn.setRequestMethod("GET");
		// Asking for gzip explicitly means the body may arrive compressed, so readers must check
		// content-encoding, as JsonTool.get does.
		conn.setRequestProperty("Accept-Encoding", "gzip");
		try {
			conn.connect();
		} catch (SocketTimeoutException e) {
			throw new TimeoutException(e.getMessage());
		}
		return conn;
	}

	public HttpURLConnection newHttpConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpHelper.urlEncode(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}
}
