/*
 * Shows an update prompt with a title, an upgrade button and an optional cancel button, forwarding
 * taps to Listener. The caller passes a flag for the cancel button and a heightLevel that grows
 * the window. Both are read once in onCreate, which configures the inflated view before attaching
 * it with setContentView.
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
 * 
*@ClassName:CheckUpdateDialog
*@Description检查更新对话框
 */
public class CheckUpdateDialog extends Dialog{
	
	private Context context;
	
	private Listener listener;
	
	private String title;
	
	/**
	 * When true, the cancel button is set to GONE, so it takes no space and the upgrade button is
	 * the only action.
	 */
	private boolean showCancel;
	
	/**
	 * Scales the window height in steps of 5% of screen width; see the formula in initView.
	 */
	private int heightLevel;
	
	public interface Listener {
		/**
		 * 升级按钮点击事件
		 * */
		void onUpgrade();
		
		/**
		 * 取消按钮点击事件
		 * */
		void onCancel();
	}

	public CheckUpdateDialog(Context context,String title,boolean showCancel,int heightLevel) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
		this.title = title;
		this.showCancel = showCancel;
		this.heightLevel = heightLevel;
	}
	
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_update, null);
		TextView title_tv = (TextView) view.findViewById(R.id.title);
		TextView upgrade_tv = (TextView) view.findViewById(R.id.tv_upgrade);
		TextView cacel_tv = (TextView) view.findViewById(R.id.tv_cancel);
		
		title_tv.setText(title);
		
		upgrade_tv.setOnClickListener(new ClickListener());
		cacel_tv.setOnClickListener(new ClickListener());
		
		// true 时隐藏取消按钮
		if(showCancel == true) {
			view.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
		}
		
		setContentView(view);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		lp.width = (int) (dm.widthPixels * 0.9f);
		// Levels above 6 give a fixed 1.2 times screen width; otherwise the height is (0.85 + 0.05
		// per level) times the width. On a 1080 px wide screen, level 2 gives 0.95 * 1080 = 1026
		// px and level 6 gives 1.15 * 1080 = 1242 px. Negative levels shrink the window below 0.85
		// of the width.
		if(heightLevel > 6) {
			lp.height = (int) (dm.widthPixels * 1.2);
		}else {
			lp.height = (int) (dm.widthPixels * (0.85 + heightLevel * 0.05));
		}
		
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
				case R.id.tv_upgrade :
					// Both callbacks run without a null check, so setListener must be called
					// before any tap.
					listener.onUpgrade();	
					break;
				case R.id.tv_cancel :
					listener.onCancel();
					break;
			}
		}
	}

}
