/*
 * Each public call builds a path under /api/ from the URL-encoded app key, hands it to
 * RemoteAccessImpl.request, and turns the text answer into a typed NetResult. GET calls go through
 * get with a Parser for their JSON shape, and POST calls send an ordered form and read a boolean
 * back. A failure code passes through with a null result, and a body that does not parse becomes
 * CODE_BAD_REPLY.
 */
package com.dalranix.core.remote;

import com.dalranix.core.dto.AppConfig;
import com.dalranix.core.dto.Faq;
import com.dalranix.core.dto.UserToKnow;
import com.dalranix.core.dto.VersionUpdate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Calls to the framework's remote service, one HTTP request each (GET /api/{appkey}/{what} for what
 * the service keeps per app, POST for what the app sends). Answers are JSON.
 */
public class RemoteAccess {

	/** The service's address; system property "remote_access_server", default this machine. */
	public static String server = System.getProperty("remote_access_server", "http://127.0.0.1:8917");

	/**
	 * Turns the body of a 200 answer into the result; a JSONException thrown here makes get report
	 * CODE_BAD_REPLY instead.
	 */
	private interface Parser<T> {
		T parse(String body) throws JSONException;
	}

	public static NetResult<ArrayList<Faq>> loadFaqs(String appkey) {
		return get(appkey, "faqs", new Parser<ArrayList<Faq>>() {
			public ArrayList<Faq> parse(String body) throws JSONException {
				JSONArray array = new JSONArray(body);
				ArrayList<Faq> faqs = new ArrayList<Faq>();
				for (int i = 0; i < array.length(); i++) {
					faqs.add(new Faq(array.getJSONObject(i)));
				}
				return faqs;
			}
		});
	}

	public static NetResult<UserToKnow> findUserToKnow(String appkey, int id, int showCount) {
		// The query is joined onto the path as it stands, since url encodes only the app key: id 7
		// and showCount 2 end the URL in notice?id=7&showCount=2.
		return get(appkey, "notice?id=" + id + "&showCount=" + showCount, new Parser<UserToKnow>() {
			public UserToKnow parse(String body) throws JSONException {
				return new UserToKnow(new JSONObject(body));
			}
		});
	}

	public static NetResult<VersionUpdate> getLastVersionInfo(String appkey) {
		return get(appkey, "version", new Parser<VersionUpdate>() {
			public VersionUpdate parse(String body) throws JSONException {
				return new VersionUpdate(new JSONObject(body));
			}
		});
	}

	public static NetResult<AppConfig> loadAppConfig(String appkey) {
		return get(appkey, "appconfig", new Parser<AppConfig>() {
			public AppConfig parse(String body) throws JSONException {
				AppConfig ac = AppConfig.toAppConfig(body);
				// A null from toAppConfig is thrown as a JSONException so it reaches get's catch
				// and ends as CODE_BAD_REPLY, not as a success with a null result.
				if (ac == null) {
					throw new JSONException(body);
				}
				return ac;
			}
		});
	}

	public static NetResult<Boolean> sendError(String appkey, String title, String content) {
		LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
		form.put("title", title);
		form.put("content", content);
		// The LinkedHashMap keeps insertion order, so the encoded form lists title before content.
		return post(appkey, "error", form);
	}

	public static NetResult<Boolean> sendEmail(String appkey, String title, String content, String receiver, String sender) {
		LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
		form.put("title", title);
		form.put("content", content);
		form.put("receiver", receiver);
		form.put("sender", sender);
		return post(appkey, "email", form);
	}

	private static String url(String appkey, String what) {
		try {
			return server + "/api/" + URLEncoder.encode(appkey, "UTF-8") + "/" + what;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static <T> NetResult<T> get(String appkey, String what, Parser<T> parser) {
		// A null form makes request do a GET, the only kind it may answer from its cache; a kept
		// body comes back with code 200 and is parsed like a fresh one.
		NetResult<String> r = RemoteAccessImpl.request(url(appkey, what), null);
		if (!r.isSuccess()) {
			// The exchange's own code, such as 404 or CODE_SERVER_UNREACHABLE, is passed on with
			// no result.
			return new NetResult<T>(r.getCode(), null);
		}
		try {
			return new NetResult<T>(200, parser.parse(r.getResult()));
		} catch (JSONException e) {
			return new NetResult<T>(NetResult.CODE_BAD_REPLY, null);
		}
	}

	private static NetResult<Boolean> post(String appkey, String what, LinkedHashMap<String, String> form) {
		NetResult<String> r = RemoteAccessImpl.request(url(appkey, what), form);
		// Boolean.valueOf is true only for "true" in any case after trimming, so "true\n" reads as
		// true and "ok" as false; a failure code leaves the result null.
		return new NetResult<Boolean>(r.getCode(), r.isSuccess() ? Boolean.valueOf(r.getResult().trim()) : null);
	}
}
