/*
 * Uses the same one-second polling scheme as FileTaskMonitor, but per instance. Each watcher's
 * running flag governs only the CheckThreads it starts, and each of them waits until its
 * FileCheckTask reports it is finished or stopWatching is called.
 */
package com.melbevex.gx.ipioffice.util;

import com.melbevex.gx.ipioffice.fileThread.FileCheckTask;

/**
 * 文件下载检测线程watch类
 */
public class FileThreadWatcher {
    private final String TAG = FileThreadWatcher.class.getName();
    private boolean running = false;

    public void stopWatching() {
        running = false;
    }

    public void startWatching(FileCheckTask task) {
        running = true;
        CheckThread checkThread = new CheckThread(task);
        checkThread.start();
        Logger.debug(TAG, "检查线程：" + checkThread.getName());
    }

    private class CheckThread extends Thread {
        private FileCheckTask task;

        public CheckThread(FileCheckTask task) {
            this.task = task;
        }

        public void run() {
            // A null task exits at once; an interrupt is logged and the loop continues.
            while (task != null && !task.isFinished() && running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "休眠异常：" + e);
                }
            }
        }
    }
}
