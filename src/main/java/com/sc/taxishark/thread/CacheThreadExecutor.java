/*
 * Holds one cached thread pool for the whole process. getInstance lazily creates the single
 * instance, execute and submit hand work to the pool, and dispose shuts the pool down. Each method
 * is synchronized, and after dispose the next execute or submit creates a new pool.
 */
package com.sc.taxishark.thread;

import com.sc.taxishark.utils.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CacheThreadExecutor {
	private static CacheThreadExecutor instance;
	private ExecutorService executor;

	private CacheThreadExecutor() {
		this.executor = Executors.newCachedThreadPool();
	}

	public synchronized static CacheThreadExecutor getInstance() {
		if (instance == null) {
			LogUtil.i("dev", "getInstance");
			instance = new CacheThreadExecutor();
		}
		return instance;
	}

	public synchronized void execute(Runnable r) {
		// dispose sets this to null, so work submitted afterwards starts a fresh pool.
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		executor.execute(r);
	}

	public synchronized <T> Future<T> submit(Callable<T> c) {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor.submit(c);
	}

	public synchronized void dispose() {
		if (executor != null) {
			executor.shutdownNow();// 停止所有正在执行的线程
			executor = null;
		}
	}
}
