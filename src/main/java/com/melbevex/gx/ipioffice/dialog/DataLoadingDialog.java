/*
 * Shows a small square loading box with a message and, if requested, a percent label that the
 * caller updates through setProgress. The message and the flag are applied in onCreate. Progress
 * updates write directly to the label created there.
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
 * 数据加载Dialog
 * */
public class DataLoadingDialog extends Dialog{
	
	private Context context;
	
	private String message;
	
	private boolean showProgress;
	
	public DataLoadingDialog(Context context, String message,boolean showProgress) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
		this.message =message;
		this.showProgress = showProgress;
	}
	
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_data_loading, null);
		setContentView(view);
		TextView contentTip = (TextView) view.findViewById(R.id.content_tip);
		progressText = (TextView) view.findViewById(R.id.progress_text);
		
		contentTip.setText(message);
		// When showProgress is false the label is GONE, so setProgress still writes text that is
		// simply not displayed.
		if(showProgress == true) {
			progressText.setVisibility(View.VISIBLE);
		}else {
			progressText.setVisibility(View.GONE);
		}
		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Both sides use screen width, which keeps the box square: 324 by 324 px on a 1080 px wide
		// screen.
		lp.width = (int) (dm.widthPixels * 0.3);
		lp.height = (int) (dm.widthPixels * 0.3);
		dlgwin.setAttributes(lp);
		

	}
	
	private TextView progressText;
	
	/**
	 * Shows the value followed by a percent sign, so 42 becomes "42%", and no range is enforced.
	 * The label exists only after onCreate, so call this only after the dialog has been shown.
	 */
	public void setProgress(int progress) {
		progressText.setText(progress + "%");
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

}
