/*
 * Shows contact groups as rows with an image, a name and a member count in parentheses. Groups
 * with ids -1, -2 and -3 are special groups. Their counts come from static fields on
 * PersonGroupActivity and each has its own fixed drawable. All other groups use their own count
 * and an image chosen by BitmapUtils from the group id.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.PersonGroupActivity;
import com.melbevex.gx.ipioffice.model.Group;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.view.RoundedImageView.RoundedImageView;

import java.util.List;

public class PersonGroupAdapter extends BaseAdapter {
	
	private List<Group> list;
	private LayoutInflater mInflater;

	public PersonGroupAdapter(Context ctx, List<Group> list) {
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// A row is inflated once and its views are cached in a ViewHolder tag for recycling.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.item_person_group, null);
			
			holder.photo 		= (RoundedImageView) convertView.findViewById(R.id.img_photo);
			holder.name 			= (TextView)  convertView.findViewById(R.id.tv_name);
			holder.count 		= (TextView)  convertView.findViewById(R.id.tv_count);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Group group = list.get(index);
		holder.name.setText(group.getName());
		
		int count = 0;
		
		// The static counts are read only when a row is bound, so a changed count appears only
		// after the list is redrawn.
		if(group.getId() == -1){
			//特殊组
			count = PersonGroupActivity.contactListCount;
			holder.photo.setImageResource(R.drawable.person_group_default01);
		}else if(group.getId() == -2){
			//特殊组
			count = PersonGroupActivity.perConstactsCount;
			holder.photo.setImageResource(R.drawable.person_group_default02);
		}else if(group.getId() == -3){
			//特殊组
			count = PersonGroupActivity.kContactCount;
			holder.photo.setImageResource(R.drawable.person_group_default03);
		}else{
			// Ordinary groups use their stored count and an image picked from the id by
			// BitmapUtils.
			count = group.getCount();
			holder.photo.setImageResource(BitmapUtils.getGroupPhotoRes(group.getId()));
		}
		
		// A count of 12 is shown as "(12)".
		holder.count.setText("(" + count + ")");
		
		return convertView;
	}
	
	class ViewHolder{
		
		RoundedImageView photo;
		TextView name;
		TextView count;
		
	}

}
