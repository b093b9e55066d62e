/*
 * Process-wide singleton that owns one daemon worker thread; tasks run one at a time in the order
 * they are added, so a slow request delays every later one.
 */
package com.fensario.net.projtask;

import com.fensario.net.ordinal.ProjProtocolTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 任务队列：按加入顺序在后台线程逐个执行
 */
public class ProjTaskHandler {

	private static ProjTaskHandler instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// 后台线程，不阻止进程退出
			Thread thread = new Thread(r, "ProjTaskHandler");
			thread.setDaemon(true);
			return thread;
		}
	});

	private ProjTaskHandler() {
	}

	public static synchronized ProjTaskHandler getInstance() {
		if (instance == null) {
			instance = new ProjTaskHandler();
		}
		return instance;
	}

	public void addTask(ProjProtocolTask task) {
		if (task != null) {
			// A null task is dropped without an error.
			executor.execute(task);
		}
	}
}
