/*
 * Shows a titled dialog with confirm, cancel and clear controls and reports each tap through
 * Listener. onCreate inflates the layout, sets the title and routes all three controls to one
 * shared handler. Unlike the other dialogs here, it does not size its window, so the DelDialog
 * style and the layout decide the size.
 */
package com.melbevex.gx.ipioffice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;

/**
 * 临时讨论组设置名称填写弹窗
 * */
public class TempGroupNameDialog extends Dialog{
	
	private Context context;
	
	private Listener listener;
	
	private String title;
	
	 
	public interface Listener{
		/**
		 * 确认点击事件
		 * */
		void onConfirm();
		
		/**
		 * 取消点击事件
		 * */
		void onCancel();
		
		/**
		 * 清空内容
		 * */
		void onClear();
	}

	public TempGroupNameDialog(Context context,String title) {
		// Uses the DelDialog style instead of the VerifyDialogStyle used by the other dialogs.
		super(context, R.style.DelDialog);
		this.context = context;
		this.title = title;
	}
	
	private void initView() {
		View  view = LayoutInflater.from(context).inflate(R.layout.dialog_temp_group_name, null);
		setContentView(view);
		TextView tv_title =(TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(title);
		TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
		TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
		ImageView iv_clean = (ImageView) view.findViewById(R.id.iv_clean);
		
		ClickListener click = new ClickListener();
		tv_yes.setOnClickListener(click);
		tv_no.setOnClickListener(click);
		// The clear icon only notifies the listener; clearing any text is left to the caller's
		// onClear.
		iv_clean.setOnClickListener(click);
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
	 * */
	private class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_yes:
				// All three branches assume setListener was called first, since listener is not
				// null-checked.
				listener.onConfirm();
				break;
			case R.id.tv_no:
				listener.onCancel();
				break;
			case R.id.iv_clean:
				listener.onClear();
				break;
			}
		}
	}
}
