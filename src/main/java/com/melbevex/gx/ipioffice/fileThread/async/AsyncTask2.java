/*
 * Base for work whose result, computed on a worker thread, is handed to onPostExecute on the main
 * thread.
 */
package com.melbevex.gx.ipioffice.fileThread.async;

/**
 * 后台任务：doInBackground在工作线程执行，onPostExecute在主线程收到结果
 */
public abstract class AsyncTask2<T> {

	protected abstract T doInBackground();

	protected void onPostExecute(T result) {
	}
}
