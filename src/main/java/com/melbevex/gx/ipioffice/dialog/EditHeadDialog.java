/*
 * Presents a titled dialog with two caller-labelled choices, camera and photo, and reports which
 * one was tapped through Listener. All three texts come from the caller. onCreate fills them in,
 * attaches click handlers to the two choice views and sizes the window.
 */
package com.melbevex.gx.ipioffice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;

/**
 *修改头像dialog
 * */
public class EditHeadDialog extends Dialog{
	
	private Context context;
	
	private Listener listener;
	
	private String title;
	
	private String cameraText;
	
	private String photoText;
	
	
	/**
	 * The callbacks only say which choice was tapped; the dialog itself neither opens a camera nor
	 * picks a photo.
	 */
	public interface Listener {
		/**
		 * 照片点击事件
		 * */
		void onPhoto();
		
		/**
		* 打开相机拍照
		 * */
		void onCamera();
	}

	public EditHeadDialog(Context context,String title,String cameraText,String photoText) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
		this.title = title;
		this.cameraText = cameraText;
		this.photoText = photoText;
	}
	
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_head, null);
		setContentView(view);
		
		TextView tv_title = (TextView) view.findViewById(R.id.title);
		
		TextView tv_camera = (TextView) view.findViewById(R.id.camera);
		
		TextView tv_photo = (TextView) view.findViewById(R.id.photo);
		
		tv_title.setText(title);
		tv_camera.setText(cameraText);
		tv_photo.setText(photoText);
		
		// Each view gets its own ClickListener instance; the class holds no state, so sharing one
		// instance would behave the same.
		tv_camera.setOnClickListener(new ClickListener());
		tv_photo.setOnClickListener(new ClickListener());
		
		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 0.9 and 0.4 of screen width, so the window is 972 by 432 px on a 1080 px wide screen.
		lp.width = (int) (dm.widthPixels * 0.9f);
		lp.height = (int) (dm.widthPixels * 0.4f);
		dlgwin.setAttributes(lp);
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	
	/**
	 * 点击监听事件
	 */
	private class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.camera :
					// setListener must have been called before a tap, because listener is used
					// without a null check.
					listener.onCamera();	
					break;
				case R.id.photo :
					listener.onPhoto();
					break;
			}
		}
	}

	
	
	

}
