/*
 * Shows a given text in a dialog that fills the whole display and reports a tap on its content
 * area through Listener. The constructor stores the text and context. onCreate fills in the text,
 * hooks up the click and sizes the window on first show.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;

/**
 * 转化文字弹窗
 * */
public class AudioToStringDialog extends Dialog {

	private Context context;

	private Listener listener;

	private String content;

	public interface Listener {
		/**
		 * 内容点击事件
		 * */
		void onContentClick();
	}

	public AudioToStringDialog(Context context, String content) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
		this.content= content;
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.audiotostring_dialog, null);
		setContentView(view);

		// Kept in a field rather than a local variable, but it is assigned only here, so it stays
		// null until the dialog has been created.
		contentText = (TextView) view.findViewById(R.id.content_text);
		RelativeLayout contentRL = (RelativeLayout) view.findViewById(R.id.rl_content);
		contentText.setText(content);

		// 监听
		ClickListener listener = new ClickListener();
		// The local ClickListener named listener shadows the field only inside initView, and the
		// handler itself reads the field. Clicks are caught on the surrounding RelativeLayout, so
		// a tap anywhere in the content row, not just on the text, triggers onContentClick.
		contentRL.setOnClickListener(listener);

		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height take the full display metrics, so the dialog window covers the screen.
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels;
		dlgwin.setAttributes(lp);

	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private TextView contentText;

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
			case R.id.rl_content:
				// Needs a listener set beforehand, since it is called without a null check.
				listener.onContentClick();
				break;
			}
		}
	}
}
