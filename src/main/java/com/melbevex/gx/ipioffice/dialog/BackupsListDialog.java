/*
 * Lists backup names in a titled dialog through BackupsListAdapter and hands row taps to an
 * AdapterView.OnItemClickListener supplied by the caller. The constructor keeps the title and the
 * list. onCreate builds the adapter, binds the title and the listener, and picks the window height
 * from the list size.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.BackupsListAdapter;

import java.util.List;

/**
 *备份列表dialog
 * */
public class BackupsListDialog extends Dialog {
	
	private Context context;
	
	private BackupsListAdapter adapter;
	
	private String title;
	
	private List<String> backups;
	
	private AdapterView.OnItemClickListener listener;
	
	/**
	 * backups must not be null, because its size decides the window height and the list feeds the
	 * adapter. A tapped backup goes to the listener set with setOnItemClickListener.
	 */
	public BackupsListDialog(Context context ,String title ,List<String>backups) {
		super(context, R.style.VerifyDialogStyle);
		this.context = context;
		this.title = title;
		this.backups = backups;
	}
	
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_backups_list, null);
		setContentView(view);
		
		TextView tv_title = (TextView) view.findViewById(R.id.title);
		ListView backups_listview = (ListView) view.findViewById(R.id.backups_listview);
		
		adapter =new BackupsListAdapter(context, backups);
		
		backups_listview.setAdapter(adapter);
		// The ListView gets the listener value held at this moment, so calling
		// setOnItemClickListener after the first show updates only the field, not the list. If it
		// was never set, null is passed and tapping a row does nothing.
		backups_listview.setOnItemClickListener(listener);
		
		tv_title.setText(title);
		
		Window dlgwin = this.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		lp.width = (int) (dm.widthPixels * 0.9f);
		// Up to 8 rows the window wraps its content. From 9 rows on it is capped at 70% of screen
		// height, which is 1344 px on a 1920 px tall screen.
		if(backups.size() > 8) {
			lp.height = (int) (dm.heightPixels * 0.7);
		}else {
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		dlgwin.setAttributes(lp);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	

	
	
	
}
