package com.melbevex.gx.ipioffice.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class YunFilePicSelectAdapter extends BaseAdapter {

	private Context context;
	private List<FileInfoForSend> list;
	private int screenWidth;
	private int picHeight;
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	public YunFilePicSelectAdapter(Context context,List<FileInfoForSend> list){
		this.context = context;
		this.list = list;
		
		loader = ImageLoader.getInstance();
		// RGB_565 uses half the bitmap memory of ARGB_8888; empty URIs and failed loads both show
		// chat_pic_delete.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_pic)
		.showImageForEmptyUri(R.drawable.chat_pic_delete).showImageOnFail(R.drawable.chat_pic_delete)
		.resetViewBeforeLoading(false).cacheInMemory(false).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		initData();
	}
	
	private void initData(){
		screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		int margin = AppUtils.dpToPx(context, 12.0F);
		// E.g. a 1080 px screen where dpToPx returns 36 gives (1080 - 36) / 3 = 348 px per cell.
		picHeight = (screenWidth - margin)/3;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	
	/**
	 * Returns the same singleton used for every display call in this adapter.
	 */
	public ImageLoader getImageLoader(){
		return loader;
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
	public View getView(int pos, View view, ViewGroup parent) {
		YunFilePicSelectHolder holder = null;
		if(view == null){
			holder = new YunFilePicSelectHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_yunfile_select_picture, parent,false);
			holder.pictureImage = (ImageView) view.findViewById(R.id.img_picture);
			// The height is applied only when a view is inflated; the width fills the parent.
			holder.pictureImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,picHeight));
			holder.selectBox = (CheckBox) view.findViewById(R.id.cb_pic_select);
			view.setTag(holder);
		}else{
			holder = (YunFilePicSelectHolder) view.getTag();
		}
		
		FileInfoForSend info = list.get(pos);
		holder.selectBox.setChecked(info.isSelected);
		loader.displayImage(ImageDownloader.Scheme.FILE.wrap(info.filePath), holder.pictureImage,options);
		
		if(pos == 0){//第一项显示固定图片，不可选择
			// At position 0 a second display request on the same ImageView follows the file
			// request, so the fixed drawable is shown rather than item 0's file.
			loader.displayImage("drawable://2131165553", holder.pictureImage);
			// Visibility is set in both branches because a recycled view may come from either
			// case.
			holder.selectBox.setVisibility(View.GONE);
		}else{
			holder.selectBox.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	private class YunFilePicSelectHolder{
		ImageView pictureImage;
		CheckBox selectBox;
		
	}
	
}
