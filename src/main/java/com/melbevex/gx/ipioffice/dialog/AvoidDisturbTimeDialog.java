/*
 * Presents a confirm/cancel dialog for a do-not-disturb time and passes each of the two button
 * taps to Listener. The class only routes the taps; the caller's listener decides what each choice
 * does. On first show it inflates the layout, wires both buttons to one shared click handler and
 * sizes the window.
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
 * 消息免打扰时间选择弹出框
 * */
public class AvoidDisturbTimeDialog extends Dialog {
	
	private Context context;
	
	private Listener listener;
	
	public interface Listener{
		/**
		 * 确认点击事件
		 * */
		void onConfirm();
		
		/**
		 * 取消点击事件
		 * */
		void onCancel();
	}
	
	public AvoidDisturbTimeDialog(Context context) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
	}
	
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_avoid_disturb_time, null);
		setContentView(view);
		
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		// The cancel button's view id is spelled cancle, and the switch below matches that same
		// id.
		TextView cancel = (TextView) view.findViewById(R.id.cancle);
		// One handler instance serves both buttons and tells them apart by view id.
		ClickListener click = new ClickListener();
		confirm.setOnClickListener(click);
		cancel.setOnClickListener(click);
		
		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Unlike most dialogs here, height follows screen height, so on a 1080 by 1920 px screen
		// the window is 864 by 768 px.
		lp.width = (int) (dm.widthPixels * 0.8);
		lp.height = (int) (dm.heightPixels * 0.4);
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
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				// Both callbacks assume setListener ran earlier, because there is no null check.
				listener.onConfirm();
				break;
			case R.id.cancle:
				listener.onCancel();
				break;
			}
		}
	}

}
