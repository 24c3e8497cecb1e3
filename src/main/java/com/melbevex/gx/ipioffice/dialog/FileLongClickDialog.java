/*
 * Shows the four actions offered for a file (send, rename, move and delete) with caller-supplied
 * labels, and forwards each tap to the matching Listener callback. onCreate inflates the layout,
 * writes the labels, attaches click handlers and sizes the window. The callbacks take no
 * arguments, so the caller keeps track of the target file itself.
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
 *文件长按事件Dialog
 */
public class FileLongClickDialog extends Dialog {
	
	private Context context;
	
	private Listener listener;
	
	private String deleteText;
	
	private String renameText;
	
	private String moveText;
	
	private String sendText;
	
	public interface Listener {
		/**
		 * 分享文件
		 * */
		void onSend();
		
		/**
		 * 重命名
		 * */
		void onRename();
		
		/**
		 * 移动
		 **/
		void onMove();
		
		/**
		 * 删除文件
		 * */
		void onDelete();
	}
	

	/**
	 * Labels are taken in send, rename, move, delete order, the same order as the Listener
	 * methods. Swapping two arguments would put the wrong text on a row without any error.
	 */
	public FileLongClickDialog(Context context,String sendText,String renameText,String moveText,String deleteText) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
		this.deleteText = deleteText;
		this.sendText = sendText;
		this.moveText = moveText;
		this.renameText = renameText;
	}
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_file_long_click, null);
		setContentView(view);
		RelativeLayout rl_send = (RelativeLayout) view.findViewById(R.id.rl_send);
		RelativeLayout rl_rename = (RelativeLayout) view.findViewById(R.id.rl_rename);
		RelativeLayout rl_move = (RelativeLayout) view.findViewById(R.id.rl_move);
		RelativeLayout rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
		TextView tv_send = (TextView) view.findViewById(R.id.tv_send);
		tv_send.setText(sendText);
		TextView tv_rename = (TextView) view.findViewById(R.id.tv_rename);
		tv_rename.setText(renameText);
		TextView tv_move = (TextView) view.findViewById(R.id.tv_move);
		tv_move.setText(moveText);
		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		tv_delete.setText(deleteText);
		
		// Handlers go on the text views, not on the rows, so a tap counts only where it lands on a
		// label view. The switch below matches the tv_ ids for the same reason.
		tv_send.setOnClickListener(new ClickListener());
		tv_rename.setOnClickListener(new ClickListener());
		tv_move.setOnClickListener(new ClickListener());
		tv_delete.setOnClickListener(new ClickListener());
		
		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		lp.width = (int) (dm.widthPixels * 0.9f);
		// The window is 0.9 by 0.4 of screen width, which is 972 by 432 px on a 1080 px wide
		// screen.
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
				case R.id.tv_send :
					// setListener has to be called before any tap, since each branch calls
					// listener without a null check.
					listener.onSend();
					break;
				case R.id.tv_rename :
					listener.onRename();
					break;
				case R.id.tv_move:
					listener.onMove();
					break;
				case R.id.tv_delete:
					listener.onDelete();
					break;
			}
		}
	}
	
}
