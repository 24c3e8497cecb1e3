/*
 * Shows a titled dialog with an input field and confirm and cancel buttons whose labels the caller
 * supplies, passing button taps to Listener. onCreate inflates the layout, sets the three texts,
 * wires both buttons and sizes the window. Both callbacks take no arguments.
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
import android.widget.EditText;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;

/**
 *输入内容Dialog
 * */
public class EditTextDialog extends Dialog {
	
	private Context context;
	
	private Listener listener;
	
	private String title;
	
	private String confirmText;
	
	private String cancelText;
	
	public interface Listener {
		/**
		 * 确认点击事件
		 * */
		void onConfirm();
		
		/**
		 * 取消点击事件
		 * */
		void onCancel();
	}
	

	/**
	 * The confirm text comes before the cancel text in the arguments, even though the fields are
	 * assigned the other way round. Swapping the two arguments would put each label on the wrong
	 * button without any error.
	 */
	public EditTextDialog(Context context,String title,String confirmText,String cancelText) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
		this.title = title;
		this.cancelText = cancelText;
		this.confirmText = confirmText;
	}
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
		setContentView(view);
		EditText et_dialog_number = (EditText) view.findViewById(R.id.et_dialog_number);
		TextView tv_confirm = (TextView) view.findViewById(R.id.confirm);
        TextView tv_title = (TextView) view.findViewById(R.id.title);
        // The cancel button's id is spelled cancle, matching the case in the switch below.
        TextView tv_cancel = (TextView) view.findViewById(R.id.cancle);
        
        tv_title.setText(title);
        tv_confirm.setText(confirmText);
        tv_cancel.setText(cancelText);
		
		tv_cancel.setOnClickListener(new ClickListener());
		tv_confirm.setOnClickListener(new ClickListener());
		
		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		lp.width = (int) (dm.widthPixels * 0.9f);
		// Height follows screen width, not height, so a 1080 px wide screen gives a 972 by 432 px
		// window.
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
	 * 点击监听类
	 */
	private class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.cancle :
					// Both branches assume setListener ran first, because there is no null check.
					listener.onCancel();	
					break;
				case R.id.confirm :
					listener.onConfirm();
					break;
			}
		}
	}
	
}
