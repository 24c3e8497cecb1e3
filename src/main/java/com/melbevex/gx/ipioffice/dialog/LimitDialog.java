/*
 * Shows the dialog_limit_android layout with a single OK button and reports its tap through
 * Listener. Nothing is passed in besides the context. onCreate inflates the layout, hooks up the
 * button and sizes the window.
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
 * 限制dialog
 * */
public class LimitDialog extends Dialog{
	
	private Context context;
	
	private Listener listener;
	
	public interface Listener{
		/**
		 * 确认点击事件
		 * */
		void onConfirm();
	}

	
	public LimitDialog(Context context) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
	}
	
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_limit_android, null);
		setContentView(view);
		
		TextView ok = (TextView) view.findViewById(R.id.ok);
		
		//监听
		ClickListener listener = new ClickListener();
		// The local named listener is the ClickListener and shadows the field only in this method;
		// the handler below still calls the field.
		ok.setOnClickListener(listener);
		
		
		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Both sides scale by screen width, so the window is 972 by 432 px on a 1080 px wide
		// screen.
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
	 * 点击监听类
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				// The dialog does not dismiss itself on OK; the listener decides what happens.
				// setListener must have run before the tap, as there is no null check.
				listener.onConfirm();	
				break;
			}
		}
	}
	
}
