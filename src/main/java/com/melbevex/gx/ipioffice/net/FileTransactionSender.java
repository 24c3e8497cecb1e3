/*
 * Client front end over one FileTcpConnection. connect opens the connection and reports the
 * outcome to a ConnectListener, and each typed send method passes its message through one shared
 * check that the connection is still marked connected. Incoming messages from the connection's
 * controller reach DelegatingCallback, which forwards them to whichever ResultHandler is set at
 * that moment. A handler can therefore be set or replaced after connecting, and results that
 * arrive while none is set are dropped.
 */
package com.melbevex.gx.ipioffice.net;

import com.melbevex.gx.ipioffice.model.FileDownloadNotificationReq;
import com.melbevex.gx.ipioffice.model.FileDownloadReq;
import com.melbevex.gx.ipioffice.model.FileUploadNotificationReq;
import com.melbevex.gx.ipioffice.model.FileUploadReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionResp;
import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 文件传输客户端
 */
public class FileTransactionSender {
	private final String tag = FileTransactionSender.class.getName();
	private DelegatingCallback callbackAdapter;
	private FileTcpConnection connection;
	private ResultHandler resultHandler;

	public FileTransactionSender(String ip, int port) {
		this.callbackAdapter = new DelegatingCallback();
		this.connection = new FileTcpConnection(ip, port, callbackAdapter);
	}

	public interface ConnectListener {
		void onConnected(FileTransactionSender sender);

		void onConnectFailed();

	}
	
	
	public interface ResultHandler{
		void onResult(Object result);
	}

	private class DelegatingCallback implements ResponseCallback {
		@Override
		public void onResult(Object result) {
			 if(resultHandler!= null){
				 resultHandler.onResult(result);
			 }
		}
	}

	/**
	 * Runs on the caller's thread. FileTcpConnection.connect turns every failure into
	 * ConnectTimeoutException, so each connect failure ends in onConnectFailed, while an exception
	 * thrown by onConnected itself propagates to the caller.
	 */
	public void connect(ConnectListener connectListener) {
		try {
			connection.connect();
			connectListener.onConnected(this);
		} catch (ConnectTimeoutException e) {
			connectListener.onConnectFailed();
		}
	}

	public void disconnect() {
		connection.disconnect();
	}

	private void sendMessage(FileUploadBase message) throws IOException {
		// A closed connection is reported as ConnectionClosedException, an IOException subclass,
		// so callers handle it together with the write failures that send rethrows.
		if (connection.isConnected()) {
			connection.send(message);
		} else {
			throw sneakyThrow(new ConnectionClosedException("此次socket连接已被关闭"));
		}
	}

	/**
	 * Each typed sender below goes through sendMessage; the parameter types only limit what a
	 * caller may pass.
	 */
	public void sendFileDownloadNotification(FileDownloadNotificationReq request) throws IOException {
		sendMessage(request);
	}

	public void sendFileDownload(FileDownloadReq request) throws IOException {
		sendMessage(request);
	}

	public void sendFileUploadNotification(FileUploadNotificationReq request) throws IOException {
		sendMessage(request);
	}

	public void sendFileUpload(FileUploadReq request) throws IOException {
		sendMessage(request);
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	public void sendTransactionFinish(FileTransactionFinishReq request) throws IOException {
		sendMessage(request);
	}
	
	public void sendTransactionFinishResp(FileTransactionFinishResp resp) throws IOException {
		sendMessage(resp);
	}

	public void sendTransactionNotice(FileTransactionNoticeReq request) throws IOException {
		sendMessage(request);
	}

	public void sendTransactionNoticeResp(FileTransactionNoticeResp resp) throws IOException {
		sendMessage(resp);
	}

	public void sendTransaction(FileTransactionReq request) throws IOException {
		sendMessage(request);
	}

	public void sendTransactionResp(FileTransactionResp request) throws IOException {
		sendMessage(request);
	}

	// 不声明受检异常而抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Never actually returns; the RuntimeException return type lets sendMessage write throw
		// sneakyThrow(...).
		throw (T) thrown;
	}

}
