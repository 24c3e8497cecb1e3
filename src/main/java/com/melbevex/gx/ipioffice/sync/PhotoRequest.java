/*
 * Downloads contact photos one at a time on a single background thread, keeping one pending entry
 * per contact id. queuePhotoDownload records the caller's task in a static map and queues a
 * runnable, which sends the request only if the id is still pending. PhotoCallback removes the id,
 * decodes the Base64 photo, stores it and posts the task. All instances share the static executor
 * and map.
 */
package com.melbevex.gx.ipioffice.sync;

import android.util.Base64;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.contact.DownContactPhotoRsp;
import com.melbevex.txl.protocol.message.contact.DownPhotoReq;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载联系人头像
 *
 */
public class PhotoRequest extends ServerSession {
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	private static Map<Long, ProgressTask> pendingPhotos = new ConcurrentHashMap<Long, ProgressTask>();
	
	public PhotoRequest(MainApplication application, ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(-32511, new PhotoCallback());
	}
	
	/**
	 * 没有等待中的头像请求时返回true
	 */
	public static boolean quickLogin() {
		return pendingPhotos.isEmpty();
	}

	public void queuePhotoDownload(long contactId, ProgressTask progressTask) {
		// Nothing is queued when the current status is 0 or the id is already pending, so a
		// repeated call for the same contact is dropped.
		if (application.getCurrStatus() != 0 && !pendingPhotos.containsKey(contactId)) {
			pendingPhotos.put(contactId, progressTask);
			executor.execute(new PhotoDownloadTask(contactId));
		}		
	}

	public boolean downloadPhoto(long contactId) {
		boolean result = false;		
		if (ensureQuickLogin(true)) {
			DownPhotoReq request = new DownPhotoReq();
			request.setContactId(contactId);
			result = sendMessage((short) 257, request);
		}
		// A failed send removes the pending entry, so a later queue call for this contact can try
		// again.
		if (!result) {
			pendingPhotos.remove(contactId);
		}
		return result;
	}
	
	private class PhotoDownloadTask implements Runnable {
		
		private long contactId;
		
		public PhotoDownloadTask(long contactId) {
			this.contactId = contactId;
		}

		@Override
		public void run() {
			if (pendingPhotos.containsKey(contactId)) { //未发送，本线程负责发送
				downloadPhoto(contactId);
			} 
		}		
	}
	
	private class PhotoCallback implements ResponseCallback {

		@Override
		public void onResult(Object responseMessage) {
			Message message = (Message) responseMessage;
			MessageHeaderRsp header = (MessageHeaderRsp) message.getHeader();
			DownContactPhotoRsp response = (DownContactPhotoRsp) message.getMbody();
			long contactId = response.getContactId();
			// The task is looked up by the contact id in the reply body and replaces the instance
			// field. The entry is removed whether or not a photo follows.
			progressTask = pendingPhotos.remove(contactId);
			
			// Only a success status other than 0 with a non-empty decoded photo updates the
			// database and notifies the UI; any other reply is dropped.
			if (RespStatus.isSuccess(header.getStatus()) && header.getStatus() != 0) {
				byte[] photo = Base64.decode(response.getPhoto(), Base64.DEFAULT);
				if (photo.length > 0) {
					progressTask.setData(photo);
					progressTask.setExtra(Long.valueOf(contactId));	
					progressTask.setStatus(1);
					application.getGrpContactDao().updatePhoto(contactId, photo);
					application.getUIHandler().post(progressTask);					
				}							
			}
		}	
	}
}
