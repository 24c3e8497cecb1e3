/*
 * Shows a one-button dialog whose button label comes from the caller and reports taps on that
 * button through Listener. The constructor only stores the context and the label. onCreate runs
 * when the dialog is first shown: it inflates the layout, writes the label and sizes the window.
 * The click handler forwards to whichever listener is set at the moment of the tap.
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
 *文件详细属性dialog
 */
public class AttributeFileDialog extends Dialog  {
	
	/**
	 * Used to inflate the layout and to read display metrics, so it must still be usable when the
	 * dialog is created.
	 */
	private Context context;
	
	private Listener listener;
	
	private String text;
	
	public interface Listener {
		/**
		 * 确认点击事件
		 * */
		void onConfirm();
	}
	

	public AttributeFileDialog(Context context,String text) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
		this.text = text;
	}
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_attribute_file, null);
		setContentView(view);

		TextView tv_confirm = (TextView) view.findViewById(R.id.confrim);
		
		tv_confirm.setText(text);
		
		tv_confirm.setOnClickListener(new ClickListener());
		
		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Both sides scale with screen width, so on a 1080 px wide screen the window is 972 by 432
		// px.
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
	private class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.confrim :
					// setListener must have been called before the first tap, since the listener
					// is used here without a null check.
					listener.onConfirm();
					break;
			}
		}
	}

}
