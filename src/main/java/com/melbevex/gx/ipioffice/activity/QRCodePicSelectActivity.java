/*
 * Lets the user pick a local image and returns its path to the caller. loadFiles must run before
 * initViews, because the adapter is built from fileList. Grid position 0 is a placeholder that
 * opens ChatPhotoPreviewActivity, and the other positions are images. Both the direct pick and a
 * preview result with code 4 return the path under "path" with result code 200.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.QRCodePicSelectAdapter;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * 从相册选取图片
 */
public class QRCodePicSelectActivity extends Activity implements View.OnClickListener {
	
	private Context context = QRCodePicSelectActivity.this;
	private List<FileInfoForSend> fileList;
	private GridView gridView;
	private QRCodePicSelectAdapter adapter;
	
	private void initViews() {
		ImageView leftView = (ImageView) findViewById(R.id.img_activity_left);
		leftView.setImageResource(R.drawable.back_selector);
		leftView.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(getString(R.string.check_photo));
		gridView = (GridView) findViewById(R.id.gv_picture);
		adapter = new QRCodePicSelectAdapter(context, fileList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());
		// Pauses image loading while the grid scrolls or flings.
		gridView.setOnScrollListener(new PauseOnScrollListener(adapter.getImageLoader(), true, true));
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the empty FileInfoForSend that loadFiles inserts, not an image.
			if (position == 0) {
				Intent intent = new Intent(context, ChatPhotoPreviewActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("isFrom", "work");
				startActivityForResult(intent, 2);
			} else {
				FileInfoForSend fileInfo = (FileInfoForSend) parent.getAdapter().getItem(position);
				Intent data = new Intent();
				data.putExtra("path", fileInfo.filePath);
				// Returns result code 200 rather than RESULT_OK, so the caller must check for 200.
				setResult(200, data);
				finish();
			}
		}
	}
	
	private void loadFiles() {
		fileList = AppUtils.loadLocalImages(context);
		// Inserting at index 0 shifts every image up by one, so position n in the grid holds image
		// n-1 of the loaded list.
		fileList.add(0, new FileInfoForSend());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4 is handled, whatever the request code. Any other code, such as
		// backing out of the preview, leaves this grid open.
		if (resultCode == 4) {
			String path = data.getStringExtra("picPath");
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(200, intent);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_select_picture);
		ActivityStackManager.getInstance().pushActivity(this);
		loadFiles();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}
}
