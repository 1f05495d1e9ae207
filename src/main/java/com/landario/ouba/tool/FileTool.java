/*
 * Moves files over HTTP. post builds a multipart/form-data body by hand: text fields first, then
 * each file streamed as an octet-stream part, then the closing boundary, and it reports success
 * only on status 200. download fetches a URL into a cache folder through a temporary .part file,
 * and skips the fetch when a non-empty copy already exists. Both use the shared
 * HttpConnectionFactory for timeouts and always disconnect in finally, and both stream through
 * copy.
 */
package com.landario.ouba.tool;

import com.landario.ouba.http.HttpConnectionFactory;
import com.landario.ouba.util.MyLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 文件上传（multipart/form-data）与下载
 */
public class FileTool {

	private static final String TAG = "FileTool";
	private static final String BOUNDARY = "----OubaFormBoundary";
	private static final HttpConnectionFactory FACTORY = new HttpConnectionFactory();

	/**
	 * 以表单提交文字字段与文件，服务器回复 200 时返回 true
	 */
	public static boolean post(String url, Map<String, String> params, Map<String, File> files) throws Exception {
		// Both maps are iterated, so pass empty maps rather than null when there are no fields or
		// no files.
		HttpURLConnection conn = FACTORY.newHttpConnection(url);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Each part is two dashes plus the boundary, its headers, a blank line, the value
				// and a CRLF; names and values are written as UTF-8.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> file : files.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + file.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// copy closes the file stream but leaves out open, because out is a
				// DataOutputStream, so later parts can still be written.
				copy(new FileInputStream(file.getValue()), out);
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			// Closing the body stream completes the request before the status is read.
			out.close();
			// Any status other than 200, including other 2xx codes, counts as failure.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载到 dir/fileName；文件已在缓存中时不再下载
	 */
	public static boolean download(String url, String dir, String fileName) throws Exception {
		File file = new File(dir, fileName);
		// A zero-length file is treated as absent and fetched again.
		if (file.exists() && file.length() > 0)
			return true;
		HttpURLConnection conn = FACTORY.newGetHttpConnection(url);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLog.d(TAG, "download failed: " + url);
				return false;
			}
			// The body goes to name.part and is renamed only after the copy completes, so an
			// unfinished download never passes the exists-and-non-empty check above.
			File part = new File(dir, fileName + ".part");
			copy(conn.getInputStream(), new FileOutputStream(part));
			// Returns the rename result, so false also covers a failed move.
			return part.renameTo(file);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Streams in 8 KB chunks. It always closes in, and closes out unless out is a
	 * DataOutputStream, which post still needs and closes itself.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
		} finally {
			in.close();
			if (!(out instanceof DataOutputStream))
				out.close();
		}
	}
}
