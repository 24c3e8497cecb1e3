/*
 * A process-wide singleton starts a background thread that sleeps in one-second steps until a
 * FileDownloadTask2 reports it is finished or stopWatching clears the running flag. The thread
 * does no other work while it waits. The volatile flag makes the change from stopWatching visible
 * to the polling thread.
 */
package com.melbevex.gx.ipioffice.util;

import android.util.Log;

import com.melbevex.gx.ipioffice.fileThread.FileDownloadTask2;

/**
 * 文件下载任务的等待监视器
 */

public class FileTaskMonitor {
    private final String TAG = FileTaskMonitor.class.getName();
    /**
     * One flag is shared by every thread this monitor starts. stopWatching ends them all at their
     * next check, and a later startWatching sets it true again for any thread still looping.
     */
    private volatile boolean running = false;
    private static FileTaskMonitor instance = new FileTaskMonitor();

    private FileTaskMonitor() {
    }

    public static FileTaskMonitor getInstance() {
        return instance;
    }

    public void startWatching(FileDownloadTask2 downloadTask) {
        running = true;
        WatchThread thread = new WatchThread(downloadTask);
        thread.start();
    }

    public void stopWatching() {
        if (running) {
            // Negates only a true flag, so this always leaves it false; calling it when not
            // running does nothing.
            running = !running;
        }
    }

    private class WatchThread extends Thread {
        private FileDownloadTask2 downloadTask;

        public WatchThread(FileDownloadTask2 downloadTask) {
            this.downloadTask = downloadTask;
        }

        public void run() {
            //如果不是正在停止请求且downloadTask不为null且downloadTask的下载任务未完成需要一直阻塞等待
            while (downloadTask != null && !downloadTask.isFinished() && running) {
                // A null task ends the thread at once. A stop takes effect within about one sleep
                // interval. An interrupt is only logged, and polling resumes.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "休眠异常：" + e);
                }
            }
        }
    }
}
