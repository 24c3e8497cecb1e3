/*
 * Lists downloaded files with their name, formatted time and formatted size. Each row shows either
 * a thumbnail loaded from the file's local path or a fixed icon chosen from the file name. A
 * delete-mode flag, switched through updateDelete, shows or hides the checkbox on every row, and
 * each checkbox reflects its item's own check state.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.FileDynamicDownloadInfo;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class FileDynamicDownloadAdapter extends BaseAdapter {

	private Context context;
	private List<FileDynamicDownloadInfo> list;
	private boolean isDelete = false;
	/**
	 * Shared image loader singleton. The options below show a loading picture while decoding and a
	 * fallback for an empty or failed path, cache on disk but not in memory, and decode as
	 * RGB_565, which uses two bytes per pixel instead of four.
	 */
	private ImageLoader loader;  
    private DisplayImageOptions options;
    
    
    class DownloadViewHolder{
    	TextView name;
    	TextView size;
    	TextView time;
    	ImageView logo;
    	CheckBox checkBox;
    }
    
    public FileDynamicDownloadAdapter(Context context, List<FileDynamicDownloadInfo> list){
    	this.context = context;
    	this.list = list;
    	
    	loader = ImageLoader.getInstance();  
        options = new DisplayImageOptions.Builder()    
	        .showImageOnLoading(R.drawable.loading_pic)            
	        .showImageForEmptyUri(R.drawable.chat_pic_delete)        
	        .showImageOnFail(R.drawable.chat_pic_delete)        
	        .resetViewBeforeLoading(false)  
	        .cacheInMemory(false)
	        .cacheOnDisk(true)                     
	        .bitmapConfig(Bitmap.Config.RGB_565)   
	        .build();  
    }
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadViewHolder holder  = null;
		
		if(convertView == null){
			holder = new DownloadViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_file_dynamic_download, null);
			holder.name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.size = (TextView)convertView.findViewById(R.id.tv_size);
			holder.time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.logo = (ImageView)convertView.findViewById(R.id.iv_logo);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_delete);
			convertView.setTag(holder);
		}else{
			holder = (DownloadViewHolder)convertView.getTag();
		}
		
		FileDynamicDownloadInfo info = list.get(position);
		
		holder.name.setText(info.getFileName());
		holder.time.setText(OfficeTextUtil.formatDashDateTime14(info.getTime()));
		holder.size.setText(OfficeTextUtil.formatFileSize(info.getFileSize()));
		
		int type = FileUtils.getFileType(info.getFileName());
		
		if(type == 9){
			loader.displayImage(ImageDownloader.Scheme.FILE.wrap(info.getFilePath()), holder.logo, options);
		}else{
			holder.logo.setImageResource(FileUtils.getFileIconRes(info.getFileName()));
		}
		
		// Visibility is set in both branches because a recycled row keeps whatever state it had
		// last.
		if(isDelete){
			holder.checkBox.setVisibility(View.VISIBLE);
		}else{
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// The check state comes from the model, so a check survives scrolling only if callers keep
		// isCheck updated on the item.
		holder.checkBox.setChecked(info.isCheck());
		
		return convertView;
	}

	/**
	 * Switches delete mode and rebinds all rows, so every checkbox appears or disappears at once.
	 */
	public void updateDelete(boolean isDelete){
		this.isDelete = isDelete;
		notifyDataSetChanged();
	}
}
