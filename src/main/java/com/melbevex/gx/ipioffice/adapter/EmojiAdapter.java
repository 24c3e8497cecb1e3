/*
 * Feeds a grid of emoji titles and draws each one with the icon that MainApplication.emojiList
 * maps it to, except the last cell, which always shows a delete icon. Cell views are recycled
 * through a holder kept in the view's tag.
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
import com.melbevex.gx.ipioffice.base.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends BaseAdapter {

	private List<String> emojiList;
	private Context context;
	
	public EmojiAdapter(Context context, List<String> emojiTitleList) {
		this.context = context;
		// A null list becomes an empty one, so the grid shows no cells.
		if(emojiTitleList == null){
			this.emojiList = new ArrayList<String>();
		}else{
			this.emojiList = emojiTitleList;
		}
	}

	@Override
	public int getCount() {
		return emojiList.size();
	}

	@Override
	public Object getItem(int position) {
		return emojiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiViewHolder holder;
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.emoji_item, null);
			holder = new EmojiViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_face);
			holder.text = (TextView)convertView.findViewById(R.id.tv_face);
			convertView.setTag(holder);
		}else{
			holder = (EmojiViewHolder)convertView.getTag();
		}
		
		String emojiTitle = emojiList.get(position);
		
		// The final position is kept for the delete button whatever title sits there. For example,
		// with 21 titles, position 20 shows emoji_del, and its title text is still set below.
		if(position == getCount() - 1){
			holder.icon.setImageResource(R.drawable.emoji_del);
		}else{
			int emojiResId = MainApplication.emojiList.get(emojiTitle);  
			holder.icon.setImageResource(emojiResId);
		}
		holder.text.setText(emojiTitle);
		
		return convertView;
	}
	
	private class EmojiViewHolder{
		ImageView icon;
		TextView text;
	}

}
