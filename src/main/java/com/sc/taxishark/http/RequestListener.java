/*
 * Callbacks for a request's start, its string result, a failure, and a thrown error.
 */
package com.sc.taxishark.http;

public interface RequestListener {
	public abstract void onStart();
	
	public abstract void onOK(String result);
	
	public abstract void onFail();

	public abstract void onFault(Throwable ex);
}
