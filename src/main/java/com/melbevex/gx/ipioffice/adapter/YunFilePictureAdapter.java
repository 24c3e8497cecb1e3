package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melbevex.gx.ipioffice.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class YunFilePictureAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	public YunFilePictureAdapter(Context context,List<String> list){
		this.context = context;
		this.list = list;
		
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_pic)
		.showImageForEmptyUri(R.drawable.chat_pic_delete).showImageOnFail(R.drawable.chat_pic_delete)
		.resetViewBeforeLoading(false).cacheInMemory(false).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the same singleton used for every display call in this adapter.
	 */
	public ImageLoader getImageLoader(){
		return loader;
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
		YunFilePictureHolder holder = null;
		if(view == null){
			// Each inflated view stores its holder as a tag, so recycled cells skip the lookup.
			view = LayoutInflater.from(context).inflate(R.layout.yunfile_gv_item, null);
			holder = new YunFilePictureHolder();
			holder.pictureImage = (ImageView) view.findViewById(R.id.iv_picture);
			view.setTag(holder);
		}else{
			holder = (YunFilePictureHolder) view.getTag();
		}
		
		// Each bind sends a new display request for the cell's ImageView, with the path wrapped by
		// the FILE scheme helper.
		loader.displayImage(ImageDownloader.Scheme.FILE.wrap(list.get(pos)), holder.pictureImage,options);
		
		return view;
	}
	
	class YunFilePictureHolder{
		ImageView pictureImage;
	}

}
