/*
 * Composes and publishes a post made of text, inline emoji and pictures. Each picture chosen on
 * the picker screen gets a GZList item and is uploaded at once on a worker thread. The item's
 * status field moves through uploading, added or upload-failed, or through deleting, deleted or
 * delete-failed. Each successful upload adds a fileId/sort object to uploadedImages, and each
 * successful delete removes it. Publishing runs in an AsyncTask that waits for work still in
 * flight, retries failures once more and posts only when every shown picture has an uploaded
 * entry. Emoji are kept in the text as tags matching the pattern "\.[0-1]emoji\d{3}@2x\.", and
 * deletion removes a whole tag at once.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.melbevex.gx.ipioffice.adapter.EmojiAdapter;
import com.melbevex.gx.ipioffice.adapter.WorkPictureAdapter;
import com.melbevex.gx.ipioffice.adapter.ViewListPagerAdapter;
import com.melbevex.gx.ipioffice.backup.PictureViewer;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.model.GZList;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.SignUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.gx.ipioffice.util.ImeChecker;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.view.CirclePageIndicator;
import com.melbevex.gx.ipioffice.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

/** 
 * 类说明 工作圈发表界面
 */
public class GZListSendActivity extends Activity implements View.OnClickListener, WorkPictureAdapter.OnAddClickListener,
	                  WorkPictureAdapter.OnItemClickListener, WorkPictureAdapter.OnRemoveClickListener, MyRelativeLayout.OnSizeChangedListener {
	
	private final String TAG = GZListSendActivity.class.getName();
	/**
	 * Status codes written to GZList.status by the upload and delete workers and polled by
	 * publish. Values 1 to 3 track an upload and 4 to 6 track a deletion.
	 */
	private final int STATUS_ADDED = 1;
	private final int STATUS_UPLOADING = 2;
	private final int STATUS_UPLOAD_FAILED = 3;
	private final int STATUS_DELETING = 4;
	private final int STATUS_DELETED = 5;
	private final int STATUS_DELETE_FAILED = 6;
	private final int STATUS_DEFAULT = 1;
	private Context context = this;
	/**
	 * Set to true by the 30-second TimerTask in publish. Every waiting loop in publish checks it,
	 * so the background thread stops polling once it is set.
	 */
	private boolean timedOut = false;
	/**
	 * Incremented before each new item is created, so ids start at 1. The id is sent as the "sort"
	 * value of the uploaded picture.
	 */
	private int nextImageId = 0;
	/**
	 * Counts pictures added through result code 4 (held in remotePaths) that are still in the
	 * list. It is passed to the picker as "count".
	 */
	private int pickedCount = 0;

	private ImageView emojiButton;
	private LinearLayout emojiLayout;
	private ViewPager emojiPager;
	private ScrollView emojiScroll;
	private CirclePageIndicator emojiIndicator;
	private ArrayList<String> emojiNames;
	
	private EditText editText;
	/**
	 * Kept index-aligned with selectedItems: onRemoveClick and onActivityResult remove the same
	 * position from both lists.
	 */
	private List<String> picturePaths;
	private List<String> remotePaths;
	private TextView publishButton;
	private RelativeLayout publishLayout;
	private GridView imageGrid;
	private WorkPictureAdapter pictureAdapter;
	/**
	 * A Vector because worker threads add and remove entries concurrently. publish compares its
	 * size with picturePaths to decide whether every picture is uploaded.
	 */
	private Vector<JSONObject> uploadedImages;
	private List<GZList> selectedItems;
	/**
	 * Pictures removed from the post. publish re-runs any whose server delete failed.
	 */
	private List<GZList> removedItems;
	/**
	 * Reused as a work list: onActivityResult fills it with new pictures to upload, and publish
	 * refills it with uploads to retry.
	 */
	private List<GZList> pendingItems;
	/**
	 * Shared by uploadImages and publish, and overwritten by each signing.
	 */
	private String sign;
	private String entId;
	private String contactId;
	private DataLoadingDialog loadingDialog;
	private Timer timeoutTimer;
	private MainApplication app;
	/**
	 * Picker positions of the local pictures now shown, handed back to the picker. Remote pictures
	 * have position -1 and are left out.
	 */
	private ArrayList<Integer> selectedPositions;
	private ViewGroup mainLayout;
	private View picturePopupView;
	private PictureViewer picturePopup;
	/*
	 * 显示软键盘
	 */
	private void showSoftInput2(Context ctx,View v){
		((InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	/*
	 * 插入编辑框
	 */
	private void insertText(CharSequence cs){
		// Replaces the current selection with cs. Example: "abcd" with selection 1..3 becomes
		// "ad", the cursor sits at 1, and cs is inserted there, giving "a" + cs + "d".
		int start=Selection.getSelectionStart(editText.getText());
		int end=Selection.getSelectionEnd(editText.getText());
		if(start != end)
			editText.getText().replace(start, end, "");
		int index=Selection.getSelectionEnd(editText.getText());
		editText.getText().insert(index, cs);
	}
	
	/**
	 * 发表工作圈
	 */
	@SuppressWarnings("unchecked")
	private void publish(final String content) {

		// onPreExecute shows the blocking dialog, doInBackground waits for pending work and posts,
		// and onPostExecute reports the result on the UI thread.
		new AsyncTask<Void, Void, Void>() {

			private String resultCode;
			private String resultMsg;

			/**
			 * 发表
			 * @return
			 */
			@Override
			protected Void doInBackground(Void... voids) {
				
				// Reset so that a timeout from an earlier run does not cut this one short.
				timedOut = false;
				final TimerTask timeoutTask = new TimerTask() {

					@Override
					public void run() {
						timedOut = true;
					}
				};
				// After 30000 ms timedOut becomes true, which ends every wait loop below and
				// blocks the final post.
				timeoutTimer.schedule(timeoutTask, 1000 * 30);

				pendingItems.clear();

				// For each current picture: a failed upload gets its count reset to 0 so it can
				// have three fresh attempts. A picture still uploading is polled once a second
				// until it finishes or time runs out, and is queued for retry if it then failed.
				for (int i = 0; i < selectedItems.size(); i++) {
					if (selectedItems.get(i).status == STATUS_UPLOAD_FAILED) {
						selectedItems.get(i).count = 0;
						pendingItems.add(selectedItems.get(i));
					} else if (selectedItems.get(i).status == STATUS_UPLOADING) {
						while (selectedItems.get(i).status == STATUS_UPLOADING && !timedOut) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Logger.error(TAG, "InterruptedException:" + e);
							}
						}
						if (selectedItems.get(i).status == STATUS_UPLOAD_FAILED) {
							selectedItems.get(i).count = 0;
							pendingItems.add(selectedItems.get(i));
						}
					}
				}

				// Same pass for removed pictures. deleteImages resets count before it retries, so
				// an item that failed after the wait can be queued as well.
				List<GZList> removedList = new ArrayList<GZList>();
				for (int i = 0; i < removedItems.size(); i++) {
					if (removedItems.get(i).status == STATUS_DELETE_FAILED) {
						removedItems.get(i).count = 0;
						removedList.add(removedItems.get(i));
					} else if (removedItems.get(i).status == STATUS_DELETING) {
						while (removedItems.get(i).status == STATUS_DELETING && !timedOut) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Logger.error(TAG, "InterruptedException:" + e);
							}
						}
						if (removedItems.get(i).status == STATUS_DELETE_FAILED) {
							removedList.add(removedItems.get(i));
						}
					}
				}

				boolean failed = false;
				boolean deleteFailed = false;

				// uploadImages returns as soon as the workers start, so each item's status is
				// polled here until it leaves the uploading state.
				if (pendingItems.size() > 0) {
					uploadImages(pendingItems);
					for (int i = 0; i < pendingItems.size(); i++) {
						while (pendingItems.get(i).status == STATUS_UPLOADING && !timedOut) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Logger.error(TAG, "InterruptedException:" + e);
							}
						}

						if (pendingItems.get(i).status == STATUS_UPLOAD_FAILED) {
							failed = true;
						}
					}
				}

				// deleteImages does its work on its own thread, so the statuses are polled here in
				// the same way.
				if (removedList.size() > 0) {
					deleteImages(removedList);
					for (int i = 0; i < removedList.size(); i++) {
						while (removedList.get(i).status == STATUS_DELETING && !timedOut) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Logger.error(TAG, "InterruptedException:" + e);
							}
						}
						if (removedList.get(i).status == STATUS_DELETE_FAILED) {
							deleteFailed = true;
						}
					}
				}

				// Posts only if every picture has an entry in uploadedImages. Example: 3 paths but
				// only 2 entries means nothing is sent, resultCode stays null, and onPostExecute
				// shows a failure toast.
				if (picturePaths.size() == uploadedImages.size() && !failed 
						&& !deleteFailed && !timedOut) {

					JSONObject jsonObj = new JSONObject();
					jsonObj.put("requestInter", "releaseColleague");
					jsonObj.put("channel", "ipioa_android");
					jsonObj.put("eid", entId);
					jsonObj.put("contactId", contactId);
					jsonObj.put("token", app.getSSOToken());
					try {
						// The signature covers only the five fields named in the list; msgContent,
						// imageList and sign are added afterwards.
						sign = SignUtil.signParams(jsonObj, "requestInter,channel,eid,contactId,token", "SIGN_KEY_PLACEHOLDER");
					} catch (JSONException e) {
						Logger.error(TAG, "JSONException:" + e);
					} catch (Exception e) {
						Logger.error(TAG, "Exception:" + e);
					}
					jsonObj.put("msgContent", content);
					jsonObj.put("imageList", uploadedImages);
					jsonObj.put("sign", sign);
					
					String jsonString = JSON.toJSONString(jsonObj);
					String mesRecUrl = app.getOaServerUrl() + "/oa_api";
					// A blank response leaves resultCode and resultMsg null, which onPostExecute
					// treats as a failure.
					String result = HttpUtil.postXml(mesRecUrl, jsonString);
					Logger.debug(TAG, "工作圈发布返回结果：" + result);
					if (OfficeTextUtil.isNotBlank(result)) {
						JSONObject json = JSON.parseObject(result);
						resultCode = json.getString("resultCode");
						resultMsg = json.getString("resultMsg");
					}
				}
				// Cancels the timer task so it cannot set timedOut after this run has ended.
				timeoutTask.cancel();
				return null;
			}

			@Override
			protected void onPreExecute() {
				showProgress();
			}

			@Override
			protected void onPostExecute(Void result) {
				dismissProgress();
				// On "200" the activity returns result code 200 to its caller and closes.
				if (OfficeTextUtil.isNotBlank(resultCode) && "200".equals(resultCode)) {
					setResult(200);
					finish();
				} else {
					// Failure message priority: timeout first, then the server's resultMsg, then a
					// generic message.
					if (timedOut) {
						Toast.makeText(context, "连接超时,请重新发表", Toast.LENGTH_SHORT).show();
					} else if (OfficeTextUtil.isNotBlank(resultMsg)) {
						Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "发表失败,请重新发表", Toast.LENGTH_SHORT).show();
					}
				}
				// Re-enables the buttons that onClick disabled before calling publish.
				publishButton.setClickable(true);
				publishLayout.setClickable(true);
			}
		}.execute();
	}

	/**
	 * 删除单张图片
	 * @param jsonString
	 * @param obj
	 * @param item
	 */
	private void deleteImage(String jsonString, JSONObject obj, GZList item) {
		// Makes up to three attempts by recursion. Each failure raises count, and at 3 the status
		// becomes delete-failed, so the next call returns at once. Example: count 0 fails and
		// becomes 1, then 2, then 3, and the fourth call does nothing.
		if (item.count < 3) {
			String mesRecUrl = app.getOaServerUrl() + "/oa_api";
			String result = HttpUtil.postXml(mesRecUrl, jsonString);
			Logger.debug(TAG, "工作圈删除图片返回结果：" + result);
			if (OfficeTextUtil.isNotBlank(result)) {
				JSONObject json = JSON.parseObject(result);
				String resultCode = json.getString("resultCode");
				if (OfficeTextUtil.isNotBlank(resultCode) && "200".equals(resultCode)) {
					item.status = STATUS_DELETED;
					// Read into a local and null-checked because onDestroy sets the field to null
					// while this worker may still be running.
					Vector<JSONObject> images = uploadedImages;
					if (images != null) {
						// Removing the entry keeps uploadedImages the same size as picturePaths,
						// which publish depends on.
						images.remove(obj);
					}
				} else {
					item.count += 1;
					if (item.count == 3) {
						item.status = STATUS_DELETE_FAILED;
					}
					deleteImage(jsonString, obj, item);
				}
			} else {
				item.count += 1;
				if (item.count == 3) {
					item.status = STATUS_DELETE_FAILED;
				}
				deleteImage(jsonString, obj, item);
			}
		}
	}

	/**
	 * 上传单张图片
	 * @param url
	 * @param item
	 */
	@SuppressWarnings("unchecked")
	private void uploadImage(String url, GZList item) {
		// Same three-attempt recursion as deleteImage. On success it records {fileId,
		// sort=item.id} in uploadedImages and on the item, where deleteImages later reads the
		// fileId.
		if (item.count < 3) {
			String result = HttpUtil.uploadImage(url, item.path);
			Logger.debug(TAG, "工作圈上传图片返回结果：" + result);
			if (OfficeTextUtil.isNotBlank(result)) {
				JSONObject json = JSON.parseObject(result);
				String resultCode = json.getString("resultCode");
				if (OfficeTextUtil.isNotBlank(resultCode) && "200".equals(resultCode)) {
					JSONObject obj = new JSONObject();
					obj.put("fileId", json.get("fileId"));
					obj.put("sort", item.id);
					Vector<JSONObject> images = uploadedImages;
					if (images != null) {
						images.add(obj);
					}
					item.setJsonObject(obj);
					item.status = STATUS_ADDED;
				} else {
					item.count += 1;
					if (item.count == 3) {
						item.status = STATUS_UPLOAD_FAILED;
					}
					uploadImage(url, item);
				}
			} else {
				item.count += 1;
				if (item.count == 3) {
					item.status = STATUS_UPLOAD_FAILED;
				}
				uploadImage(url, item);
			}
		}
	}

	/**
	 * 上传多张图片
	 * @param list
	 */
	private void uploadImages(List<GZList> list) {

		// The channel and token are signed here, and the same three values are passed in the
		// upload URL's query string.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("channel", "ipioa_android");
		jsonObj.put("token", app.getSSOToken());
		try {
			sign = SignUtil.signParams(jsonObj, "channel,token", "SIGN_KEY_PLACEHOLDER");
		} catch (JSONException e) {
			Logger.error(TAG, "JSONException:" + e);
		} catch (Exception e) {
			Logger.error(TAG, "Exception:" + e);
		}

		final String url = new StringBuffer().append(app.getOaServerUrl())
				.append("/UploadImageFileServlet?channel=ipioa_android&token=")
				.append(app.getSSOToken()).append("&sign=")
				.append(sign).toString();

		for (int i = 0; i < list.size(); i++) {
			final GZList item = list.get(i);
			// The status is set before the worker starts, so the wait loops in publish and
			// deleteImages see the item as in flight immediately.
			item.status = STATUS_UPLOADING;
			ThreadUtil.execute(new Runnable() {

				@Override
				public void run() {
					uploadImage(url, item);
				}
			});
		}
	}

	/**
	 * @param page
	 * @return 表情列表
	 */
	private View createEmojiPage(int page) {

		View emojiView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.emoji_gridview, null);
		GridView emojiGrid = (GridView) emojiView.findViewById(R.id.gv_emoji);

		List<String> emojiSubList = new ArrayList<String>();
		// Twenty names per page plus a delete key gives 21 cells, or 3 rows of 7. Example with 45
		// names: page 2 takes indexes 40 to min(60, 45) = 45, so 5 emoji plus the delete key.
		int pageSize = 20;
		int fromIndex = page * pageSize;
		int endIndex = pageSize * (page + 1) > emojiNames.size() ? emojiNames.size() : pageSize * (page + 1);
		emojiSubList.addAll(emojiNames.subList(fromIndex, endIndex));
		emojiSubList.add("emoji_del.png");
		
		EmojiAdapter adapter = new EmojiAdapter(GZListSendActivity.this, emojiSubList);
		emojiGrid.setAdapter(adapter);
		emojiGrid.setNumColumns(7);
		emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				LinearLayout container = (LinearLayout) view;
				// The emoji name is read from the second child of the cell, which is a TextView.
				String emojiName = ((TextView) container.getChildAt(1)).getText().toString();
				if (!emojiName.contains("emoji_del")) {
					// The text is capped at 300 characters. An emoji is inserted only if at least
					// 14 characters remain, which is the length of the tag matched by
					// endsWithEmojiTag.
					int maxLen = 300 - editText.getText().length();
					if (maxLen >= 14) {
						insertText(EmojiUtil.buildImageSpanText(context,
								emojiName,
								MainApplication.emojiList.get(emojiName)));
					}
				} else {
					deleteEmojiOrChar();
				}
			}
		});

		return emojiView;
	}
	
	/**
	 * Message 1 means the layout shrank, so the keyboard opened and the emoji scroll area is
	 * shown. Message 2 keeps that area visible only while the emoji panel is open.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			    case 1:
			    	emojiScroll.setVisibility(View.VISIBLE);
			    	break;
			    case 2:
			    	if (emojiLayout.getVisibility() == View.VISIBLE) {
						emojiScroll.setVisibility(View.VISIBLE);
					} else {
						emojiScroll.setVisibility(View.GONE);
					}
			    	break;
			}
		}
	};

	/**
	 * 初始化视图
	 */
	private void initViews() {
		
		mainLayout = (ViewGroup) this.findViewById(R.id.rl_main);
		mainLayout.setOnClickListener(this);
		
		TextView activityTitle = (TextView) findViewById(R.id.tv_activity_title);
		activityTitle.setText("发动态");

		ImageView leftButton = (ImageView) findViewById(R.id.img_activity_left);
		leftButton.setImageResource(R.drawable.back_selector);
		leftButton.setOnClickListener(this);

		RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
		leftLayout.setOnClickListener(this);

		publishButton = (TextView) findViewById(R.id.tv_activity_right);
		publishButton.setText("发表");
		publishButton.setOnClickListener(this);
		
		publishLayout = (RelativeLayout) findViewById(R.id.rl_right);
		publishLayout.setOnClickListener(this);

		imageGrid = (GridView) findViewById(R.id.gv_img_send);
		// pictureAdapter is built in initData, so initData must run before this method.
		imageGrid.setAdapter(pictureAdapter);

		editText = (EditText) findViewById(R.id.et_edit_text);
		editText.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// When the cursor sits right after a 13-character tag with no final "." (the user
				// has just backspaced the dot), the rest of the tag is removed too. Example:
				// "hi.0emoji001@2x." minus its last character leaves the cursor at 15, so
				// characters 2 to 15 are deleted, leaving "hi".
				if (editText.getText().length() != 0) {
					int selectionEnd = Selection.getSelectionEnd(editText.getText());
					int selectionStart = Selection.getSelectionStart(editText.getText());
					// 表情标记末尾被删除时，移除剩余的表情代码
					if (selectionEnd > 0 && selectionEnd == selectionStart 
							&& endsWithEmojiCode(selectionEnd)) {
						editText.getText().delete(selectionEnd - ".0emoji001@2x".length(),
								selectionEnd);
					}
				}
			}
		});

		LinearLayout editTextLayout = (LinearLayout) findViewById(R.id.ll_edit);
		editTextLayout.setOnClickListener(this);
		
		emojiLayout=(LinearLayout) findViewById(R.id.emoji_layout);

		emojiPager = (ViewPager) findViewById(R.id.vp_emoji);
		emojiIndicator = (CirclePageIndicator) findViewById(R.id.emoji_indicator);
		// The emoji pages are built one second later on the main thread, after
		// MainApplication.emojiList is read.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				loadEmojiNames();
				setupEmojiPager();
			}
		}, 1000);
		
		emojiButton = (ImageView) findViewById(R.id.iv_emoji);
		emojiButton.setOnClickListener(this);
		
		emojiScroll = (ScrollView) findViewById(R.id.sv_emoji);
		// This is the same rl_main view as mainLayout, cast here so it can report size changes.
		MyRelativeLayout root=(MyRelativeLayout) findViewById(R.id.rl_main);
		root.setOnSizeChangedListener(this);
	}

	/**
	 * 删除多张图片
	 * @param list
	 */
	private void deleteImages(final List<GZList> list) {

		// Each call starts its own thread. It waits without a timeout for each item still
		// uploading, because the fileId is known only after the upload succeeds.
		new Thread() {

			@Override
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					while (list.get(i).status == STATUS_UPLOADING) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Logger.error(TAG, "InterruptedException:" + e);
						}
					}
					// A picture whose upload failed has no fileId, so it is skipped here while
					// the remaining items are still processed.
					if (list.get(i).status == STATUS_UPLOAD_FAILED) {
						continue;
					}
					// Marking the item as deleting and resetting count gives deleteImage three
					// attempts and lets publish wait on the item.
					list.get(i).status = STATUS_DELETING;
					list.get(i).count = 0;
					JSONObject obj = list.get(i).getJsonObject();
					String fileId = obj.getString("fileId");
					JSONObject jsonObj1 = new JSONObject();
					jsonObj1.put("requestInter", "deleteImageFile");
					jsonObj1.put("channel", "ipioa_android");
					jsonObj1.put("fileId", fileId);
					jsonObj1.put("token", app.getSSOToken());
					// A local signature, so concurrent deletes do not overwrite the shared sign
					// field.
					String deleteSign = null;
					try {
						deleteSign = SignUtil.signParams(jsonObj1, "requestInter,channel,fileid,token", "SIGN_KEY_PLACEHOLDER");
					} catch (JSONException e) {
						Logger.error(TAG, "JSONException:" + e);
					} catch (Exception e) {
						Logger.error(TAG, "Exception:" + e);
					}
					jsonObj1.put("sign", deleteSign);

					String jsonString = JSON.toJSONString(jsonObj1);
					deleteImage(jsonString, obj, list.get(i));
				}
			}
		}.start();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		
		// Loads the ids used in requests and creates every list before any view or callback can
		// touch them.
		app = (MainApplication) getApplication();
		entId = String.valueOf(app.getEntId());
		contactId = String.valueOf(MainApplication.contactId);

		picturePaths = new ArrayList<String>();
		remotePaths = new ArrayList<String>();
		uploadedImages = new Vector<JSONObject>();
		selectedItems = new ArrayList<GZList>();
		removedItems = new ArrayList<GZList>();
		pendingItems = new ArrayList<GZList>();
		selectedPositions = new ArrayList<Integer>();

		pictureAdapter = new WorkPictureAdapter(context, picturePaths);
		pictureAdapter.setOnAddClickListener(this);
		pictureAdapter.setOnRemoveClickListener(this);
		pictureAdapter.setOnItemClickListener(this);

		timeoutTimer = new Timer();
	}

	/**
	 * @param index
	 * @return 是否包含EmojiTag
	 */
	private boolean endsWithEmojiTag(int index) {
		// True when the 14 characters before index form a complete emoji tag. Example:
		// "a.0emoji001@2x." with index 15 matches, but index 14 does not.
		String stringBeforeIndex = editText.getText().toString().substring(0, index);
		if (stringBeforeIndex.length() >= ".0emoji001@2x.".length()) {
			String suffix = stringBeforeIndex.substring(stringBeforeIndex.length() - ".0emoji001@2x.".length(), stringBeforeIndex.length());
			return Pattern.compile("\\.[0-1]emoji\\d{3}@2x\\.").matcher(suffix).matches();
		}
		return false;
	}

	/**
	 * @param index
	 * @return 是否包含EmojiCode
	 */
	private boolean endsWithEmojiCode(int index) {
		// Like endsWithEmojiTag, but checks the 13 characters before index for a tag that has lost
		// its final ".".
		String stringBeforeIndex = editText.getText().toString().substring(0, index);
		if (stringBeforeIndex.length() >= ".0emoji001@2x".length()) {
			String suffix = stringBeforeIndex.substring(stringBeforeIndex.length() - ".0emoji001@2x".length(), stringBeforeIndex.length());
			return Pattern.compile("\\.[0-1]emoji\\d{3}@2x").matcher(suffix).matches();
		}
		return false;
	}

	/**
	 * 返回提示对话框
	 */
	private void showExitDialog() {

		final OkCancelDialog dialog = new OkCancelDialog(context, "确定要退出吗？", "确定", "取消");
		dialog.setCanceledOnTouchOutside(true);
		dialog.setListener(new OkCancelDialog.OkCancelListener() {

			@Override
			public void onConfirm() {
				dialog.dismiss();
				finish();
			}
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 加载表情图标名称
	 */
	private void loadEmojiNames() {
		
		emojiNames = new ArrayList<String>();
		Set<String> keys = MainApplication.emojiList.keySet();
		emojiNames.addAll(keys);
		// Sorts by the number parsed from character 7 up to the first "@", so the pages follow
		// that numeric order rather than string order.
		Collections.sort(emojiNames, new Comparator() {

			@Override
			public int compare(Object arg0, Object arg1) {
				String name0 = (String) arg0;
				String name1 = (String) arg1;
				return compareByNumber(name0, name1);
			}

			public int compareByNumber(String s1, String s2) {
				return Integer.parseInt(s1.substring(7, s1.indexOf("@")))
						- Integer.parseInt(s2.substring(7, s1.indexOf("@")));
			}
		});
	}
	
	private void setupEmojiPager(){
		
		ArrayList<View> pages = new ArrayList<View>();
		View page;
		// Pages are created eagerly; each one is a grid of up to 20 emoji plus the delete key.
		int pageCount = getEmojiPageCount();
		for (int i = 0; i < pageCount; i++) {
			page = createEmojiPage(i);
			pages.add(page);
		}
		ViewListPagerAdapter adapter = new ViewListPagerAdapter(pages);
		emojiPager.setAdapter(adapter);
		emojiPager.setCurrentItem(0);
		emojiIndicator.setViewPager(emojiPager);
		
	}

	/**
	 * @return 表情页数
	 */
	private int getEmojiPageCount() {
		// Ceiling division: 40 names give 2 pages and 45 give 3.
		int emojiCount = emojiNames.size();
		int pageCount = 20;
		return emojiCount % pageCount == 0 ? emojiCount / pageCount : (emojiCount / pageCount + 1);
	}

	/**
	 * 删除Emoji或字符
	 */
	private void deleteEmojiOrChar() {
		// With the cursor collapsed right after a full tag, all 14 characters are deleted;
		// otherwise one character is deleted. A selection is deleted whole. A cursor at 0 deletes
		// nothing.
		if (editText.getText().length() != 0) {
			int selectionEnd = Selection.getSelectionEnd(editText.getText());
			int selectionStart = Selection.getSelectionStart(editText.getText());
			if (selectionEnd > 0) {
				if (selectionEnd == selectionStart) {
					if (endsWithEmojiTag(selectionEnd)) {
						editText.getText().delete(selectionEnd - ".0emoji001@2x.".length(),
								selectionEnd);
					} else {
						editText.getText().delete(selectionEnd - 1, selectionEnd);
					}
				} else {
					editText.getText().delete(selectionStart, selectionEnd);
				}
			}
		}
	}

	/**
	 * 显示正在请求服务器的对话框
	 */
	private void showProgress() {
		// Only one dialog exists at a time. dismissProgress clears the field, so the next publish
		// creates a new one.
		if (loadingDialog == null) {
			loadingDialog = new DataLoadingDialog(context, "请稍候...", false);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}

	/**
	 * 销毁正在请求服务器的对话框
	 */
	private void dismissProgress() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	private void hideKeyboard(){
		View v = getWindow().peekDecorView();
		if (null != v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

	}

	@Override
	public void onAddClick() {
		
		if (emojiLayout.getVisibility() == View.VISIBLE) {
			emojiScroll.setVisibility(View.VISIBLE);
		} else {
			emojiScroll.setVisibility(View.GONE);
		}
		hideKeyboard();
		Intent intent = new Intent();
		intent.putExtra("in_type", 1);
		// Request code 1 opens the picker with the current local positions and the number of
		// remote pictures; onActivityResult handles the answer.
		intent.putExtra("count", pickedCount);
		intent.putIntegerArrayListExtra("selectedList", selectedPositions);
		intent.setClass(context, SelectPictureActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onRemoveClick(int position) {
		
		hideKeyboard();
		// Ignores positions outside the list.
		if (picturePaths.size() > 0 && picturePaths.size() > position) {
			// Only pictures from result code 4 are counted in pickedCount.
			if(remotePaths.contains(picturePaths.get(position))){
				pickedCount--;
			}
			picturePaths.remove(position);
			pictureAdapter.notifyDataSetChanged();

			List<GZList> removedList = new ArrayList<GZList>();
			// The same index as in picturePaths, because the two lists are kept aligned.
			GZList removedItem = selectedItems.remove(position);
			removedItems.add(removedItem);
			removedList.add(removedItem);
			
			// Rebuilt from the remaining items, skipping remote pictures (position -1), so the
			// picker sees the current selection.
			selectedPositions.clear();
			for(int i=0;i<selectedItems.size();i++){
				if(selectedItems.get(i).position!=-1)
					selectedPositions.add(selectedItems.get(i).position);
			}

			// The server copy is deleted in the background. The item also stays in removedItems so
			// publish can retry a failed delete.
			deleteImages(removedList);
		}
	}

	@Override
	public void onSizeChanged2(int w, int h, int oldw, int oldh) {
		Message m =new Message();
		// With adjust-resize set in onCreate, a shorter layout means the keyboard has opened.
		if(oldh>h){
			m.what=1;
			handler.sendEmptyMessage(1);
		}else{
			m.what=2;
			handler.sendEmptyMessage(2);
		}
	}
	
	@Override
	public void onItemClick2(String path, int position) {
			
		// The viewer's view is placed in mainLayout; onKeyDown removes it when Back is pressed.
		picturePopup = new PictureViewer(context, picturePaths, position);
		picturePopupView = picturePopup.createView(mainLayout);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// pendingItems is cleared so it holds only the pictures added by this result.
		pendingItems.clear();
		// The picker returns the full list of local files now chosen, not just the changes.
		if (resultCode == 200 && requestCode == 1) {
			List<FileInfoForSend> list = (List<FileInfoForSend>) data.getSerializableExtra("data");
			List<String> imagePaths = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				imagePaths.add(list.get(i).filePath);
			}
			List<Integer> removedPositions = new ArrayList<Integer>();
			// Local pictures no longer chosen are marked for removal; remote pictures are always
			// kept.
			for (int i = 0; i < picturePaths.size(); i++) {
				if (!imagePaths.contains(picturePaths.get(i)) && !remotePaths.contains(picturePaths.get(i))) {
					removedPositions.add(i);
				}
			}
			List<GZList> removedList = new ArrayList<GZList>();
			// Positions are removed from last to first so earlier removals do not shift later
			// ones. Example: [1, 3] removes 3 and then 1.
			for (int i = removedPositions.size() - 1; i >= 0; i--) {
				int position = removedPositions.get(i);
				picturePaths.remove(position);
				GZList removedItem = selectedItems.remove(position);
				removedItems.add(removedItem);
				removedList.add(removedItem);
			}
			deleteImages(removedList);

			selectedPositions.clear();
			for (int i = 0; i < list.size(); i++) {
				selectedPositions.add(list.get(i).position);
				// Only paths not already shown become new items, each with the next id and queued
				// for upload.
				if (!picturePaths.contains(list.get(i).filePath)) {
					nextImageId++;
					picturePaths.add(list.get(i).filePath);
					GZList item = new GZList();
					item.path = list.get(i).filePath;
					item.id = nextImageId;
					item.position = list.get(i).position;
					selectedItems.add(item);
					pendingItems.add(item);
				}
			}
		} else if (resultCode == 4) {
			nextImageId++;
			pickedCount++;
			String remotePath = data.getStringExtra("picPath");
			remotePaths.add(remotePath);
			picturePaths.add(remotePath);
			GZList item=new GZList();
			item.path =remotePath; 
			item.id = nextImageId;
			item.position = -1;
			selectedItems.add(item);
			pendingItems.add(item);
		}
		
		pictureAdapter.notifyDataSetChanged();
		// Starts uploads for the new items. With none, the signing still runs but no worker
		// starts.
		uploadImages(pendingItems);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_emoji:
			// The keyboard is hidden first, and the emoji panel appears 200 ms later.
			if(emojiLayout.getVisibility()==View.GONE){
				hideKeyboard();
				editText.requestFocus();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						 emojiScroll.setVisibility(View.VISIBLE);
						 emojiLayout.setVisibility(View.VISIBLE);
					}
				}, 200);
			}else if(emojiLayout.getVisibility()==View.VISIBLE){
				hideKeyboard();
				emojiLayout.setVisibility(View.GONE);
				emojiScroll.setVisibility(View.GONE);
			}
			break;
		case R.id.img_activity_left:
		case R.id.rl_left:
			hideKeyboard();
			// Asks for confirmation only if there is text or at least one picture.
			if (OfficeTextUtil.isNotBlank(editText.getText().toString().trim()) 
					|| selectedItems.size() > 0) {
				showExitDialog();
			} else {
				finish();
			}
			break;
			
		case R.id.rl_main:
			if(emojiLayout.getVisibility()==View.VISIBLE){
				emojiLayout.setVisibility(View.GONE);
				emojiScroll.setVisibility(View.GONE);
			}
			hideKeyboard();
			break;
 
		case R.id.tv_activity_right:
		case R.id.rl_right:
			hideKeyboard();
			// Publishes if there is either text or a picture. The input-method emoji toast is only
			// a warning and does not stop the publish.
			if (OfficeTextUtil.isEmpty(editText.getText().toString().trim())
					&& selectedItems.size() == 0) {
				Toast.makeText(context, "发表的内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (ImeChecker.getInstance(context).hasImeEmoji(editText.getText().toString())) {
					Toast.makeText(context, "暂不支持输入法表情", Toast.LENGTH_SHORT).show();
				}

				// Both buttons stay disabled until onPostExecute re-enables them, which stops a
				// second publish from starting.
				publishButton.setClickable(false);
				publishLayout.setClickable(false);
				timedOut = false;
				publish(editText.getText().toString());
			}
			break;
			
		case R.id.et_edit_text:
		case R.id.ll_edit:
			if(emojiLayout.getVisibility()==View.VISIBLE){
				emojiLayout.setVisibility(View.GONE);
			}
			editText.requestFocus();
		    showSoftInput2(context,editText);
		    break;
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gzlist_send);
		// Adjust-resize makes the root layout shrink when the keyboard opens, which is what
		// onSizeChanged2 relies on.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		ActivityStackManager.getInstance().pushActivity(this);
		
		// initData must run first because initViews binds pictureAdapter, which initData creates.
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityStackManager.getInstance().popActivity(this);
		
		// Each list is cleared and set to null. Workers that are still running check
		// uploadedImages through a null-checked local copy.
		if (remotePaths != null) {
			remotePaths.clear();
			remotePaths = null;
		}
		if (uploadedImages != null) {
			uploadedImages.clear();
			uploadedImages = null;
		}
		if (selectedItems != null) {
			selectedItems.clear();
			selectedItems = null;
		}
		if (removedItems != null) {
			removedItems.clear();
			removedItems = null;
		}
		if (pendingItems != null) {
			pendingItems.clear();
			pendingItems = null;
		}
		if (selectedPositions != null) {
			selectedPositions.clear();
			selectedPositions = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = false;
		// Back first closes an open picture viewer; otherwise the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && picturePopupView != null 
				&& mainLayout.indexOfChild(picturePopupView) != -1) {
			mainLayout.removeView(picturePopupView);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the current context each time it returns to the foreground.
		ActivityStackManager.getInstance().setContext(this);
	}
}
