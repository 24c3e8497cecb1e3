/*
 * Turns a received file-transfer frame into a typed message object. One shared instance holds a
 * table from command number to message class, filled once in the private constructor with a set of
 * transaction classes and a newer set numbered 20 to 27. decode reads the command number from the
 * frame and creates an instance of the mapped class through its no-argument constructor. That
 * instance then fills itself from the 12-byte head and the remaining body.
 */
package com.melbevex.gx.ipioffice.net;

import android.util.SparseArray;

import com.melbevex.gx.ipioffice.model.FileDownloadNotificationReq;
import com.melbevex.gx.ipioffice.model.FileDownloadNotificationResp;
import com.melbevex.gx.ipioffice.model.FileDownloadReq;
import com.melbevex.gx.ipioffice.model.FileUploadNotificationReq;
import com.melbevex.gx.ipioffice.model.FileUploadNotificationResp;
import com.melbevex.gx.ipioffice.model.FileUploadReq;
import com.melbevex.gx.ipioffice.model.FileUploadResp;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.txl.protocol.message.fileupload.FileDownloadResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionResp;
import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;

/**
 * 文件传输消息工厂
 */
public class FileMessageFactory {

	private final String logTag = FileMessageFactory.class.getName();
	private static FileMessageFactory instance = new FileMessageFactory();
	/**
	 * SparseArray maps int keys without boxing, and get returns null for a command that has no
	 * entry.
	 */
	private SparseArray<Class> commandClasses = null;

	public static FileMessageFactory getInstance() {
		if (instance == null) {
			instance = new FileMessageFactory();
		}
		return instance;
	}

	/**
	 * 不允许外部new此类，只允许调用静态方法getInstance()获取对象
	 */
	private FileMessageFactory() {
		// Each key must be unique, because a second put with the same number replaces the earlier
		// class.
		commandClasses = new SparseArray<Class>();

		// 文件传输相关的请求
		commandClasses.put(101,
				FileTransactionNoticeReq.class);
		commandClasses.put(32869,
				FileTransactionNoticeResp.class);
		commandClasses.put(32870,
				FileTransactionFinishResp.class);
		commandClasses.put(32872,
				FileDownloadResp.class);
		commandClasses.put(103,
				FileTransactionReq.class);
		commandClasses.put(102,
				FileTransactionFinishReq.class);
		commandClasses.put(32871,
				FileTransactionResp.class);

		// 新文件传输协议
		commandClasses.put(20,
				FileUploadNotificationReq.class);
		commandClasses.put(21,
				FileUploadNotificationResp.class);
		commandClasses.put(22, FileUploadReq.class);
		commandClasses.put(23, FileUploadResp.class);
		commandClasses.put(24,
				FileDownloadNotificationReq.class);
		commandClasses.put(25,
				FileDownloadNotificationResp.class);
		commandClasses.put(26,
				FileDownloadReq.class);
		// The fully qualified name picks the model package's FileDownloadResp; the protocol
		// package's class of the same simple name, imported above, is the one mapped to 32872.
		commandClasses.put(27,
				com.melbevex.gx.ipioffice.model.FileDownloadResp.class);
	}

	/**
	 * 根据字节数组解析协议
	 * 
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public FileUploadBase decode(byte[] data) throws IllegalAccessException,
			InstantiationException {
		// Null or empty input gives null, and so does an unknown command below, so callers must
		// check the result.
		if (data == null || data.length == 0)
			return null;

		FileUploadBase msg = null;
		Class cz = null;
		// The command number is the int at offset 4 of the head; a frame with 22 there, for
		// example, becomes a FileUploadReq.
		int cmd = NetBits.getInt(data, 4);
		cz = commandClasses.get(cmd);
		if (cz != null) {
			try {
				byte[] head = NetBits.getBytes(data, 0, 12);
				byte[] body = NetBits.getBytes(data, 12,
						data.length - 12);

				// newInstance needs each mapped class to have an accessible no-argument
				// constructor; when it fails, the InstantiationException or IllegalAccessException
				// is logged and rethrown.
				msg = (FileUploadBase) cz.newInstance();
				msg.readObject(head, body);
			} catch (InstantiationException ie) {
				Logger.error(logTag, "文件传输-解析服务器返回的数据异常" + ie);
				throw ie;
			} catch (IllegalAccessException iae) {
				Logger.error(logTag, "文件传输-解析服务器返回的数据异常" + iae);
				throw iae;
			}
		}

		return msg;
	}
}
