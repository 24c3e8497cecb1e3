/*
 * Lets the user pick up to 30 local images from a grid and returns them to the caller as an
 * ArrayList under "data" with result code 200. loadData builds the list with a blank first entry
 * that serves as the camera cell, and initViews binds that list to the adapter. onCreate must keep
 * that order because the adapter is built from pictureList. Tapping a picture toggles it in
 * selectedFiles and updates the "(n/30)" counter, while a photo coming back from the preview
 * screen is added and returned at once.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.YunFilePicSelectAdapter;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YunFilePicSelectActivity extends Activity implements View.OnClickListener {
	
	private Context context;
	private GridView gridView;
	private TextView confirmText;
	
	private YunFilePicSelectAdapter adapter;
	private List<FileInfoForSend> pictureList;
	/**
	 * Picks in the order they were made. It holds the same FileInfoForSend objects as pictureList,
	 * so flipping isSelected on an item and adding or removing it here must stay paired.
	 */
	private ArrayList<FileInfoForSend> selectedFiles;
	
	public YunFilePicSelectActivity() {
		context = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_activity_left:
				finish();
				break;
				
			case R.id.tv_confirm:
				// Confirm is refused first when NetworkUtil reports -1 and then when nothing is
				// picked; only otherwise is the list returned with code 200 and the screen closed.
				if(-1 == NetworkUtil.getNetworkType(context)){
					Toast.makeText(context, "无网络,请确定是否已打开网络" , Toast.LENGTH_SHORT).show();
				} else {
					
					if(0 == selectedFiles.size()){
						Toast.makeText(context, "请选择图片", Toast.LENGTH_SHORT).show();
						
					} else {
						Intent intent = new Intent();
						intent.putExtra("data", selectedFiles);
						setResult(200, intent);
						finish();						
					}
				}
				break;

			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_yunfile_select_picture);
		ActivityStackManager.getInstance().pushActivity(this);
		
		loadData();
		initViews();
	}
	
	private void loadData() {
		selectedFiles = new ArrayList<FileInfoForSend>();
		pictureList = AppUtils.loadLocalImages(context);
		// the first cell is the camera's (the adapter shows it and the click opens it)
		pictureList.add(0, new FileInfoForSend());
	}
	
	private void initViews() {
		ImageView backImage = (ImageView) findViewById(R.id.img_activity_left);
		backImage.setImageResource(R.drawable.back_selector);
		backImage.setOnClickListener(this);
		
		TextView titleText = (TextView) findViewById(R.id.tv_activity_title);
		titleText.setText(getString(R.string.check_photo));
		
		confirmText = (TextView) findViewById(R.id.tv_confirm);
		confirmText.setText("确定(0/30)");
		confirmText.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.gv_picture);
		adapter = new YunFilePicSelectAdapter(context, pictureList);
	    gridView.setAdapter(adapter);
	    
	    gridView.setOnItemClickListener(new PhotoItemClickListener());
	    // Image loading pauses while the grid scrolls and flings, using the adapter's own loader.
	    gridView.setOnScrollListener(new PauseOnScrollListener(adapter.getImageLoader(), true, true));
	    
	}
	
	private class PhotoItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the blank entry added in loadData. It opens the preview screen with
			// request code 2, and onActivityResult handles its reply.
			if(0 == position) {
				Intent intent = new Intent(context, ChatPhotoPreviewActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("isFrom", "work");
				startActivityForResult(intent, 2);
			} else {
				FileInfoForSend item = (FileInfoForSend) parent.getAdapter().getItem(position);
				// Stores the grid position on the item so it travels with the selection.
				item.position = position;
				
				// At 30 picks only new selections are blocked, and a checked item can still be
				// unchecked. For example, with 30 picked, tapping an unchecked cell shows the
				// limit toast and changes nothing.
				if(selectedFiles.size() >= 30 && 
						!item.isSelected) {
					Toast.makeText(context, "一次最多只能选择30张图片", Toast.LENGTH_SHORT).show();
					return;
				} 
				item.isSelected = item.isSelected ? false : true;
				
				// The tapped cell's check box is set directly, so it matches the item without
				// redrawing the grid.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_pic_select);
				checkBox.setChecked(item.isSelected);
				
				if(item.isSelected) {
					selectedFiles.add(item);
				}else {
					selectedFiles.remove(item);
				}
				
				confirmText.setText("确定(" + selectedFiles.size() + "/30)");
			}
		}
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picture returned from the preview screen is added and sent back at once
		if (resultCode == 4) {
			// The request code is not checked: any reply with result code 4 carries a "picPath".
			// With 30 already picked the photo is dropped; otherwise it is wrapped with the file's
			// name, path and size and returned at once along with the earlier picks.
			if (selectedFiles.size() >= 30) {
				Toast.makeText(context, "一次最多只能选择30张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			String picPath = data.getStringExtra("picPath");

			File file = new File(picPath);

			FileInfoForSend fileInfo = new FileInfoForSend();
			fileInfo.fileName = file.getName();
			fileInfo.filePath = picPath;
			fileInfo.fileSize = file.length();
			selectedFiles.add(fileInfo);

			Intent intent = new Intent();
			intent.putExtra("data", selectedFiles);
			setResult(200, intent);
			finish();	
		}
	}
	
}
