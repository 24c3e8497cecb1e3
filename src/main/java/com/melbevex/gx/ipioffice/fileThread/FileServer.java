/*
 * Keeps one shared server socket on TCP port 21025 for incoming LAN file connections. listen
 * blocks the caller, starting a new LanFileSocketHandler for each accepted socket. close stops the
 * loop, closes the socket and clears the instance, so the next getInstance binds afresh.
 */
package com.melbevex.gx.ipioffice.fileThread;

import com.melbevex.gx.ipioffice.activity.MsgChatActivity;
import com.melbevex.gx.ipioffice.util.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class FileServer {
    private static String TAG = FileServer.class.getName();
    private java.net.ServerSocket ss;
    private boolean stopped = false;

    private static FileServer instance;

    private FileServer(ServerSocket server) {
        this.ss = server;
        stopped = false;
    }

    public static FileServer getInstance() {
        FileServer localServer;
        // Binding happens only when no instance exists; if it fails the error is logged and null
        // is returned.
        if (instance == null)
            try {
                ServerSocket server = new ServerSocket(21025);
                instance = new FileServer(server);
            } catch (IOException ex) {
                Logger.error(TAG, "IOException：" + ex);
            }
        localServer = instance;
        return localServer;
    }

    public void listen() {
        while (true) {
            // close from another thread makes accept throw and sets stopped, so the loop exits on
            // its next pass; an accept error while downloads remain only retries.
            if (this.stopped)
                break;
            try {
                Socket localSocket = this.ss.accept();
                LanFileSocketHandler localLanFileSocketHandler = new LanFileSocketHandler(localSocket);
                localLanFileSocketHandler.start();
            } catch (IOException localIOException) {
                // No download running anymore: shut the server down
                if (MsgChatActivity.downloadThreads.size() == 0)
                    close();
            }
        }
    }

    public void close() {
        this.stopped = true;
        if (this.ss != null)
            try {
                ss.close();
            } catch (IOException localIOException) {
            } finally {
                this.ss = null;
                instance = null;
            }
    }
}
