/*
 * Shows a grid of local image files offered for sending, each with a checkbox and overlay that
 * mirror its isSelected flag. The adapter only reflects selection; nothing here changes
 * isSelected. Images load through Universal Image Loader with disk caching only. When type is 1,
 * position 0 shows a fixed drawable and hides its checkbox.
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

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class PictureForSendAdapter extends BaseAdapter {

	private DisplayImageOptions options;
	private ImageLoader loader;
	private Context context;
	private List<FileInfoForSend> list;
	private int type;

	public PictureForSendAdapter(Context context, List<FileInfoForSend> list,
			int type) {
		this.context = context;
		this.list = list;
		this.type = type;
		loader = ImageLoader.getInstance();
		// Shows a loading placeholder, and a delete icon for an empty URI or a failed load. Memory
		// caching is off and disk caching is on. RGB_565 uses 2 bytes per pixel instead of the 4
		// of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_pic)
				.showImageForEmptyUri(R.drawable.chat_pic_delete)
				.showImageOnFail(R.drawable.chat_pic_delete)
				.resetViewBeforeLoading(false).cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for rows.
		return list == null ? 0 : list.size();
	}
	
	public ImageLoader getImageLoader(){
		return loader;
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureItemHolder holder = null;
		if (convertView == null) {
			holder = new PictureItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_picture_for_send, parent, false);
			holder.photoView = (ImageView) convertView.findViewById(R.id.img_picture);
			holder.overlayView = convertView.findViewById(R.id.view_overlay);
			holder.selectBox = (CheckBox) convertView.findViewById(R.id.cb_pic_select);
			convertView.setTag(holder);
		} else {
			holder = (PictureItemHolder) convertView.getTag();
		}
		// Positions past the list end leave the recycled view as it was.
		if (position < list.size()) {
			FileInfoForSend info = list.get(position);
			holder.selectBox.setChecked(info.isSelected);
			if (info.isSelected) {
				holder.overlayView.setVisibility(View.VISIBLE);
			} else {
				holder.overlayView.setVisibility(View.GONE);
			}
			// Wraps the raw path in the loader's file scheme.
			loader.displayImage(ImageDownloader.Scheme.FILE.wrap(info.filePath), holder.photoView, options);
			// Issued after the file load on the same view, so the fixed drawable is the last
			// request for that view.
			if (type == 1 && position == 0) {
				// 第一项显示固定图片且不可勾选
				loader.displayImage("drawable://2131165553", holder.photoView);
				holder.selectBox.setVisibility(View.GONE);
			} else {
				// Restored explicitly because a recycled view may come from the hidden first cell.
				holder.selectBox.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private class PictureItemHolder {
		ImageView photoView;
		View overlayView;
		CheckBox selectBox;
	}
}
