/*
 * Keeps one shared fixed-size executor for background tasks, created together with the singleton
 * in getInstance; addTask relies on getInstance having run first.
 */
package com.mz.zhaiyong.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	private static ExecutorService service;

	private static ThreadPool instance = null;

	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
			int num = Runtime.getRuntime().availableProcessors();
			// Twice the core count, e.g. 4 cores give 8 threads.
			service = Executors.newFixedThreadPool(num * 2);
		}
		return instance;
	}

	/**
	 * 添加任务
	 * 
	 * @param run
	 */
	public void addTask(Runnable run) {
		service.execute(run);
	}
}
