/*
 * Binds a list of cloud files to rows showing an icon from FileUtils.getFileIconRes on the file
 * name, the name, and the size formatted by OfficeTextUtil. The list is held by reference and must
 * not be null, since getCount calls size() on it directly.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.FileInfo;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

public class YunFileListAdapter extends BaseAdapter {

	private Context context;
	private List<FileInfo> list;
	
	public YunFileListAdapter(Context context,List<FileInfo> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		YunFileListHolder holder = null;
		// Child views are looked up once per inflated row and kept in the tag for recycled rows.
		if(view == null){
			holder = new YunFileListHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_file_list, null);
			holder.logoImage = (ImageView) view.findViewById(R.id.img_logo);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			holder.sizeText = (TextView) view.findViewById(R.id.tv_size);
			view.setTag(holder);
		}else{
			holder = (YunFileListHolder) view.getTag();
		}
		// All three views are rebound on every call, so nothing from a recycled row's previous
		// item stays on screen.
		FileInfo file = list.get(pos);
		holder.logoImage.setImageResource(FileUtils.getFileIconRes(file.fileName));
		holder.nameText.setText(file.fileName);
		holder.sizeText.setText(OfficeTextUtil.formatFileSize(file.fileSize));
		return view;
	}

	class YunFileListHolder{
		ImageView logoImage;
		TextView nameText;
		TextView sizeText;
	}
	
}
