/*
 * Two static helpers: a sleep that returns early and silently when interrupted, and a shared
 * cached thread pool that creates threads on demand, so tasks can run in parallel.
 */
package com.melbevex.gx.ipioffice.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
	private static ExecutorService executor = Executors.newCachedThreadPool();
	
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
	
	public static void execute(Runnable command) {
		executor.execute(command);
	}
}
