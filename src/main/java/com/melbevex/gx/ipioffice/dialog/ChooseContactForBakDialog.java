/*
 * Shows a confirm-only dialog for picking contacts to back up and sizes its height from how many
 * contacts were passed in. The list is used only for its size here. onCreate inflates the layout,
 * wires the confirm button to Listener and computes the height from a 50 dp row unit fixed in the
 * constructor.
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
import com.melbevex.gx.ipioffice.model.BakContact;
import com.melbevex.gx.ipioffice.util.AppUtils;

import java.util.List;

/**
 * 选择备份联系人弹窗
 * */
public class ChooseContactForBakDialog extends Dialog {
	

	private Context context;

	private Listener listener;

	
	private List<BakContact> contacts;

	/**
	 * One row height in pixels, converted from 50 dp with the context's density when the dialog is
	 * constructed.
	 */
	private int itemHeight;

	public interface Listener {
		/**
		 * 确定按钮点击事件
		 * */
		void onConfirm();
	}

	public ChooseContactForBakDialog(Context context,List<BakContact> contacts) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
		this.contacts =contacts;
		this.itemHeight = AppUtils.dpToPx(context, 50f);
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_choose_contact_for_bak, null);
		setContentView(view);

		// Looked up through the dialog rather than the inflated view, which works only because
		// setContentView has already run.
		TextView confirm =(TextView) findViewById(R.id.confirm);
		// 监听
		ClickListener listener = new ClickListener();
		// The local ClickListener named listener shadows the field only inside initView, and the
		// handler still calls the field.
		confirm.setOnClickListener(listener);
		

		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		lp.width = (int) (dm.widthPixels * 0.9f);
		// With n contacts, where n is at most 5, the height is n + 1 rows; above 5 it stays at 7
		// rows. For 3 contacts on a density-3 screen a row is 150 px, so the height is 4 * 150 =
		// 600 px. With 0 contacts the height is still one row, and contacts must not be null.
		if (contacts.size() <= 5) {
			lp.height = itemHeight * (contacts.size() + 1);
		} else {
			lp.height = itemHeight * (5 + 2);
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
	 * 点击监听类
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				// Runs without a null check on listener, so setListener must be called first.
				listener.onConfirm();
				break;
			}
		}
	}
}
