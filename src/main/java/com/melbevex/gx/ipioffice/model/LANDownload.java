/*
 * Bundles a Context, a FileSendInfo and a Handler passed to the constructor. There are getters but
 * no setters, so all three stay fixed for the object's life.
 */
package com.melbevex.gx.ipioffice.model;

import android.content.Context;
import android.os.Handler;

public class LANDownload {

		private Context mContext;
		private FileSendInfo fileSendInfo;
		private Handler handler;
		/**
		 * @return the fileSendInfo
		 */
		public FileSendInfo getFileSendInfo() {
			return fileSendInfo;
		}
		/**
		 * @return the handler
		 */
		public Handler getHandler() {
			return handler;
		}
		/**
		 * @param fileSendInfo
		 * @param handler
		 */
		public LANDownload(Context context,FileSendInfo fileSendInfo, Handler handler) {
			super();
			mContext = context;
			this.fileSendInfo = fileSendInfo;
			this.handler = handler;
		}
		public Context getmContext() {
			return mContext;
		}
		
		
		
}
