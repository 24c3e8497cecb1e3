/*
 * Shows one cloud file's details and lets the user preview, download, resume, cancel, open, rename
 * or delete it. A download first gets a FileTransactionSender from startDownload, stored in the
 * static downloadTasks map under the file id. requestDownload then sends a notification, and
 * onResult answers a successful notification reply with a download request. onResult passes each
 * returned data chunk to a FileDownloadTask2 writer kept in YunFileFragmentActivity.fileThreadMap,
 * while Handler messages 1, 2 and 3 carry progress, reset and completion back to the UI. Rename
 * and delete post signed JSON to the cloud file server from AsyncTasks and broadcast the change.
 * initData must run before initViews, because the views read fileName, fileInfo and localStatus.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.FileDao;
import com.melbevex.gx.ipioffice.dialog.AttributeFileDialog;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.MoreMenuDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.dialog.RenameDialog;
import com.melbevex.gx.ipioffice.fileThread.FileDownloadTask2;
import com.melbevex.gx.ipioffice.fileopen.FileOpener;
import com.melbevex.gx.ipioffice.model.FileDownloadNotificationReq;
import com.melbevex.gx.ipioffice.model.FileDownloadNotificationResp;
import com.melbevex.gx.ipioffice.model.FileDownloadReq;
import com.melbevex.gx.ipioffice.model.FileDownloadResp;
import com.melbevex.gx.ipioffice.model.FileInfo;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.BitmapCache3;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.DensityUtil;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.SignUtil;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.ConnectionClosedException;

public class YunFileDetailActivity extends Activity implements View.OnClickListener, FileTransactionSender.ResultHandler {

	private final String tag = YunFileDetailActivity.class.getName();
	private Context context = this;
	/**
	 * Static, so every instance of this screen shares it: one sender per file id. startDownload
	 * adds entries, and failures, cancel and completion remove and disconnect them. Many blocks
	 * synchronize on this map so that sender and writer are added and removed together.
	 */
	public static Map<Long, FileTransactionSender> downloadTasks = new HashMap<Long, FileTransactionSender>();
	private LinearLayout progressLayout, downloadLayout, attributeLayout, moreLayout, lookLayout;
	private MoreMenuDialog moreDialog;
	private AttributeFileDialog attributeDialog;
	private ImageView fileIcon, imageView;
	// 重命名
	private RenameDialog renameDialog;
	private DataLoadingDialog loadingDialog;
	private MainApplication app;
	private FileDao fileDao;
	private long fileSize;
	/**
	 * Static single Timer shared by all instances; it only runs the 30-second reply timeouts armed
	 * in requestDownload.
	 */
	private static final Timer timer = new Timer();
	private String fileName;
	private TextView titleView, contentView, fileNameView, notReadView, progressView, downloadButton, downStatusView;
	/**
	 * Passed into each new FileDownloadTask2. It is set true when the stored status shows a
	 * partial download and after a cancel, and false when a finished record is reset.
	 */
	private boolean paused = false;
	/**
	 * Loaded from FileDao in initData, except for dynamic entries, where it keeps its default 0
	 * and is never read for download state.
	 */
	private int localStatus;
	private ScrollView contentScroll;

	private int screenWidth;
	/**
	 * Image decode bound: screen height minus 100dp, so a tall picture fits below the title and
	 * buttons.
	 */
	private int maxImageHeight;

	/**
	 * Set only for the "fileSearch" entry; showMoreDialog hides rename when it is true.
	 */
	private boolean fromSearch = false;
	// 删除
	private OkCancelDialog deleteDialog;
	/**
	 * True when opened with from = "fileDynamic". In that mode fileInfo is built locally and holds
	 * only path, name and length.
	 */
	private boolean fromDynamic;

	private FileInfo dynamicFileInfo;
	/**
	 * Read from the intent in every mode and used to build the server path in download, rename and
	 * delete requests.
	 */
	private String fileUrl;
	/**
	 * Key into app.getMyFileMap() for the sibling list used by rename duplicate checks and by
	 * cache updates after rename or delete.
	 */
	private long parentId;
	/**
	 * Chooses the broadcast actions after rename and delete (0 or 1). It is also sent in requests
	 * and decides whether non-creators see the more menu.
	 */
	private int saveType;
	/**
	 * Created in initData on the main thread, so handleMessage and posted runnables run where
	 * views may be touched. Worker threads and the timer use it to reach the UI.
	 */
	private Handler handler;
	private MyFileInfo fileInfo;
	private RelativeLayout imageLayout;
	private String from;

	/**
	 * Computed once when the class loads; onClick declares a local of the same name that hides it.
	 */
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

	// 连接文件服务器
	private FileTransactionSender connectToFileServer(String ip, int port, final FileTransactionSender.ConnectListener connectListener) {
		// The sender is returned before it is connected, because connect runs on a pool thread and
		// reports through the listener. setResultHandler(this) routes every server reply for this
		// sender to onResult.
		final FileTransactionSender sender = new FileTransactionSender(ip, port);
		sender.setResultHandler(this);

		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				sender.connect(connectListener);
			}
		});

		return sender;
	}

	/**
	 * If a writer for this file survives from an earlier instance, it is pointed at this
	 * instance's handler so progress and completion update the current views. It is called after
	 * initViews so the views the handler touches exist.
	 */
	private void rebindDownloadHandler() {
		if (YunFileFragmentActivity.fileThreadMap.containsKey(fileInfo.getId())) {
			YunFileFragmentActivity.fileThreadMap.get(fileInfo.getId()).setHandler(handler);
		}
	}

	/**
	 * Sends the download notification for one file and arms its timeout. It runs on a pool thread
	 * when called from onConnected, and on the calling thread when startDownload finds an existing
	 * sender.
	 */
	private void requestDownload(final FileTransactionSender sender, final MyFileInfo fileInfo) {
		final FileDownloadNotificationReq req = new FileDownloadNotificationReq();
		req.setCmd(24);
		// A fresh sequence number keys fileInfoByKey, and onResult clears that entry when the
		// matching reply arrives.
		req.setSeq(SequenceGenerator.getInstance().nextId());
		req.seteId((int) app.getEntId());
		req.setFileId(fileInfo.getId());
		req.setFileLength(fileInfo.getFileLength());
		// When fileUrl holds a slash, its first five characters are dropped and "/" plus the name
		// is appended. For example "abcde/x" with "a.txt" gives "/x/a.txt". Without a slash only
		// the name is sent.
		if (fileUrl.contains("/")) {
			req.setFileUrl(fileUrl.substring(5, fileUrl.length()) + "/" + fileName);
		} else {
			req.setFileUrl(fileName);
		}
		req.setContactId(MainApplication.contactId);
		req.setSaveType(saveType);
		// The stored byte position is sent, so a resumed download continues from the saved offset
		// instead of zero.
		req.setPointer(fileInfo.getPosition());
		Logger.debug(tag, "文件下载通知:" + req);
		try {
			sender.sendFileDownloadNotification(req);
			// Recorded only after the send succeeds, so a failed send leaves no entry and arms no
			// timer.
			YunFileFragmentActivity.fileInfoByKey.put(req.getSeq(), fileInfo);
			// If no reply has removed the sequence number 30000 ms later, the request counts as
			// failed. Upload status becomes 3, and message 2 brings back the resume button and
			// disconnects the sender.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (YunFileFragmentActivity.fileInfoByKey.containsKey(req.getSeq())) {
						YunFileFragmentActivity.fileInfoByKey.remove(req.getSeq());
						fileInfo.setUploadStatus(3);
						handler.sendEmptyMessage(2);
					}
				}
			}, 30000);
		} catch (ConnectionClosedException e) {
			Logger.error(tag, "ConnectionClosedException:" + e);
			// This path may run on a pool thread, so the toast is posted to the main thread
			// through the handler.
			handler.post(new Runnable() {

				@Override
				public void run() {
					showToast("连接关闭,下载失败");
				}
			});
			// Dropping and disconnecting the sender makes the next startDownload open a new
			// connection instead of reusing a closed one.
			if (downloadTasks.get(fileInfo.getId()) != null) {
				downloadTasks.remove(fileInfo.getId()).disconnect();
			}
		} catch (IOException e) {
			Logger.error(tag, "IOException:" + e);
			handler.post(new Runnable() {

				@Override
				public void run() {
					showToast("下载失败");
				}
			});
			if (downloadTasks.get(fileInfo.getId()) != null) {
				downloadTasks.remove(fileInfo.getId()).disconnect();
			}
		}
	}

	private void showToast(String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	

	/**
	 * Reads the first two bytes into one big-endian int and maps byte-order marks to a charset.
	 * For example, bytes EF BB give 0xEFBB, which selects "UTF-8", and any other pair selects
	 * "GBK". An empty file reads -1 twice, giving (-1 << 8) + -1 = -257, so it also falls to
	 * "GBK". If opening or reading throws, the initial value is returned.
	 */
	private String detectCharset(String filePath) {
		String charset = "";
		BufferedInputStream fis = null;
		try {
			fis = new BufferedInputStream(new FileInputStream(filePath));
			int firstChar = (fis.read() << 8) + fis.read();
			switch (firstChar) {
			case 0xFFFE:
				charset = "Unicode";
				break;
			case 0xFEFF:
				charset = "UTF-16BE";
				break;
			case 0xEFBB:
				charset = "UTF-8";
				break;
			default:
				charset = "GBK";
				break;
			}
		} catch (FileNotFoundException e) {
			Logger.error(tag, "FileNotFoundException:" + e);
		} catch (IOException e) {
			Logger.error(tag, "IOException:" + e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				Logger.error(tag, "IOException:" + e);
			}
		}
		return charset;
	}

	
	
	// 初始化数据
	private void initData() {
		// Must run before initViews. It fills fileName, fileSize, fileInfo, saveType, parentId,
		// localStatus and creates the handler.
		app = (MainApplication) getApplication();
		fileDao = new FileDao(context);
		screenWidth = DensityUtil.getScreenWidth(context);
		maxImageHeight = DensityUtil.getScreenHeight(context) - AppUtils.dpToPx(context, 100.0F);
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		// Dynamic entries build a new MyFileInfo with only path, name and length set. Its id,
		// saveType and parentId stay at their defaults.
		if(OfficeTextUtil.isNotBlank(from) && from.equals("fileDynamic")) {
			fromDynamic = true;
			dynamicFileInfo = (FileInfo) intent.getSerializableExtra("info");
			fileName = dynamicFileInfo.fileName;
			fileSize = dynamicFileInfo.fileSize;
			fileInfo = new MyFileInfo();
			fileInfo.setClientFileUrl(dynamicFileInfo.filePath);
			fileInfo.setFileName(fileName);
			fileInfo.setFileLength(fileSize);
		}else if(OfficeTextUtil.isNotBlank(from) && from.equals("fileSearch")) {
			fromDynamic = false;
			fromSearch = true;
			fileInfo = (MyFileInfo) intent.getSerializableExtra("fileInfo");
			saveType = fileInfo.getSaveType();
			parentId = fileInfo.getParentId();
			fileName = fileInfo.getFileName();
			fileSize = fileInfo.getFileLength();
		} else {
			fromDynamic = false;
			fileInfo = (MyFileInfo) intent.getSerializableExtra("fileInfo");
			// The default entry reads the parent id from the "fileId" extra and saveType from its
			// own extra; both default to 0 when absent.
			parentId = intent.getLongExtra("fileId", 0);
			saveType = intent.getIntExtra("saveType", 0);
			fileName = fileInfo.getFileName();
			fileSize = fileInfo.getFileLength();
		}
		fileUrl = intent.getStringExtra("fileUrl");
		if (!fromDynamic) {
			// Stored download state for this file: initViews and the preview checks branch on 1,
			// -1 and 2, and any other value is treated as a partial download.
			localStatus = fileDao.loadDownloadStatus(fileInfo);
		}
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Message 1 must carry a long "position" in its data bundle; it is shown as
					// downloaded size over fileSize.
					long position = msg.getData().getLong("position");
					progressView.setText(OfficeTextUtil.formatFileSize(position) + "/" + OfficeTextUtil.formatFileSize(fileSize));
					break;
				case 2:
					// Message 2 resets to the resumable state: download button with "继续下载", no
					// open button, no progress bar.
					downloadLayout.setVisibility(View.VISIBLE);
					lookLayout.setVisibility(View.GONE);
					attributeLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					downloadButton.setText("继续下载");
					// The writer and sender are removed under the downloadTasks lock, so onResult
					// cannot start a new writer between the two removals.
					synchronized (downloadTasks) {
						YunFileFragmentActivity.fileThreadMap.remove(fileInfo.getId());
						stopDownloadTask();
					}
					break;
				case 3:
					// Message 3 marks completion. It shows the open button, refreshes the text or
					// image preview and releases the writer and sender.
					downloadLayout.setVisibility(View.GONE);
					lookLayout.setVisibility(View.VISIBLE);
					attributeLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					// Wrapping the permission list and the entry in commas makes the match exact.
					// For example, ",11020," does not contain ",1102,".
					if (("," + app.getYunFilePermission() + ",").contains(",1102,")) {
						moreLayout.setVisibility(View.VISIBLE);
					}
					if (fileName.endsWith(".txt")) {
						showTextContent();
					}else if(FileUtils.getFileType(fileName) == 9){
						showImage();
					}
					showToast("下载完成");
					YunFileFragmentActivity.fileThreadMap.remove(fileInfo.getId());
					stopDownloadTask();
					// Asks other screens to refresh their file-dynamic download list now that the
					// file is on disk.
					context.sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_file_dynamic_download"));
					break;
				}
			}
		};
	}

	/**
	 * Wires click listeners and picks the preview and button layout from fileName, fileInfo and
	 * localStatus set by initData.
	 */
	private void initViews() {
		ImageView left = (ImageView) findViewById(R.id.img_activity_left);
		left.setImageResource(R.drawable.back_selector);
		left.setOnClickListener(this);
		RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
		leftLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_activity_title);
		titleView.setText(fileName);
		progressLayout = (LinearLayout) findViewById(R.id.ll_buttom_pre);
		downloadLayout = (LinearLayout) findViewById(R.id.ll_download);
		downloadLayout.setOnClickListener(this);
		downloadButton = (TextView) findViewById(R.id.tv_download);
		attributeLayout = (LinearLayout) findViewById(R.id.ll_attribute);
		attributeLayout.setOnClickListener(this);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		moreLayout.setOnClickListener(this);
		lookLayout = (LinearLayout) findViewById(R.id.ll_look);
		lookLayout.setOnClickListener(this);
		fileNameView = (TextView) findViewById(R.id.tv_file_name);
		contentView = (TextView) findViewById(R.id.tv_content);
		contentScroll = (ScrollView) findViewById(R.id.sv_content);
		imageView = (ImageView) findViewById(R.id.iv_image);
		imageLayout = (RelativeLayout) findViewById(R.id.rl_img);
		progressView = (TextView) findViewById(R.id.tv_download_progress);
		downStatusView = (TextView) findViewById(R.id.tv_down_status);
		downStatusView.setOnClickListener(this);
		fileIcon = (ImageView) findViewById(R.id.img_file);
		notReadView = (TextView) findViewById(R.id.tv_not_read);
		
		// 文件预览
		if (fileName.endsWith(".txt")) {
			// 文档判断
			if (!FileUtils.isExistingFile(fileInfo.getClientFileUrl()) || !(localStatus == 1 || localStatus == -1)) {
				contentScroll.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				imageLayout.setVisibility(View.GONE);
				fileNameView.setVisibility(View.VISIBLE);
				fileIcon.setVisibility(View.VISIBLE);
				notReadView.setVisibility(View.VISIBLE);
				fileIcon.setImageResource(R.drawable.img_yunfile_text);
				fileNameView.setText(fileName);
				notReadView.setText("需要先下载才能浏览");
			} else {
				showTextContent();
			}
		} else if(FileUtils.getFileType(fileName) == 9){
			// 图片判断
			if (!FileUtils.isExistingFile(fileInfo.getClientFileUrl()) || !(localStatus == 1 || localStatus == -1)) {
				contentScroll.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				imageLayout.setVisibility(View.GONE);
				fileNameView.setVisibility(View.VISIBLE);
				fileIcon.setVisibility(View.VISIBLE);
				notReadView.setVisibility(View.VISIBLE);
				fileIcon.setImageResource(R.drawable.img_yunfile_picture);
				fileNameView.setText(fileName);
				notReadView.setText("需要先下载才能浏览");
			} else {
				showImage();
			}
		} else {
			contentScroll.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			imageLayout.setVisibility(View.GONE);
			fileNameView.setVisibility(View.VISIBLE);
			fileIcon.setVisibility(View.VISIBLE);
			notReadView.setVisibility(View.VISIBLE);
			fileNameView.setText(fileName);
		}
		
		
		// Dynamic entries always show the open and attribute buttons and never the download or
		// more menu.
		if(fromDynamic) {
			downloadLayout.setVisibility(View.GONE);
			lookLayout.setVisibility(View.VISIBLE);
			attributeLayout.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
		}else {
		// 下载文件判断
		if (localStatus == 2) {
			moreLayout.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			lookLayout.setVisibility(View.GONE);
			attributeLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			progressView.setText(OfficeTextUtil.formatFileSize(fileInfo.getPosition()) + "/" + OfficeTextUtil.formatFileSize(fileSize));
		} else {
			attributeLayout.setVisibility(View.VISIBLE);
			// The more menu (rename, delete) appears unless saveType is 1 and the current contact
			// did not create the file.
			if (saveType != 1 || fileInfo.getCreateuserId() == MainApplication.contactId) {
				moreLayout.setVisibility(View.VISIBLE);
				if (!FileUtils.isExistingFile(fileInfo.getClientFileUrl()) || !(localStatus == 1 || localStatus == -1)) {
					downloadLayout.setVisibility(View.VISIBLE);
					lookLayout.setVisibility(View.GONE);
					// The record says 1 but the file is missing, so it is reset to position 0 and
					// status -1. The next download then starts from the beginning.
					if (localStatus == 1) {
						fileDao.updateDownloadPosition(0, fileInfo.getId());
						fileDao.updateDownloadStatus(-1, fileInfo.getId());
						fileInfo.setPosition(0);
						paused = false;
						downloadButton.setText("下载(" + OfficeTextUtil.formatFileSize(fileInfo.getFileLength()) + ")");
					} else if (localStatus == -1) {
						downloadButton.setText("下载(" + OfficeTextUtil.formatFileSize(fileInfo.getFileLength()) + ")");
					} else {
						// Any other status is treated as a partial download: paused is set and the
						// button offers to resume.
						paused = true;
						downloadButton.setText("继续下载");
					}
				} else {
					downloadLayout.setVisibility(View.GONE);
					lookLayout.setVisibility(View.VISIBLE);
				}
			} else {
				moreLayout.setVisibility(View.GONE);
				// This branch shows the open button only for status 1 with the file present;
				// status -1 alone does not count here.
				if (!FileUtils.isExistingFile(fileInfo.getClientFileUrl()) || localStatus != 1) {
					downloadLayout.setVisibility(View.VISIBLE);
					lookLayout.setVisibility(View.GONE);
					if (localStatus == 1) {
						fileDao.updateDownloadPosition(0, fileInfo.getId());
						fileDao.updateDownloadStatus(-1, fileInfo.getId());
						fileInfo.setPosition(0);
						paused = false;
						downloadButton.setText("下载(" + OfficeTextUtil.formatFileSize(fileInfo.getFileLength()) + ")");
					} else if (localStatus == -1) {
						downloadButton.setText("下载(" + OfficeTextUtil.formatFileSize(fileInfo.getFileLength()) + ")");
					} else {
						paused = true;
						downloadButton.setText("继续下载");
					}
				} else {
					downloadLayout.setVisibility(View.GONE);
					lookLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		// This check runs after the status branches, so any upload status other than 1 overrides
		// them and shows the open button instead of download.
		if (fileInfo.getUploadStatus() != 1) {
			downloadLayout.setVisibility(View.GONE);
			lookLayout.setVisibility(View.VISIBLE);
		}
		}
	}
	
	/**
	 * Deletion runs only after confirmation; cancel just closes the dialog.
	 */
	private void showDeleteDialog(final MyFileInfo fileInfo) {
		deleteDialog = new OkCancelDialog(context, "确定删除该文件?", "确定", "取消");
		deleteDialog.show();
		deleteDialog.setListener(new OkCancelDialog.OkCancelListener() {

			@Override
			public void onConfirm() {
				deleteDialog.dismiss();
				deleteFile(fileInfo);
			}

			@Override
			public void onCancel() {
				deleteDialog.dismiss();
			}
		});
		
	}
	
	// 取消下载
	private void cancelDownload() {
		// Status 3 is saved first, so a later visit sees a resumable download even if the next
		// steps fail.
		fileDao.updateDownloadStatus(3, fileInfo.getId());
		paused = true;
		downloadLayout.setVisibility(View.VISIBLE);
		lookLayout.setVisibility(View.GONE);
		attributeLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		downloadButton.setText("继续下载");
		synchronized (downloadTasks) {
		if (YunFileFragmentActivity.fileThreadMap.get(fileInfo.getId()) != null) {
			// Marks the writer cancelled and wakes it with notify, which Java only allows while
			// holding the writer's own monitor. The writer is then dropped from the map and
			// stopDownloadTask closes the sender, all under the downloadTasks lock.
			YunFileFragmentActivity.fileThreadMap.get(fileInfo.getId()).setCancelled(true);
			synchronized (YunFileFragmentActivity.fileThreadMap.get(fileInfo.getId())) {
				YunFileFragmentActivity.fileThreadMap.get(fileInfo.getId()).notify();
			}
			YunFileFragmentActivity.fileThreadMap.remove(fileInfo.getId());
		}
		stopDownloadTask();
		}
	}

	// 显示更多对话框
	private void showMoreDialog() {
		// Reuses the shared more-menu dialog with move, attribute and some separators hidden;
		// rename is also hidden when the screen was opened from search.
		moreDialog = new MoreMenuDialog(context);
		moreDialog.show();
		((TextView) moreDialog.findViewById(R.id.tv_name)).setText(fileName);
		((TextView) moreDialog.findViewById(R.id.tv_move)).setVisibility(View.GONE);
		View lineView = moreDialog.findViewById(R.id.line);
		final View lineView2 = moreDialog.findViewById(R.id.line3);
		lineView2.setVisibility(View.GONE);
		lineView.setVisibility(View.GONE);
		((TextView) moreDialog.findViewById(R.id.tv_attribute)).setVisibility(View.GONE);
		final TextView renameBtn = (TextView) moreDialog.findViewById(R.id.tv_rename);
		View lineView3 = moreDialog.findViewById(R.id.line2);
		if (fromSearch) {
			renameBtn.setVisibility(View.GONE);
			lineView3.setVisibility(View.GONE);
		} else {
			renameBtn.setVisibility(View.VISIBLE);
			lineView3.setVisibility(View.VISIBLE);
		}
		moreDialog.setListener(new MoreMenuDialog.MoreMenuListener() {
			
			@Override
			public void onMove() {
			}
			
			@Override
			public void onDelete() {
				moreDialog.dismiss();
				showDeleteDialog(fileInfo);
			}
			
			@Override
			public void onAttribute() {
				moreDialog.dismiss();
				showAttributeDialog();
			}

			/**
			 * 重命名
			 */
			@Override
			public void onRename() {
				moreDialog.dismiss();
				showRenameDialog(fileInfo);
			}
		});
	}
	
	// 显示属性对话框
	private void showAttributeDialog() {
		// Fills the read-only attribute dialog from fileInfo and shows the raw fileUrl as the
		// location.
		attributeDialog = new AttributeFileDialog(context, "关闭");
		attributeDialog.show();
		((TextView) attributeDialog.findViewById(R.id.name)).setText(fileInfo.getFileName());
		((TextView) attributeDialog.findViewById(R.id.tv_size)).setText(OfficeTextUtil.formatFileSize(fileInfo.getFileLength()));
		((TextView) attributeDialog.findViewById(R.id.tv_time)).setText(fileInfo.getCreateTime());
		((TextView) attributeDialog.findViewById(R.id.tv_file_url)).setText(fileUrl);

		attributeDialog.setListener(new AttributeFileDialog.Listener() {

			@Override
			public void onConfirm() {
				attributeDialog.dismiss();
			}
		});
	}


	// 开始下载
	private void startDownload() {
		// Reuses the file's existing sender when one is present; otherwise it connects a new one.
		FileTransactionSender sender = downloadTasks.get(fileInfo.getId());
		if (sender == null) {
			synchronized (downloadTasks) {
			// The new sender is put in the map inside this lock. onConnectFailed takes the same
			// lock, so even a fast failure waits until the put is done and then removes the right
			// entry.
			sender = connectToFileServer(app.getFileServerIp(), app.getFileServerPort(), new FileTransactionSender.ConnectListener() {

				@Override
				public void onConnectFailed() {
					synchronized (downloadTasks) {
					if (downloadTasks.get(fileInfo.getId()) != null) {
						downloadTasks.remove(fileInfo.getId()).disconnect();
					}
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							showToast("连接文件服务器失败");
						}
					});
				}

				@Override
				public void onConnected(final FileTransactionSender sender) {
					// Moves the notification send off the connect callback's thread onto another
					// pool thread.
					ThreadUtil.execute(new Runnable() {

						@Override
						public void run() {
							requestDownload(sender, fileInfo);
						}
					});
				}
			});
			downloadTasks.put(fileInfo.getId(), sender);
			}
		} else {
			// With a sender already present, the notification is sent straight away on the
			// caller's thread.
			requestDownload(sender, fileInfo);
		}
	}

	/**
	 * Removes and disconnects this file's sender, and does nothing if none is stored. Message 2,
	 * message 3 and cancelDownload call it.
	 */
	private void stopDownloadTask() {
		if (downloadTasks.get(fileInfo.getId()) != null) {
			downloadTasks.remove(fileInfo.getId()).disconnect();
		}
	}
	// 展示文本
	private void showTextContent() {
		// Files above 1024 * 1024 = 1048576 bytes, judged by the length in fileInfo rather than on
		// disk, get a "too large" placeholder instead of a preview.
		if (fileInfo.getFileLength() > 1024 * 1024) {
			contentScroll.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			imageLayout.setVisibility(View.GONE);
			fileNameView.setVisibility(View.VISIBLE);
			fileIcon.setVisibility(View.VISIBLE);
			notReadView.setVisibility(View.VISIBLE);
			fileIcon.setImageResource(R.drawable.img_yunfile_text);
			fileNameView.setText(fileName);
			notReadView.setText("文件太大,不支持浏览");
		} else {
		fileNameView.setVisibility(View.GONE);
		fileIcon.setVisibility(View.GONE);
		notReadView.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		imageLayout.setVisibility(View.GONE);
		contentScroll.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		// The file is read off the main thread; a missing file only shows a toast and leaves the
		// text area empty.
		if (FileUtils.isExistingFile(fileInfo.getClientFileUrl())) {
			loadTextAsync();
		} else {
			showToast("未找到该文件");
		}
		}
	}

	/**
	 * 异步读取文本文件内容并显示
	 */
	private void loadTextAsync() {
		// Charset detection and reading run in doInBackground; the content field carries the text
		// to onPostExecute on the main thread, which also closes the loading dialog.
		new AsyncTask<Void, Void, Void>() {
			String content;

			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String charset = detectCharset(fileInfo.getClientFileUrl());
				content = OfficeTextUtil.readFileText(fileInfo.getClientFileUrl(), charset);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				contentView.setText(content);
				hideLoading();
			}
		}.execute();
	}

	// 展示图片
	private void showImage() {
		fileNameView.setVisibility(View.GONE);
		fileIcon.setVisibility(View.GONE);
		notReadView.setVisibility(View.GONE);
		contentScroll.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		imageLayout.setVisibility(View.VISIBLE);
		// The decoded picture is cached by local path, so reopening the same file skips decoding.
		// Only a successful decode, scaled to screen width and maxImageHeight, is stored.
		if (FileUtils.isExistingFile(fileInfo.getClientFileUrl())) {
			BitmapCache3 bitmapCache = BitmapCache3.getInstance();
			Bitmap bitmap = bitmapCache.getBitmap(fileInfo.getClientFileUrl());
			if (bitmap == null) {
				bitmap = BitmapUtils.decodeScaledBitmap(fileInfo.getClientFileUrl(), screenWidth, maxImageHeight);
				if (bitmap != null) {
					bitmapCache.putBitmap(fileInfo.getClientFileUrl(), bitmap);
				}
			}
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				showToast("图片读取失败");
			}
		} else {
			showToast("未找到该文件");
		}
	}
	
	private void showLoading() {
		// Only one loading dialog exists at a time; a second call while one is open does nothing.
		if (loadingDialog == null) {
			loadingDialog = new DataLoadingDialog(context, "请稍后...", false);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// Clearing the field lets the next showLoading create a new dialog.
			loadingDialog = null;
		}
	}
	
	/**
	 * 显示重命名对话框
	 */
	protected void showRenameDialog(final MyFileInfo fileInfo) {
		renameDialog = new RenameDialog(context, "重命名", "确定", "取消");
		renameDialog.show();
		// The edit field shows the name without its extension, and the cursor is placed at its
		// end.
		final String fileName = OfficeTextUtil.stripFileExtension(fileInfo.getFileName());
		final EditText nameEdit = (EditText) renameDialog.findViewById(R.id.et_dialog_number);
		nameEdit.setText(fileName);
		nameEdit.setSelection(nameEdit.getText().toString().length());
		renameDialog.setListener(new RenameDialog.RenameListener() {

			@Override
			public void onConfirm() {
				// A name that is empty after trimming is refused, and an unchanged name just
				// closes the dialog without a request.
				if (OfficeTextUtil.isEmpty(nameEdit.getText().toString().trim())) {
					Toast.makeText(context, "重命名名称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (nameEdit.getText().toString().equals(fileName)) {
						renameDialog.dismiss();
					} else {
						// 重命名重名检测
						List<MyFileInfo> myFileList = app.getMyFileMap().get(parentId);
						boolean isSameName = false;
						String extension = OfficeTextUtil.getFileExtension(fileInfo.getFileName());
						for (int i = 0; i < myFileList.size(); i++) {
							if (myFileList.get(i).getFileLength() > 0) {
								String existingFileName = OfficeTextUtil.stripFileExtension(myFileList.get(i).getFileName());
								String existingExtension = OfficeTextUtil.getFileExtension(myFileList.get(i).getFileName());
								if (OfficeTextUtil.isEmpty(extension)) {
									if (OfficeTextUtil.isEmpty(existingExtension) && OfficeTextUtil.isNotBlank(existingFileName) && existingFileName
											.equals(nameEdit.getText().toString())) {
										isSameName = true;
										break;
									}
								} else {
									if (OfficeTextUtil.isNotBlank(existingExtension) && existingExtension.equals(extension) && OfficeTextUtil
											.isNotBlank(existingFileName) && existingFileName.equals(nameEdit.getText().toString())) {
										isSameName = true;
										break;
									}
								}
							}
						}
						if (isSameName) {
							Toast.makeText(context, "该文件名已存在", Toast.LENGTH_SHORT).show();
						} else {
							renameDialog.dismiss();
							// Passes the untrimmed text, the same text the duplicate check
							// compared.
							renameFile(nameEdit.getText().toString(), fileInfo);
						}
					}
				}

			}

			@Override
			public void onCancel() {
				renameDialog.dismiss();
			}
		});
	}

	@Override
	public void onResult(Object obj) {
		// Every reply from a sender arrives here and is cast by its command. A reply with 0x19
		// carries the notification result, and a reply with 0x1b carries a data chunk.
		FileUploadBase fileUploadBase = (FileUploadBase) obj;
		switch (fileUploadBase.getCmd()) {
		case 0x19:
			FileDownloadNotificationResp fileDownloadNotificationResp = (FileDownloadNotificationResp) fileUploadBase;
			Logger.debug(tag, "文件下载通知响应:" + fileDownloadNotificationResp);
			// Removing the sequence number stops the 30-second timer from later marking this
			// download as failed.
			if (YunFileFragmentActivity.fileInfoByKey.containsKey(fileDownloadNotificationResp.getSeq())) {
				YunFileFragmentActivity.fileInfoByKey.remove(fileDownloadNotificationResp.getSeq());
			}
			if (fileDownloadNotificationResp.getResult() == 0) {
				// On success a download record is created once for the file id, and the download
				// request is sent on the same file's sender.
				if (!fileDao.hasDownloadRecord(fileDownloadNotificationResp.getFileId())) {
					// insert
					fileDao.insertDownloadRecord(fileDownloadNotificationResp.getFileId());
				}
				FileDownloadReq req = new FileDownloadReq();
				req.setCmd(26);
				req.setSeq(SequenceGenerator.getInstance().nextId());
				req.setContactId(MainApplication.contactId);
				req.setFileId(fileDownloadNotificationResp.getFileId());
				try {
					downloadTasks.get(fileDownloadNotificationResp.getFileId()).sendFileDownload(req);
				} catch (ConnectionClosedException e) {
					// Message 2 resets the UI and closes the sender, and status 3 is saved so the
					// download can be resumed later.
					handler.sendEmptyMessage(2);
					fileDao.updateDownloadStatus(3, fileDownloadNotificationResp.getFileId());
					handler.post(new Runnable() {

						@Override
						public void run() {
							showToast("下载失败");
						}
					});
					Logger.error(tag, "ConnectionClosedException:" + e);
				} catch (IOException e) {
					handler.sendEmptyMessage(2);
					fileDao.updateDownloadStatus(3, fileDownloadNotificationResp.getFileId());
					handler.post(new Runnable() {

						@Override
						public void run() {
							showToast("下载失败");
						}
					});
					Logger.error(tag, "IOException:" + e);
				}
			} else {
				handler.sendEmptyMessage(2);
				fileDao.updateDownloadStatus(3, fileDownloadNotificationResp.getFileId());
				handler.post(new Runnable() {

					@Override
					public void run() {
						showToast("下载失败");
					}
				});
			}
			break;
		case 0x1b:
			FileDownloadResp fileDownloadResp = (FileDownloadResp) fileUploadBase;
			Logger.debug(tag, "文件下载响应:" + fileDownloadResp);
			if (fileDownloadResp.getResult() == 0) {
				// 写入数据; a cancel takes the sender and the writer away at once, so a chunk that comes meanwhile starts no second writer
				synchronized (downloadTasks) {
				// Chunks for a file that no longer has a sender are dropped. The first chunk
				// creates and starts a writer holding that data, later chunks are appended, and
				// notify then wakes the writer.
				if (downloadTasks.get(fileDownloadResp.getFileId()) != null) {
					if (YunFileFragmentActivity.fileThreadMap.get(fileDownloadResp.getFileId()) == null) {
						FileDownloadTask2 task = new FileDownloadTask2(fileInfo, context, handler, YunFileFragmentActivity.fileThreadMap, fileDao,
								paused, downloadTasks.get(fileDownloadResp.getFileId()));
						task.appendData(fileDownloadResp.getFileData());
						YunFileFragmentActivity.fileThreadMap.put(fileDownloadResp.getFileId(), task);
						ThreadUtil.execute(task);
					} else {
						YunFileFragmentActivity.fileThreadMap.get(fileDownloadResp.getFileId()).appendData(fileDownloadResp.getFileData());
					}
					if (YunFileFragmentActivity.fileThreadMap.get(fileDownloadResp.getFileId()) != null) {
						synchronized (YunFileFragmentActivity.fileThreadMap.get(fileDownloadResp.getFileId())) {
							YunFileFragmentActivity.fileThreadMap.get(fileDownloadResp.getFileId()).notify();
						}
					}
				}
				}
			} else {
				handler.sendEmptyMessage(2);
				fileDao.updateDownloadStatus(3, fileDownloadResp.getFileId());
				handler.post(new Runnable() {

					@Override
					public void run() {
						showToast("下载失败");
					}
				});
			}
			break;
		}
	}

	/**
	 * 重命名
	 */
	protected void renameFile(final String newName, final MyFileInfo fileInfo) {
		// Posts a signed rename request, then updates the local name, the cached sibling entry and
		// other screens.
		new AsyncTask<Void, Void, Void>() {
			String code;
			String message;
			String newFullName;

			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected Void doInBackground(Void... params) {

				JSONObject objJson = new JSONObject();
				objJson.put("inter", "fileRename");
				objJson.put("channel", "ipioa_android");
				objJson.put("eid", app.getEntId());
				objJson.put("contactId", MainApplication.contactId);
				objJson.put("version", app.getVersionName());
				objJson.put("saveType", saveType);
				objJson.put("id", fileInfo.getId());
				objJson.put("fileName", fileInfo.getFileName());
				objJson.put("newName", newName);
				// The path is built the same way as in requestDownload, but with the new name
				// followed by the old file's extension from getFileExtension.
				if (fileUrl.contains("/")) {
					objJson.put("fileUrl", fileUrl.substring(5, fileUrl.length()) + "/" + newName + OfficeTextUtil.getFileExtension(fileInfo.getFileName()));
				} else {
					objJson.put("fileUrl", newName + OfficeTextUtil.getFileExtension(fileInfo.getFileName()));
				}
				objJson.put("fileType", "0");
				newFullName = newName + OfficeTextUtil.getFileExtension(fileInfo.getFileName());
				String resultSign = "";
				try {
					// The signature covers only the listed fields. If signing throws, an empty
					// signature is still sent.
					resultSign = SignUtil.signParams(objJson, "inter,channel,eid,contactId,version,saveType,id,fileType", "YOUR_SIGN_KEY");
				} catch (JSONException e) {
					Logger.error(tag, "获取签名错误：" + e);
				} catch (Exception e) {
					Logger.error(tag, "获取签名错误：" + e);
				}
				objJson.put("sign", resultSign);
				String jsonString = JSON.toJSONString(objJson);
				Logger.debug(tag, "请求参数：" + jsonString);
				String result = HttpUtil.postXmlWithTokenRelogin(app.getYunFileServerUrl(), jsonString, app.getSSOToken(), app);
				Logger.debug(tag, "获取重命名返回结果：" + result);

				// A blank reply leaves code and message null, and onPostExecute then shows the
				// "连不上服务器" toast.
				if (OfficeTextUtil.isNotBlank(result)) {
					JSONObject resultObj = JSON.parseObject(result);
					code = resultObj.getString("code");
					message = resultObj.getString("msg");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Only code "200" counts as success. A saveType other than 0 or 1 updates the
				// local state but sends no broadcast.
				if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {
					fileName = newFullName;
					fileNameView.setText(fileName);
					titleView.setText(fileName);
					// 同步更新缓存中的文件名
					fileInfo.setFileName(fileName);
					for (MyFileInfo file : app.getMyFileMap().get(parentId)) {
						if (file.getId() == fileInfo.getId()) {
							file.setFileName(fileName);
						}
					}
					Intent intent = new Intent();
					intent.putExtra("fileId", parentId);
					if (saveType == 0) {
						intent.setAction("com.melbevex.gx.ipioffice.action_rename_my_file");
						context.sendBroadcast(intent);
					} else if (saveType == 1) {
						intent.setAction("com.melbevex.gx.ipioffice.action_rename_share_file");
						context.sendBroadcast(intent);
					}
				} else {
					if (OfficeTextUtil.isEmpty(message)) {
						Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
				hideLoading();
			}
		}.execute();
	}
	
	/**
	 * Posts a signed delete request for this single file; on success it records the deletion,
	 * updates the cache and closes the screen.
	 */
	public void deleteFile(final MyFileInfo fileInfo) {
		new AsyncTask<Void, Void, Void>() {
			String code;
			String message;

			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected Void doInBackground(Void... params) {

				JSONObject objJson = new JSONObject();
				objJson.put("inter", "fileDelete");
				objJson.put("channel", "ipioa_android");
				objJson.put("eid", app.getEntId());
				objJson.put("contactId", MainApplication.contactId);
				objJson.put("version", app.getVersionName());

				List<JSONObject> objList = new ArrayList<JSONObject>();
				JSONObject obj = new JSONObject();
				obj.put("id", fileInfo.getId());
				if (fileUrl.contains("/")) {
					obj.put("fileUrl", fileUrl.substring(5, fileUrl.length()) + "/" + fileInfo.getFileName());
				} else {
					obj.put("fileUrl", fileInfo.getFileName());
				}
				// A file with length 0 is sent with fileType "1", and any other with "0".
				if (fileInfo.getFileLength() == 0) {
					obj.put("fileType", "1");
				} else {
					obj.put("fileType", "0");
				}
				objList.add(obj);
				objJson.put("params", objList);
				objJson.put("saveType", saveType);
				String resultSign = "";
				try {
					// The params list is not among the signed fields; only the top-level keys
					// listed here are signed.
					resultSign = SignUtil.signParams(objJson, "inter,channel,eid,contactId,version,saveType", "YOUR_SIGN_KEY");
				} catch (JSONException e) {
					Logger.error(tag, "获取签名错误：" + e);
				} catch (Exception e) {
					Logger.error(tag, "获取签名错误：" + e);
				}
				objJson.put("sign", resultSign);
				String jsonString = JSON.toJSONString(objJson);
				Logger.debug(tag, "请求参数：" + jsonString);
				String result = HttpUtil.postXmlWithTokenRelogin(app.getYunFileServerUrl(), jsonString, app.getSSOToken(), app);
				Logger.debug(tag, "获取删除文件返回结果：" + result);

				if (OfficeTextUtil.isNotBlank(result)) {
					JSONObject resultObj = JSON.parseObject(result);
					code = resultObj.getString("code");
					message = resultObj.getString("msg");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {
					String saveTypeName = "";
					if (saveType == 0) {
						saveTypeName = "我的文件";
					} else if (saveType == 1) {
						saveTypeName = "共享文件";
					}
					// A dynamic entry stamped with the current time is recorded, and the deleted
					// file is stored under its returned id.
					int dynamicId = fileDao.insertFileDynamicWithTime(0, saveTypeName, 1, OfficeTextUtil.formatCurrentTime("yyyy-MM-dd HH:mm:ss"), 1);
					List<MyFileInfo> list = new ArrayList<MyFileInfo>();
					list.add(fileInfo);
					fileDao.insertFileInfos(list, dynamicId);
					Intent intent = new Intent();
					ArrayList<MyFileInfo> deleteFileList = new ArrayList<MyFileInfo>();
					deleteFileList.add(fileInfo);
					intent.putExtra("deleteList", deleteFileList);
					intent.setAction("com.melbevex.gx.ipioffice.action_delete_file");
					context.sendBroadcast(intent);

					MyFileInfo delete = null;
					// The loop keeps the last entry with the same id. Removal happens after the
					// loop, since removing while iterating the list would throw.
					for(MyFileInfo item : app.getMyFileMap().get(parentId)) {
						if(item.getId() == fileInfo.getId()) {
							delete = item;
						}
					}
					if(delete != null) {
						app.getMyFileMap().get(parentId).remove(delete);
					}
					Intent intent2 = new Intent();
					intent2.putExtra("fileId", parentId);
					if (saveType == 0) {
						intent2.setAction("com.melbevex.gx.ipioffice.action_flush_my_file");
						context.sendBroadcast(intent2);
					}else if (saveType == 1) {
						intent2.setAction("com.melbevex.gx.ipioffice.action_flush_share_file");
						context.sendBroadcast(intent2);
					}
					// finish() runs before the toast and before hideLoading, so the dialog is
					// closed while the activity is finishing.
					finish();
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					if (OfficeTextUtil.isEmpty(message)) {
						Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
				hideLoading();
			}
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
		case R.id.ll_attribute:
			showAttributeDialog();
			break;
		case R.id.ll_look:
			// This local hides the static field of the same name. The download directory copy is
			// preferred, then the stored client path; if neither exists, the download-directory
			// path is still passed to the opener.
			String externalStoragePath = FileUtils.getDownloadDir(this);
			File file = new File(externalStoragePath + File.separator + fileInfo.getFileName());
			if (!file.exists()) {
				String filePath = fileInfo.getClientFileUrl();
				if (OfficeTextUtil.isNotBlank(filePath)) {
					file = new File(filePath);
				}
			}
			FileOpener.open(this, file, false, null, null);
			break;
		case R.id.ll_download:
			// A network type of -1 blocks the download with a toast and leaves the buttons as they
			// are.
			if (NetworkUtil.getNetworkType(context) == -1) {
				Toast.makeText(context, "无网络,不能进行下载", Toast.LENGTH_SHORT).show();
			} else {
				// The progress view replaces all buttons before startDownload, showing the saved
				// position over the full size.
				moreLayout.setVisibility(View.GONE);
				downloadLayout.setVisibility(View.GONE);
				lookLayout.setVisibility(View.GONE);
				attributeLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				progressView.setText(OfficeTextUtil.formatFileSize(fileInfo.getPosition()) + "/" + OfficeTextUtil.formatFileSize(fileSize));
				startDownload();
			}
			break;
		case R.id.ll_more:
			showMoreDialog();
			break;
		case R.id.tv_down_status:
			// The status text under the progress bar is the cancel control.
			cancelDownload();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yunfile_detail);
		ActivityStackManager.getInstance().pushActivity(this);
		// Order matters: initData fills the fields initViews reads, and rebinding comes last so
		// the handler's views exist.
		initData();
		initViews();
		rebindDownloadHandler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static download maps are left alone, so a running writer can be rebound by the next
		// instance through rebindDownloadHandler.
		ActivityStackManager.getInstance().popActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with the stack manager again on each resume.
		ActivityStackManager.getInstance().setContext(this);
	}
}
