/*
 * Lazily creates one shared pool of twelve worker threads and runs submitted tasks on it;
 * cancelling replaces the pool so later tasks can still be added.
 */
package com.syratec.android.common.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	private static ThreadPool instance;
	private static final int POOL_SIZE=3 * 4;
	private ExecutorService service;
	private ThreadPool(){
		service=Executors.newFixedThreadPool(POOL_SIZE);
	}
	public static final ThreadPool getInstance(){
		if (instance==null)
			instance=new ThreadPool();
		return instance;
	}
	public void add(Runnable r){
		try {
			service.execute(r);
		} catch (Exception e) {
		}
	}
	public void cancelAll(){
		// shutdownNow drops queued tasks and interrupts running ones. The new pool lets add keep
		// working afterwards.
		service.shutdownNow();
		service=Executors.newFixedThreadPool(POOL_SIZE);
	}
}
