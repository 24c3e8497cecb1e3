/*
 * Backs a grid of picked picture paths with a trailing add cell, capped at nine cells. getCount
 * and getItem use the same layout: with fewer than nine paths the last position is the add cell,
 * for which getItem returns null; with nine or more, only the first nine pictures show and there
 * is no add cell. Clicks on the add cell, a picture or its delete icon go to three optional
 * listeners set through the setters. While a listener is unset, its clicks do nothing.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.util.BitmapUtils;

import java.util.List;

public class WorkPictureAdapter extends BaseAdapter{

	private Context context;
	private List<String> list;
	/**
	 * Holds only the picture decoded by the latest bind; each bind overwrites it.
	 */
	private Bitmap bitmap;
	private OnAddClickListener onAddClickListener;
	private OnItemClickListener onItemClickListener;
	private OnRemoveClickListener onRemoveClickListener;
	
	public WorkPictureAdapter(Context context,List<String> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		int picCount = 0;
		// An empty list yields just the add cell; e.g. 3 paths give 4 cells, and 9 or more give
		// exactly 9.
		if(list.size() == 0){
			picCount = 1;
		}else{
			picCount = list.size() < 9 ? list.size() + 1 : 9;
		}
		return picCount;
	}

	@Override
	public Object getItem(int pos) {
		// Uses the same test as getView, so with 3 paths position 3 is the add cell and returns
		// null.
		if(pos == getCount()-1 && list.size() < 9){
			return null;
		}else{
			return list.get(pos);
		}
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		WorkPictureHolder picHolder = null;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.gzlist_img_item, null);//初始化图标布局
			picHolder = new WorkPictureHolder();
			picHolder.picImage = (ImageView) view.findViewById(R.id.iv_send_pic);
			picHolder.deleteImage = (ImageView) view.findViewById(R.id.iv_delete_pic);
			view.setTag(picHolder);
		}else{
			picHolder = (WorkPictureHolder) view.getTag();
		}
		// The add cell hides the delete icon because a recycled view may have shown a picture.
		if(pos == getCount()-1 && list.size() < 9){
			picHolder.picImage.setImageResource(R.drawable.img_work_add);
			picHolder.deleteImage.setVisibility(View.GONE);
			picHolder.picImage.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					if(onAddClickListener != null){
						onAddClickListener.onAddClick();
					}
				}
				
			});
		}else if(list.size() > 0){
			// When getRotationDegree reports a rotation, the picture is decoded at 360x600, passed
			// through bitmapToBytes with 50, re-decoded, then rotated. Otherwise it is only
			// decoded.
			int degree = BitmapUtils.getRotationDegree(list.get(pos));
			// Decoding runs on the calling thread inside getView on every bind, with nothing kept
			// between binds.
			if(degree != 0){
				bitmap = BitmapUtils.decodeScaledBitmap(list.get(pos), 360, 600);
				
				bitmap = BitmapUtils.bytesToBitmap(BitmapUtils.bitmapToBytes(bitmap, 50));
				bitmap = BitmapUtils.rotateBitmap(degree, bitmap);
			}else{
				bitmap = BitmapUtils.decodeScaledBitmap(list.get(pos), 360, 600);
			}
			picHolder.picImage.setImageBitmap(bitmap);
			
			// Each listener captures the final pos of this bind and is replaced when the view is
			// rebound, so callbacks report the position shown at the last bind.
			picHolder.picImage.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					if(onItemClickListener != null){
						onItemClickListener.onItemClick2(list.get(pos),pos);
					}
				}
				
			});
			
			picHolder.deleteImage.setVisibility(View.VISIBLE);
			picHolder.deleteImage.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					if(onRemoveClickListener != null){
						onRemoveClickListener.onRemoveClick(pos);
					}
				}
				
			});
		}
		
		return view;
	}

	class WorkPictureHolder{
		ImageView picImage;
		ImageView deleteImage;
	}
	
	public interface OnAddClickListener{
		void onAddClick();
	}
	
	public interface OnItemClickListener{
		/**
		 * Receives both the path and the position, so the caller need not look the path up again.
		 */
		void onItemClick2(String path,int pos);
	}
	
	public interface OnRemoveClickListener{
		void onRemoveClick(int pos);
	}
	
	/**
	 * Passing null turns the matching callback off, since each click handler checks for null.
	 */
	public void setOnAddClickListener(OnAddClickListener onAddClickListener){
		this.onAddClickListener = onAddClickListener;
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}
	
	public void setOnRemoveClickListener(OnRemoveClickListener onRemoveClickListener){
		this.onRemoveClickListener = onRemoveClickListener;
	}
	
	
}
