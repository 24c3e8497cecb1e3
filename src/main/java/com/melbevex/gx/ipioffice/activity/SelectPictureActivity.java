/*
 * Shows the device's local images in a grid and lets the user tick up to nine of them. If a
 * network is present, it returns the ticked items to the caller as an ArrayList under "data" with
 * result code 200. When "in_type" is 1, a blank item is put at position 0; tapping it opens
 * ChatPhotoPreviewActivity, and a result code of 4 from there is passed straight back to the
 * caller. Only in that mode, the positions passed in "selectedList" start out ticked. The click
 * listener and the cancel button keep each item's isSelected flag and the selectedPictures list in
 * step.
 */
package com.melbevex.gx.ipioffice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.PictureForSendAdapter;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片
 */
public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {
	private Context context = SelectPictureActivity.this;
	private GridView gridView;
	private Button sendButton;
	private PictureForSendAdapter adapter;// 图片列表adapter
	private List<FileInfoForSend> pictures;// 全部本地图片
	/**
	 * Holds the same objects as pictures, so clearing a flag through this list also clears it in
	 * the grid's data.
	 */
	private ArrayList<FileInfoForSend> selectedPictures;// 选中的图片集合
	private int inType;// 为 1 时第一项用于打开预览界面
	/**
	 * Counted against the nine-picture limit only when inType is 1.
	 */
	private int selectedCount;// 外部已选中的图片数量
	private ArrayList<Integer> selectedList;// 传入的已选中图片位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_picture);
		// loadData must run first, because initViews builds the adapter from pictures and
		// updateSendButton reads selectedPictures.
		loadData();
		initViews();
	}

	private void loadData() {
		selectedPictures = new ArrayList<FileInfoForSend>();
		pictures = AppUtils.loadLocalImages(context);

		Intent intent = getIntent();
		inType = intent.getIntExtra("in_type", 0);
		selectedCount=intent.getIntExtra("count", 0);
		selectedList = intent.getIntegerArrayListExtra("selectedList");
		if (inType == 1) {
			// The placeholder moves every real image up by one, so the indices in selectedList are
			// read against the list with it in place; an index past the end throws
			// IndexOutOfBoundsException.
			pictures.add(0, new FileInfoForSend());
			if (selectedList != null && selectedList.size() > 0) {
				for (int i = 0; i < selectedList.size(); i++) {
					FileInfoForSend fileInfoForSend = pictures.get(selectedList.get(i));
					fileInfoForSend.position = selectedList.get(i);
					fileInfoForSend.isSelected = true;
					selectedPictures.add(fileInfoForSend);
				}
			}
		}
	}

	private void initViews() {
		ImageView back = (ImageView) findViewById(R.id.img_activity_left);
		back.setImageResource(R.drawable.back_selector);
		back.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.tv_activity_title);
		titleText.setText(getString(R.string.file_send_picture));

		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);;
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		if(inType == 1){
			sendButton.setText(getString(R.string.file_send_ensure, 0));
		}else{
			sendButton.setText(getString(R.string.file_send_confirm, 0));
		}

		gridView = (GridView) findViewById(R.id.gv_picture);
		adapter = new PictureForSendAdapter(context, pictures, inType);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new PictureItemClickListener());
		// Pauses image loading both while the grid scrolls and while it flings.
		gridView.setOnScrollListener(new PauseOnScrollListener(adapter.getImageLoader(), true, true));

		updateSendButton();
	}

	private class PictureItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0 && inType == 1) {// 进入预览界面
				openPreview();
			} else {
				FileInfoForSend fileInfoForSend = (FileInfoForSend) parent.getAdapter().getItem(position);
				// Stores the grid position on the item, as loadData does for items that start out
				// ticked.
				fileInfoForSend.position = position;
				// Only a new tick is refused at the limit; unticking always goes through. Example
				// with inType 1: a count of 6 passed in plus 3 ticked here gives 9, so a tap on
				// another unticked image only shows the toast.
				if(inType == 1 && (selectedPictures.size() + selectedCount) >= 9 && fileInfoForSend.isSelected == false){
					showShortToast("一次最多只能选择9张图片!");
				}else if(selectedPictures.size() >= 9 && fileInfoForSend.isSelected == false){
					showShortToast("一次最多只能选择9张图片!");
				}else{
					// The tapped row's checkbox and dark overlay are updated directly on its view
					// rather than through the adapter.
					fileInfoForSend.isSelected = !fileInfoForSend.isSelected;
					View imgSelected = view.findViewById(R.id.view_overlay);//黑色透明层
					CheckBox cb = (CheckBox)view.findViewById(R.id.cb_pic_select);
					cb.setChecked(fileInfoForSend.isSelected);
					if (fileInfoForSend.isSelected) {
						imgSelected.setVisibility(View.VISIBLE);
						selectedPictures.add(fileInfoForSend);
					} else {
						imgSelected.setVisibility(View.GONE);
						selectedPictures.remove(fileInfoForSend);
					}
					updateSendButton();
				}
			}
		}
	}

	private void updateSendButton() {

		// The button stays disabled while nothing is ticked, so a press never returns an empty
		// list.
		if (selectedPictures.size() > 0) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}
		if (inType == 1) {
			sendButton.setText(getString(R.string.file_send_ensure,  selectedPictures.size()));
		} else {
			sendButton.setText(getString(R.string.file_send_confirm,  selectedPictures.size()));
		}

	}

	private void sendSelectedResult() {
		Intent intent = new Intent();
		intent.putExtra("data", selectedPictures);
		// The caller must check for result code 200; the list travels as a Serializable extra.
		setResult(200, intent);
		finish();
	}

	private void openPreview() {
		Intent intent = new Intent(context,ChatPhotoPreviewActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("isFrom", "work");
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that comes back with result code 4 also ends this screen and hands the
		// preview's data through unchanged; other results leave the grid open.
		if (resultCode == 4) {// 将结果回传
			setResult(4, data);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_activity_left:
				finish();
				break;
			case R.id.btn_cancel:
				// Flags are cleared before the list is emptied because the list is the only record
				// of which items were ticked.
				for(int i=0;i<selectedPictures.size();i++){
					selectedPictures.get(i).isSelected = false;
				}
				adapter.notifyDataSetChanged();
				selectedPictures.clear();
				updateSendButton();
				break;
			case R.id.btn_send:
				int networkType = NetworkUtil.getNetworkType(context);
				// NetworkUtil returning -1 is treated as no connection, and the result is sent
				// only otherwise.
				if (-1 == networkType) {
					showShortToast("无网络,请确定是否已打开网络!");
				} else {
					sendSelectedResult();
				}
				break;
			default:
				break;
			}
	}
}
