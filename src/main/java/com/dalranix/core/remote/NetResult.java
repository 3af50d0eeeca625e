package com.dalranix.core.remote;

import android.content.Context;

/**
 * The outcome of one call to the remote service: the HTTP status the server answered with (200 on
 * success) and the parsed result, or one of the client-side codes below when no usable answer came.
 */
public class NetResult<T> {

	/** The server can't be reached (refused, unknown host, connect timeout). */
	public static final int CODE_SERVER_UNREACHABLE = 60006;
	/** The connection broke off during the exchange. */
	public static final int CODE_NETWORK_ERROR = 60007;
	/** The server answered with something that could not be read. */
	public static final int CODE_BAD_REPLY = 60008;

	/**
	 * Boxed, but always set from an int, so getCode() never returns null.
	 */
	private final Integer code;
	private final T result;

	public NetResult(int code, T result) {
		this.code = code;
		this.result = result;
	}

	/**
	 * Only 200 counts as success; any other HTTP status, even 204, is a failure.
	 */
	public boolean isSuccess() {
		return code == 200;
	}

	public T getResult() {
		return result;
	}

	public Integer getCode() {
		return code;
	}

	public boolean isNetworkError() {
		return code == CODE_NETWORK_ERROR;
	}

	/**
	 * The message for a failure code: string "fm_net_err_<code>" when there is one, else the
	 * general server-error text with the code.
	 */
	public static String getErrString(Context context, int code) {
		// getIdentifier returns 0 when no resource has that name. For example, code 404 looks up
		// "fm_net_err_404".
		int id = context.getResources().getIdentifier("fm_net_err_" + code, "string", context.getPackageName());
		if (id != 0) {
			return context.getString(id);
		}
		// The code is passed as a format argument, so "fm_net_err_other" needs a placeholder for
		// it to appear.
		return context.getString(context.getResources().getIdentifier("fm_net_err_other", "string",
				context.getPackageName()), code);
	}
}
