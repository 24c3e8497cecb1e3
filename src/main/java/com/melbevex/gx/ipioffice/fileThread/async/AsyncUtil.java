/*
 * Runs AsyncTask2 work on a shared cached thread pool and posts each result to the main looper. A
 * queue collects tasks, runs them in parallel, and runs a finishing task after all of them have
 * ended. It also wraps Timer for repeated jobs.
 */
package com.melbevex.gx.ipioffice.fileThread.async;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 异步任务工具：任务队列与定时器
 */
public class AsyncUtil {

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static AsyncQueue newQueue() {
		return new AsyncQueue();
	}

	/**
	 * 在delay毫秒后每period毫秒执行一次，返回的Timer用于取消
	 */
	public static Timer schedule(final Runnable task, long delay, long period) {
		// A daemon timer thread does not keep the process alive; with a period, each run is timed
		// from the actual start of the previous one.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				task.run();
			}
		}, delay, period);
		return timer;
	}

	private static <T> void runTask(final AsyncTask2<T> task) {
		// Runs on the calling thread; if doInBackground throws, nothing is posted.
		final T result = task.doInBackground();
		mainHandler.post(() -> task.onPostExecute(result));
	}

	/**
	 * 提交的任务并行执行，全部结束后再执行收尾任务
	 */
	public static class AsyncQueue {
		private final List<AsyncTask2<?>> tasks = new ArrayList<AsyncTask2<?>>();

		public void submit(AsyncTask2<?> task) {
			tasks.add(task);
		}

		public void execute(final AsyncTask2<?> finisher) {
			final List<Future<?>> running = new ArrayList<Future<?>>();
			for (AsyncTask2<?> task : tasks) {
				running.add(executor.submit(() -> runTask(task)));
			}
			// Clearing lets the same queue collect a new batch while this one runs.
			tasks.clear();
			executor.execute(() -> {
				// Waits in submit order; each task posts its result before its future completes,
				// so the finisher's onPostExecute is queued after all of theirs.
				for (Future<?> future : running) {
					try {
						future.get();
					} catch (Exception e) {
						// 单个任务失败不影响收尾
					}
				}
				runTask(finisher);
			});
		}
	}
}
