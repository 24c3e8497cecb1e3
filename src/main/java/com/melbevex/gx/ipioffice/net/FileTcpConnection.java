/*
 * Keeps one TCP socket to the file server: connect opens it with a 3-second timeout, starts the
 * dispatch controller and a reader on the input stream, and only then marks the connection usable.
 * Outgoing messages are serialized with writeObject and written directly to the socket under a
 * lock. The inherited reader hands each received byte frame to onMessage, which decodes it, wakes
 * any upload thread waiting on a matching transaction response, and passes the message to the
 * controller holding the callback. Read, decode and write errors all lead to disconnect, which
 * clears the connected flag, stops the reader and closes the socket.
 */
package com.melbevex.gx.ipioffice.net;

import android.util.Log;

import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionResp;
import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.conn.ConnectTimeoutException;

import com.melbevex.gx.ipioffice.fileThread.UploadTask;

/**
 * 管理与服务器的tcp连接
 * 
 */
public class FileTcpConnection extends AbstractReader {

	private final String TAG = FileTcpConnection.class.getName();
	// the ip we called
	private String host;
	// the port we called
	private int port;

	private final int CONNECT_TIMEOUT_MS = 3000;

	/**
	 * Set true only at the end of a successful connect and set false first thing in disconnect.
	 * send does not check it; callers such as FileTransactionSender do.
	 */
	private boolean connected;
	private Socket socket = null;
	private FileAsyncController handlerController = null;
	private OutputStream outputStream;
	/**
	 * A separate lock from this object's monitor, so writes do not wait behind connect or
	 * disconnect and two threads cannot interleave the bytes of different messages.
	 */
	private final Object sendLock = new Object();

	/**
	 * create a tcp connection except io streams
	 * 
	 * @param server
	 *            ,should be a name or ip
	 * @param port
	 *            the port try to connecting to
	 * @param callback
	 *            tcp->app
	 */
	public FileTcpConnection(String server, int port, ResponseCallback callback) {

		// Decoded messages are passed to this controller, whose callback is the one given to the
		// constructor.
		handlerController = new FileAsyncController("文件服务器分发控制器");

		this.host = server;
		this.port = port;
		handlerController.setCallback(callback);
	}

	public void send(FileUploadBase request) {
		if (request == null) {
			Log.w(TAG, "发送的文件传输消息为空，不处理");
		} else {
			synchronized (sendLock) {
				try {
					// Each request is serialized whole and flushed while the lock is held, so one
					// message is written completely before the next one starts.
					outputStream.write(request.writeObject());
					outputStream.flush();
				} catch (IOException e) {
					Log.e(TAG, "发送消息异常");
					// The socket is torn down before the error is rethrown, so the caller still
					// receives the original IOException even though send declares no checked
					// exception.
					disconnect();
					throw sneakyThrow(e);
				}
			}
		}
	}

	@Override
	protected void onError(Exception ex) {
		if (ex instanceof EOFException) {
			Log.e(TAG, "接收到对端EOFException异常,主动删除该连接,连接信息:"
					+ toString() + ";异常信息:" + ex.getMessage());
		} else if (ex instanceof SocketException) {
			// 如:java.net.SocketException:Socket 被重置
			Log.e(TAG, "接收到对端SocketException异常,主动删除该连接,连接信息:"
					+ toString() + ";异常信息:" + ex.getMessage());
		} else if (ex instanceof IOException) {
			Log.e(TAG, "接收到对端IOException异常,主动删除该连接,连接信息:" + toString()
					+ ";异常如下:", ex);
		} else {
			Log.e(TAG, "接收到一个未知异常,将导致该连接断开,连接信息:" + toString()
					+ ";异常如下:", ex);
		}
		// All exception types end here and drop the connection; the branches above only decide how
		// much is logged, with stack traces for plain IOException and unknown errors.
		disconnect();
	}



