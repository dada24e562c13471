/*
 * Sends HTTP requests through the shared client and wraps each outcome in an HttpReponseResult.
 * There are three entry points: a POST with a UTF-8 string body, a multipart POST of text fields
 * plus an optional file, and a GET. Each builds its request and passes it to doNetQuery. That
 * method runs the request in its own retry loop using the shared retry handler. Only a 200 status
 * gives CODE_OK, with the body read as UTF-8 text.
 */
package com.sc.taxishark.http;

import android.text.TextUtils;

import com.sc.taxishark.beans.HttpReponseResult;
import com.sc.taxishark.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.apache.http.util.EntityUtils;

public class ServerMobileHttpProvider {

	private static final String TAG = "ServerMobileHttpProvider";
	
	/**
	 * 处理post request post请求数据为字符串类型
	 * 
	 */
	public static HttpReponseResult disposePost(String url, String postData) {
		HttpReponseResult reponseResult = new HttpReponseResult();
		try {
			HttpPost request = new HttpPost(url);
			// A null or empty postData sends a POST with no body.
			if (!TextUtils.isEmpty(postData)) {
				StringEntity entity = new StringEntity(postData, HTTP.UTF_8);
				request.setEntity(entity);
			}
			HttpHelper.addHttpPostHeader(request); // add basic property
			reponseResult = doNetQuery(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return reponseResult;
	}

	/**
	 * 处理post request post请求数据为Map类型，接口可以为form表单格式
	 * 
	 */
	public static HttpReponseResult disposePost(String url,
			Map<String, Object> clientStrParams, File postfile) {
		
		// Returned as is, with no request sent, if building a text part throws
		// UnsupportedEncodingException.
		HttpReponseResult reponseResult = new HttpReponseResult();
		
		LogUtil.e(TAG, url);
		try {
			HttpPost request = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity();
			if (clientStrParams != null && !clientStrParams.isEmpty()) {
				// Each value goes in as a UTF-8 text part through toString(), so every value in
				// the map must be non-null.
				for (Map.Entry<String, Object> entry : clientStrParams.entrySet()) {
					entity.addPart(entry.getKey(), new StringBody(entry.getValue()
							.toString(), Charset.forName(HTTP.UTF_8)));
				}
			}

			// A null or missing file is left out rather than causing a failure; an existing file
			// goes in under the field name userfile.
			if (postfile != null && postfile.exists()) {
				LogUtil.e(TAG, "add file");
				entity.addPart("userfile", new FileBody(postfile));
			}
			request.setEntity(entity);
			
			reponseResult = doNetQuery(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return reponseResult;
	}

	/**
	 * Get请求
	 * 
	 * @param url
	 * @return
	 */
	public static HttpReponseResult disposeGet(String url) {
		HttpGet request = new HttpGet(url);
		HttpHelper.addHttpGetHeader(request);
		return doNetQuery(request);
	}

	/*
	 * to do net query function and get the result
	 */
	private static HttpReponseResult doNetQuery(HttpUriRequest request) {
		DefaultHttpClient httpClient = HttpConnectionManager.getHttpClient();
		HttpReponseResult reponseObj = new HttpReponseResult();
		// A thrown error that ends the loop leaves this failure code.
		reponseObj.code = HttpReponseResult.CODE_FAIL;
		HttpConnectionManager.CustomerRetryHanlder retryHanlder = HttpConnectionManager.getRetryHanlder();
		boolean retry = true;
		int executionCount = 0;
		while (retry) {
			// The new context made for each attempt is only handed to the retry handler; execute
			// itself is called without it.
			HttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());
			try {
				// The same handler is also registered on the client, so execute may already have
				// retried internally before an exception reaches these catch blocks.
				HttpResponse httpResponse = httpClient.execute(request);
				int code = httpResponse.getStatusLine().getStatusCode();

				// Any other status, such as 404 or 500, ends the loop at once with CODE_FAIL and
				// no response text.
				if (code == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String mRetStr = EntityUtils.toString(httpEntity, HTTP.UTF_8);

					httpEntity.consumeContent();
					reponseObj.code = HttpReponseResult.CODE_OK;
					reponseObj.response = mRetStr;
				} else {
					reponseObj.code = HttpReponseResult.CODE_FAIL;
				}
				retry = false;
			} catch (UnknownHostException e) {
				// Under the handler's limit, counts 1 and 2 lead to another pass and count 3 ends
				// the loop, leaving CODE_FAIL.
				executionCount++;
				retry = retryHanlder.retryRequest(e, executionCount, httpContext);
			} catch (NoHttpResponseException e) {
				executionCount++;
				retry = retryHanlder.retryRequest(e, executionCount, httpContext);
			} catch (IOException e) {
				executionCount++;
				retry = retryHanlder.retryRequest(e, executionCount, httpContext);
			} catch (Exception e) {
				e.printStackTrace();
				retry = false;
			} finally {
				if (request != null && !retry) {
					// Runs once the loop ends, so another attempt can still use the request.
					request.abort();
				}
			}
		}
		return reponseObj;
	}

}
