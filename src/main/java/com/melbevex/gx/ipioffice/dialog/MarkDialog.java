/*
 * Shows the dialog_mark layout with no callbacks. On first show its window is sized to 90% of
 * screen width and 60% of screen height.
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

import com.melbevex.gx.ipioffice.R;

/**
 * 标签
 * */
public class MarkDialog extends Dialog {

	private Context context;

	public MarkDialog(Context context) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_mark,
				null);
		setContentView(view);

		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		lp.width = (int) (dm.widthPixels * 0.9f);
		// Height follows screen height while width follows screen width, so on a 1080 by 1920 px
		// screen the window is 972 by 1152 px.
		lp.height = (int) (dm.heightPixels * 0.6);
		dlgwin.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
}