	@Override
	protected void onMessage(Object message) {
		if (message != null) {
			// The reader delivers raw byte frames and decoding happens here. A frame that fails to
			// decode disconnects the connection instead of being skipped.
			byte[] fileBuffer = (byte[]) message;

			FileUploadBase fileMessage = null;
			try {
				// 字节数组解码
				fileMessage = FileMessageFactory.getInstance().decode(
						fileBuffer);
			} catch (Exception e) {
				Log.e(TAG, "文件传输-解析服务器返回的数据异常:", e);
				disconnect();
				return;
			}
			if (fileMessage == null) {
				// 解码后消息为空
				Log.e(TAG, "解析出文件服务器的消息为空！");
			} else {
				try {
					// A response with command 0x8067 is also matched by its sequence number, used
					// as a string key, to the request an UploadTask thread waits on; that entry is
					// woken and removed. Any failure here, such as no pending entry for that seq,
					// is only logged, and the message is still dispatched below.
					if (fileMessage.getCmd() == 0x8067) {
						FileTransactionResp resp = (FileTransactionResp) fileMessage;
						//notifyWaitThread
						FileTransactionReq uploadTask = UploadTask.pendingRequests.get(resp.getSeq()+"");
						uploadTask.notifyWaitThread(resp);
						UploadTask.pendingRequests.remove(resp.getSeq()+"");
					}
				} catch (Exception e) {
					Log.e(TAG, "文件传输-处理事务响应异常:", e);
				}

				// 将解码后的消息分发，
				handlerController.dispatch(fileMessage);
			}
		} else {
			Log.w(TAG, "解码后对象为空!");
		}
	}

	/**
	 * When already connected this does nothing and returns true; otherwise it returns true or
	 * throws, and never returns false. Any failure, including an unresolvable host, is wrapped in
	 * ConnectTimeoutException after disconnect has reset the state.
	 */
	public synchronized boolean connect() throws ConnectTimeoutException {
		if (!connected) {
			try {
				socket = new Socket();
				// A read timeout of 0 lets the reader block indefinitely while waiting for the
				// server.
				socket.setSoTimeout(0);
				InetSocketAddress addr = new InetSocketAddress(host, port);
				socket.connect(addr, CONNECT_TIMEOUT_MS);
				// The controller and the output stream are ready before the reader starts, so the
				// first incoming frame can already be dispatched and answered.
				handlerController.start();
				outputStream = socket.getOutputStream();
				
				startReader(socket.getInputStream() , socket.toString());
				
				// wait releases this monitor for up to 100 ms before the connection is marked
				// usable; a notify on this object ends the wait early.
				wait(100);
				
				this.connected = true;
				Log.i(TAG, "启动文件服务器TCP连接成功");
			} catch (Exception e) {
				Log.e(TAG, "启动FileTCP连接失败:" + e.getMessage());

				disconnect();

				throw new ConnectTimeoutException("连接文件服务器失败,ip = " + host
						+ ", port = " + port);

			}
		}

		return true;
	}

	/**
	 * Disconnects from the remote host.
	 */
	public synchronized void disconnect() {
		// 默认disconnect起码保证：不能再调用send方法
		this.connected = false;

		this.stopReader();
		// After the first call socket is null, so later calls only repeat stopReader and the final
		// log line.
		if (socket != null) {
			try {
				socket.close();
				// Runs only when close returns normally.
				handlerController.destroy();
				
				Log.i(TAG, "关闭文件服务器socket连接成功");
			} catch (IOException e) {
				Log.e(TAG, "关闭文件服务器socket连接失败");
			} catch (RuntimeException e) {
				Log.e(TAG, "销毁handlerController时发生异常:" + e);
			}

			socket = null;
		}
		Log.i(TAG, "关闭文件服务器TCP连接成功");
	}

	public boolean isConnected() {
		return connected;
	}


	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("FileTCPConnection[").append("server:").append(host)
				.append(";").append("port:").append(port).append(";")
				.append("Protocol:").append(getProtocolName()).append(";")
				.append("isConnect:").append(connected).append("]");
		return str.toString();
	}

	// 不声明受检异常而重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so a checked exception is thrown
		// without being declared. Callers write throw sneakyThrow(e) so the compiler sees that
		// path end.
		throw (T) thrown;
	}
}
