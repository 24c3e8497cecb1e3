/*
 * Backs a cloud-file selection list with three row kinds: a back-to-parent row at position 0
 * marked by fileType -1, directory rows and file rows. getItemViewType picks the kind, and getView
 * inflates the matching layout for new views. Only file rows bind size, date, icon and selection
 * state. A null list gives zero rows and a null getItem.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

public class YunFileAllSelectAdapter extends BaseAdapter {

	private Context context;
	private List<FileInfoForSend> list;
	/**
	 * The type values start at 1; getViewTypeCount returns 4 so that 1 to 3 fall inside the range
	 * 0 to count-1 that the list's view recycling requires.
	 */
	private final int TYPE_FILE = 1;
	private final int TYPE_DIR = 2;
	private final int TYPE_BACK = 3;
	
	public YunFileAllSelectAdapter(Context context,List<FileInfoForSend> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list == null ? null : list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A fileType of -1 marks the back row only at position 0; at any other position the item
		// falls through to the directory or file check.
		if(position == 0 && list.get(position).fileType == -1){//第一个是返回上层
			return TYPE_BACK;
		}else if(list.get(position).isDir){
			return TYPE_DIR;
		}else{
			return TYPE_FILE;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		final FileInfoForSend item = list.get(position);
		int viewType = getItemViewType(position);
		YunFileSelectHolder holder = null;
		// The list hands back recycled views only for the same view type, so a reused holder
		// matches its layout.
		if(view == null){
			holder = new YunFileSelectHolder();
			switch(viewType){
			case TYPE_FILE:
				view = LayoutInflater.from(context).inflate(R.layout.item_yunfile_file, parent,false);
				break;
			case TYPE_DIR:
				view = LayoutInflater.from(context).inflate(R.layout.item_yunfile_dir, parent,false);
				break;
			case TYPE_BACK:
				view = LayoutInflater.from(context).inflate(R.layout.item_yunfile_back, parent,false);
				break;
			}
			holder.nameText = (TextView) view.findViewById(R.id.tv_file_name);
			// Only these rows look up the checkbox, icon, size and date views; for directories and
			// fileType -1 items those holder fields stay null, and the bind switch touches them
			// only for TYPE_FILE.
			if(!item.isDir && item.fileType != -1){//文件和图片
				holder.selectBox = (CheckBox) view.findViewById(R.id.cb_file_select);
				holder.logoImage = (ImageView) view.findViewById(R.id.img_file_logo);
				holder.sizeText = (TextView) view.findViewById(R.id.tv_file_size);
				holder.dateText = (TextView) view.findViewById(R.id.tv_file_date);
			}
			view.setTag(holder);
		}else{
			holder = (YunFileSelectHolder) view.getTag();
		}
		
		switch(viewType){
		case TYPE_DIR:
		case TYPE_BACK:
			holder.nameText.setText(item.fileName);
			break;
		case TYPE_FILE:
			
			holder.nameText.setText(item.fileName);
			holder.sizeText.setText(OfficeTextUtil.formatFileSize(item.fileSize));
			holder.dateText.setText(item.fileDate);
			holder.logoImage.setImageResource(FileUtils.getDefaultIconRes(item.fileName));
			// Set on every bind so that a recycled row shows this item's isSelected, not the
			// previous one's.
			holder.selectBox.setChecked(item.isSelected);
			break;
		}
		
		return view;
	}
	
	private class YunFileSelectHolder{
		CheckBox selectBox;
		ImageView logoImage;
		TextView nameText;
		TextView sizeText;
		TextView dateText;
	}

}
