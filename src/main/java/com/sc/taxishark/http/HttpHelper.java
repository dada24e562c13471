/*
 * Sets the shared headers for JSON calls: POST declares its body as JSON in the client charset,
 * and both methods ask for JSON back in that charset.
 */
package com.sc.taxishark.http;

import com.sc.taxishark.utils.ConstantUtil;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * Adds the headers of the JSON service calls: JSON in the client charset.
 */
public class HttpHelper {

	public static void addHttpPostHeader(HttpPost request) {
		request.setHeader("Content-Type", ConstantUtil.HEADER_JSON + "; charset="
				+ ConstantUtil.CLIENT_CHARSET);
		request.setHeader("Accept", ConstantUtil.HEADER_JSON);
		request.setHeader("Accept-Charset", ConstantUtil.CLIENT_CHARSET);
	}

	/**
	 * No Content-Type here, because a GET carries no body.
	 */
	public static void addHttpGetHeader(HttpGet request) {
		request.setHeader("Accept", ConstantUtil.HEADER_JSON);
		request.setHeader("Accept-Charset", ConstantUtil.CLIENT_CHARSET);
	}
}
