/*
 * Shows a group's QR card: a header image, the QR code and the group name. initData turns the
 * intent extras plus the app's enterprise id into a GroupQRCodeContent, serializes it to JSON with
 * Gson, and renders it as a 160dp square bitmap. initViews runs after that and shows the bitmap. A
 * network group shows an icon picked by its numeric id; a chat group shows a nine-grid of member
 * avatars taken from the app's memory cache.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.ImageLoader;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.GroupQRCodeContent;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.QrCodeUtil;
import com.melbevex.gx.ipioffice.view.NineGridImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组二维码名片
 */
public class GroupQRCodeActivity extends Activity implements View.OnClickListener {

	private Context context = this;
	private ImageView qrCodeView;
	/**
	 * Chooses between the two header styles and decides which intent extras initData reads.
	 */
	private boolean isNetGroup; // 是否网络群组
	/**
	 * Filled only for chat groups. For network groups it stays null and is never read.
	 */
	private List<Long> recipientIds; // 聊天组非网络群组成员id
	private MainApplication app;
	private ImageLoader<Long> imageLoader;
	private int qrSize;
	/**
	 * Created in initData and recycled in onDestroy, which also ends the bitmap's life with the
	 * activity.
	 */
	private Bitmap qrBitmap;
	private String contentJson;
	private String groupName; // 群组名称
	private long netGroupId; // 网络群组id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_qrcode);
		ActivityStackManager.getInstance().pushActivity(this);
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
		// Recycling frees the bitmap's pixel memory after the activity has been torn down.
		qrBitmap.recycle();
		qrBitmap = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}

	/** 初始化视图 */
	private void initViews() {
		// 标题栏
		RelativeLayout rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
		rlLeft.setOnClickListener(this);
		ImageView ivLeft = (ImageView) findViewById(R.id.img_activity_left);
		ivLeft.setImageResource(R.drawable.back_selector);
		ivLeft.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_activity_title);
		title.setText("组二维码名片");
		// 网络群组使用图标
		if (isNetGroup) {
			ImageView iv_icon = (ImageView) findViewById(R.id.iv_icon);
			iv_icon.setVisibility(View.VISIBLE);
			iv_icon.setImageResource(BitmapUtils.getNetGroupIcon(netGroupId));
		} else {// 聊天组使用头像图片墙
			NineGridImageView nineView = (NineGridImageView) findViewById(R.id.img_nine);
			nineView.setVisibility(View.VISIBLE);
			nineView.setAdapter(imageLoader);
			nineView.setImagesData(recipientIds);
		}
		// 二维码
		qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
		qrCodeView.setImageBitmap(qrBitmap);
		TextView nameTxt = (TextView) findViewById(R.id.tv_name);
		nameTxt.setText(groupName);
	}

	/** 初始化数据 */
	private void initData() {
		app = (MainApplication) getApplication();
		// 所需尺寸
		qrSize = AppUtils.dpToPx(context, 160f);

		Intent intent = getIntent();
		isNetGroup = intent.getBooleanExtra("isNetGroup", false);
		String conversationId = intent.getStringExtra("conversationId");
		groupName = intent.getStringExtra("groupName");
		// json对象
		GroupQRCodeContent qrCodeContent = new GroupQRCodeContent();
		// The enterprise id is narrowed to int for the JSON payload.
		qrCodeContent.setEntId((int) app.getEntId());
		qrCodeContent.setConversationId(conversationId);
		// 网络群组
		if (isNetGroup) {
			// For a network group the conversation id must be a decimal number, because parseLong
			// throws NumberFormatException otherwise.
			netGroupId = Long.parseLong(conversationId);
			qrCodeContent.setIsNetGroup(1);
		} else{// 聊天组
			recipientIds = new ArrayList<Long>();
			imageLoader = new ImageLoader<Long>() {
				@Override
				public void bindImage(Context context, ImageView imageView, Long id) {
					// Shows whatever bitmap the app has cached for this member id. The loader
					// reads only from memory and does not fetch.
					imageView.setImageBitmap(app.getBitmapFromMemCache(id));
				}
			};
			// 聊天组非网络群组成员id
			String[] idNames = (String[]) intent.getSerializableExtra("recipientIds");
			for (int i = 0; i < idNames.length; i ++) {
				if (idNames[i].contains("_")) {
					recipientIds.add(Long.parseLong(idNames[i].split("_")[1]));
				}
			}
			// Name type defaults to 1 when the caller gives none.
			int nameType = intent.getIntExtra("nameType", 1);
			qrCodeContent.setIsNetGroup(0);
			qrCodeContent.setNameType(nameType);
		}
		Gson gson = new Gson();
		contentJson = gson.toJson(qrCodeContent);
		// 二维码图像
		qrBitmap = QrCodeUtil.createQrCode(contentJson, qrSize, qrSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
		case R.id.img_activity_left:
			finish();
			break;
		default:
			break;
		}
	}
}
