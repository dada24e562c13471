/*
 * Sets up one DefaultHttpClient for the whole app during class initialization, with pool limits,
 * timeouts, http on port 80 and https on 443, and attaches a single retry handler to it. The
 * getters hand out these same two objects. The request code both runs requests through the client
 * and asks the handler directly whether to repeat a failed attempt.
 */
package com.sc.taxishark.http;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class HttpConnectionManager {
	/**
	 * 最大连接数
	 */
	public final static int MAX_TOTAL_CONNECTIONS = 20;
	/**
	 * 获取连接的最大等待时间
	 */
	public final static int WAIT_TIMEOUT = 60 * 1000;
	
	/**
	 * 每个路由最大连接数
	 */
	public final static int MAX_ROUTE_CONNECTIONS = 400;
	/**
	 * 连接超时时间
	 */
	public final static int CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * 读取超时时间
	 */
	public final static int READ_TIMEOUT = 10 * 1000;
	private static DefaultHttpClient sHttpClient;

	private static CustomerRetryHanlder sRetryHanlder;

	static {
		HttpParams params = new BasicHttpParams();
		// The pool holds at most 20 connections in total, so the per-route cap of 400 below never
		// binds: even a single host gets at most 20.
		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
		// Time in milliseconds, here 60 000, that a request waits for a free pooled connection
		// before it fails.
		ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
		ConnPerRouteBean bean = new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS);
		// 设置到某个路由的最大连接数，这里的路由，其实就是某个Domain的某个Port的访问为一个路由,
		// 这里应该是Httpclient底层实现的时候自动解析网址的IP和端口，当IP和端口都一样时，会认为是同一个路由
		ConnManagerParams.setMaxConnectionsPerRoute(params, bean);
		// Allows 10 000 ms to open a connection; the next call allows 10 000 ms of silence while
		// reading.
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		// 设置Socket等待超时时间
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// The thread-safe manager lets several threads use the shared client at the same time.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				registry);
		sHttpClient = new DefaultHttpClient(cm, params);
		sRetryHanlder = new CustomerRetryHanlder();
		sHttpClient.setHttpRequestRetryHandler(sRetryHanlder);
	}
	
	public static DefaultHttpClient getHttpClient() {
		return sHttpClient;
	}
	
	public static CustomerRetryHanlder getRetryHanlder() {
		return sRetryHanlder;
	}
	
	/**
	 * 自定义异常处理类
	 * 
	 */
	public static class CustomerRetryHanlder implements HttpRequestRetryHandler {

		/**
		 * 自定义异常处理 retry
		 */
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {

			// executionCount counts failed attempts: counts 1 and 2 allow a retry and count 3
			// stops, so a caller that counts from 1 gets at most three attempts.
			if (executionCount >= 3) {
				return false; // 如果超过最大重试次数,那么就不要继续了
			}
			// This check must stay ahead of the IOException test below, because
			// SSLHandshakeException is an IOException and would otherwise be retried.
			if (exception instanceof SSLHandshakeException) {
				return false; // SSL握手异常
			}
			if (exception instanceof NoHttpResponseException) {
				return true;
			}
			if (exception instanceof UnknownHostException) {
				return true; // 未知主机
			}
			if (exception instanceof IOException) {
				return true; // 发生网络异常
			}
			HttpRequest request = (HttpRequest) context
					.getAttribute(ExecutionContext.HTTP_REQUEST); // 如果请求被认为是幂等的，那么就重试
			boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
			if (idempotent) {
				return true;
			}
			return false;
		}
	}

}
