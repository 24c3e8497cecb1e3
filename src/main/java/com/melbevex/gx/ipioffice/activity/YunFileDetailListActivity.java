/*
 * Shows the files or pictures of one file activity record, passed in as the dynamicInfo extra.
 * initData unpacks the record into the view type, the operation type, the file list and a parallel
 * list of file paths. initViews must run after it: it fills the header and attaches a list adapter
 * for type 0 or a picture grid adapter for type 1. Item taps open a file's detail screen, a
 * single-picture viewer or a paging picture viewer. The viewer's view is kept in popupView so the
 * Back key can remove it before leaving the screen.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.YunFileListAdapter;
import com.melbevex.gx.ipioffice.adapter.YunFilePictureAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.backup.PictureViewer2;
import com.melbevex.gx.ipioffice.model.FileDynamicInfo;
import com.melbevex.gx.ipioffice.model.FileInfo;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class YunFileDetailListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context = YunFileDetailListActivity.this;
	private MainApplication app;
	private FileDynamicInfo dynamicInfo;// 动态信息
	private ViewGroup rootLayout;// 根布局
	private List<String> picturePaths;// 所有图片地址集合（用来填充图片预览器）
	/**
	 * Shared with the list adapter and indexed by click position in onItemClick.
	 */
	private ArrayList<FileInfo> fileInfos;// 所有文件信息集合
	private View popupView;
	private BaseAdapter adapter;
	/**
	 * Any value other than 0 or 1 gives neither the list nor the grid an adapter or a visibility
	 * change.
	 */
	private int viewType;// 页面样式种类（0：文件，1：图片）

	/**
	 * 操作种类，为 0 时点击文件可查看其详情
	 */
	private int operationType;

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 根布局
		rootLayout = (ViewGroup) findViewById(R.id.rl_main);

		// 标题头
		TextView tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		// -- 返回按钮
		ImageView imgBack = (ImageView) findViewById(R.id.img_activity_left);
		imgBack.setImageResource(R.drawable.back_selector);
		imgBack.setOnClickListener(this);
		// -- 返回按钮所在的RelativeLayout
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_left);
		rlBack.setOnClickListener(this);

		// 头像
		ImageView imgHeadPortrait = (ImageView) findViewById(R.id.img_photo);
		// 缓存里面的头像
		imgHeadPortrait.setImageBitmap(app
				.getBitmapFromMemCache(MainApplication.contactId));

		TextView tvOthers = (TextView) findViewById(R.id.tv_others);
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		tvTime.setText(dynamicInfo.getTime());

		ListView listView = (ListView) findViewById(R.id.lv_file_list);
		GridView gridView = (GridView) findViewById(R.id.gv_file_list);

		// The header text combines the record's upload folder and count, for example
		// 在/docs添加了3个文件.
		if (viewType == 0) {
			tvTitle.setText("文件列表");
			tvOthers.setText("在" + dynamicInfo.getUploadDir() + "添加了"
					+ dynamicInfo.getCount() + "个文件");

			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			adapter = new YunFileListAdapter(context, fileInfos);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		} else if (viewType == 1) {
			tvTitle.setText("图片列表");
			tvOthers.setText("在" + dynamicInfo.getUploadDir() + "添加了"
					+ dynamicInfo.getCount() + "张图片");

			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			adapter = new YunFilePictureAdapter(context, picturePaths);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		}
	}

	/**
	 * 初始化数据资源
	 */
	private void initData() {
		app = (MainApplication) getApplication();
		picturePaths = new ArrayList<String>();// 所有图片地址集合
		Intent intent = getIntent();
		// The extra is required: without it, getType below fails, and the record's file list must
		// not be null either.
		dynamicInfo = (FileDynamicInfo) intent
				.getSerializableExtra("dynamicInfo");

		viewType = dynamicInfo.getType();
		operationType = dynamicInfo.getOperationType();
		fileInfos = dynamicInfo.getFileInfoList();
		// One path per file, in list order, so grid position n and fileInfos index n refer to the
		// same file.
		for (FileInfo fileInfo : fileInfos) {
			picturePaths.add(fileInfo.filePath);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_detail);

		// 将此activity加入栈管理器中
		ActivityStackManager.getInstance().pushActivity(this);
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 将此activity移除栈管理器中
		ActivityStackManager.getInstance().popActivity(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (viewType == 0) {// 文件
			// Only operation type 0 reacts to taps in the file list; other types ignore them.
			if (operationType == 0) {
				// 单个文件的详情
				FileInfo fileItem = fileInfos.get(position);
				int fileType = FileUtils.getFileType(fileItem.fileName);
				// Type 9 from FileUtils.getFileType opens the in-page viewer on the file's path;
				// every other type goes to YunFileDetailActivity.
				if(fileType == 9){
					// 如果是图片，用图片查看器打开
					MyFileInfo myFileInfo = new MyFileInfo();
					myFileInfo.setClientFileUrl(fileItem.filePath);

					PictureViewer2 pictureView = new PictureViewer2(context,myFileInfo);
					// Kept so that onKeyDown can take the viewer off rootLayout.
					popupView = pictureView.createSingleView(rootLayout);

				}else {
					Intent intent = new Intent();
					// The detail screen receives from=fileDynamic and the tapped FileInfo under
					// info.
					intent.putExtra("from", "fileDynamic");
					intent.putExtra("info", fileItem);// 文件动态查看单个文件的信息
					intent.setClass(context, YunFileDetailActivity.class);
					startActivity(intent);
				}

			}
		} else if (viewType == 1) {// 大图
			// Starts at the tapped position within the full path list.
			PictureViewer2 pictureView = new PictureViewer2(context, position,
					picturePaths);
			popupView = pictureView.createPagerView(rootLayout);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The index check skips the removal when the viewer is no longer a child of
			// rootLayout, and Back then falls through to the default handling.
			if (popupView != null
					&& rootLayout.indexOfChild(popupView) != -1) {
				rootLayout.removeView(popupView);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}
}
