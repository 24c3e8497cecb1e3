/*
 * Runs submitted tasks in submission order on one shared worker thread, so no two tasks ever
 * overlap.
 */
package com.melbevex.gx.ipioffice.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	public static void execute(Runnable command) {
		executor.execute(command);
	}
}
