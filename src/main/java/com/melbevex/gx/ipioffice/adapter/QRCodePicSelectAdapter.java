/*
 * Shows local pictures in a grid for choosing a QR code image. Each tile is as tall as one third
 * of the screen width less a 12 dp margin. Pictures load from disk through Universal Image Loader,
 * and the first tile always shows a fixed drawable instead. The context must be an Activity,
 * because the screen width is read through its window manager.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class QRCodePicSelectAdapter extends BaseAdapter {
	
	private DisplayImageOptions options;
	private ImageLoader loader;
	private Context context;
	private List<FileInfoForSend> list;
	private int screenWidth;
	private int picHeight;
	
	public QRCodePicSelectAdapter(Context context, List<FileInfoForSend> list){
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
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Fixes picHeight once at construction; later tiles reuse that value.
		initData();
	}
	
	/** 计算图片展示尺寸 **/
	private void initData() {
		// The cast throws ClassCastException for a non-Activity context. Example: for a 1080 px
		// width, if dpToPx returns 36, picHeight is (1080 - 36) / 3 = 348.
		screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		int margin = AppUtils.dpToPx(context, 12.0F);
		// 图片高度为屏幕宽度减去边距后的三分之一
		picHeight = (screenWidth - margin) / 3;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public ImageLoader getImageLoader() {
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
		QRCodeItemHolder holder = null;
		if (convertView == null) {
			holder = new QRCodeItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_qrcode_select_picture, parent, false);
			holder.photoView = (ImageView) convertView.findViewById(R.id.img_picture);
			// Width fills the cell and height is fixed. This is set only at inflation, since
			// recycled views keep their params.
			holder.photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, picHeight));
			convertView.setTag(holder);
		} else {
			holder = (QRCodeItemHolder) convertView.getTag();
		}
		// There is no bounds guard here; getCount returning 0 for a null list keeps this from
		// running.
		FileInfoForSend info = list.get(position);
		loader.displayImage(ImageDownloader.Scheme.FILE.wrap(info.filePath), holder.photoView, options);
		// Position 0 is always overridden, after its file load has been requested.
		if(position == 0) {
			//第一张设置默认选项
			loader.displayImage("drawable://2131165553", holder.photoView);
		}
		return convertView;
	}

	private class QRCodeItemHolder {
		ImageView photoView;
	}
}
