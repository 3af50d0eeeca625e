package com.dalranix.core.remote;

import com.dalranix.core.app.ExApplication;
import com.dalranix.core.utils.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

/**
 * The HTTP exchange under RemoteAccess, and plain page loading for NetUtils.GetHtml.
 */
public class RemoteAccessImpl {

	/**
	 * GETs url, or POSTs form (url-encoded) when form is not null. The result is the answer's text
	 * with the HTTP status as code, or a NetResult client code when no answer came. When configRb's
	 * remote_access_use_cache is "true", GET answers are kept in remote_access_cache_dir and given
	 * back while the server can't be reached. A kept-alive connection that is reused opens its
	 * socket only when the request is sent, so a refused connection is the same case there.
	 */
	static NetResult<String> request(String url, Map<String, String> form) {
		// Only GET answers are cached, in a file named by the URL's hash code in hex, and only
		// when configRb is set. URLs with equal hash codes share one file.
		File cache = null;
		if (form == null && ExApplication.configRb != null
				&& "true".equals(ExApplication.configRb.get("remote_access_use_cache"))) {
			cache = new File(new File(ExApplication.Get().getCacheDir(), ExApplication.configRb.get("remote_access_cache_dir")),
					Integer.toHexString(url.hashCode()));
		}
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			// Must be set before connect(); the form body is written only afterwards.
			conn.setDoOutput(form != null);
			// A failure here (refused, unknown host, 5 s connect timeout) counts as unreachable
			// and may be answered from the cache.
			conn.connect();
		} catch (IOException e) {
			return unreachable(cache);
		}
		try {
			if (form != null) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : form.entrySet()) {
					if (sb.length() > 0) sb.append('&');
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes("UTF-8"));
				StreamUtil.CloseOutputStream(out);
			}
			int code = conn.getResponseCode();
			// A non-200 answer returns its status with no body and leaves the cache as it is.
			if (code != 200) {
				return new NetResult<String>(code, null);
			}
			String body = read(conn, "UTF-8");
			if (cache != null) {
				// Creates the cache folder on first use; the file is overwritten with each fresh
				// 200 answer.
				cache.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(cache);
				out.write(body.getBytes("UTF-8"));
				StreamUtil.CloseOutputStream(out);
			}
			return new NetResult<String>(200, body);
		} catch (ConnectException e) {
			return unreachable(cache);
		} catch (IOException e) {
			return new NetResult<String>(NetResult.CODE_NETWORK_ERROR, null);
		} finally {
			// Runs on every path, including the early non-200 return.
			conn.disconnect();
		}
	}

	/**
	 * A cached body comes back as 200, so callers can't tell it from a fresh answer. An unreadable
	 * cache file ends as CODE_SERVER_UNREACHABLE.
	 */
	private static NetResult<String> unreachable(File cache) {
		if (cache != null && cache.exists()) {
			try {
				return new NetResult<String>(200, new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
			} catch (IOException e) {
			}
		}
		return new NetResult<String>(NetResult.CODE_SERVER_UNREACHABLE, null);
	}

	/**
	 * Loads the page at url and returns its text, decoded with charset, or when that is null with
	 * the page's own charset (UTF-8 when it names none).
	 */
	public static String loadHtml(String url, String charset) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(15000);
		try {
			if (charset == null) {
				charset = "UTF-8";
				// Reading the content type opens the connection and fetches the headers.
				String type = conn.getContentType();
				if (type != null && type.toLowerCase().contains("charset=")) {
					// indexOf + 8 skips "charset=", and the rest of the header is taken. For
					// example, text/html; charset="gbk" gives gbk.
					charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
				}
			}
			return read(conn, charset);
		} finally {
			conn.disconnect();
		}
	}

	private static String read(HttpURLConnection conn, String charset) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString(charset);
		} finally {
			StreamUtil.CloseInputStream(in);
		}
	}
}
