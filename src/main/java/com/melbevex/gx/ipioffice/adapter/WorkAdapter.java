/*
 * Supplies grid cells for office functions, each showing an icon resource, a name and a
 * new-message marker. The cell height is fixed once in the constructor at a quarter of the screen
 * width and applied to each newly inflated cell.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.OfficeAppInfo;
import com.melbevex.gx.ipioffice.util.DensityUtil;

import java.util.List;

/**
 * 功能Adapter
 *
 */
public class WorkAdapter extends BaseAdapter {

	private Context context;
	private List<OfficeAppInfo> list;
	private int height;
	
	public WorkAdapter(Context context,List<OfficeAppInfo> list){
		this.list = list;
		this.context = context;
		int screenWidth = DensityUtil.getScreenWidth(context);
		// Integer division; e.g. a 1080-pixel-wide screen gives 270-pixel cells. The width is read
		// only here, so later size changes do not update it.
		height = screenWidth/4;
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
		WorkItemHolder holder = null;
		if(view == null){
			holder = new WorkItemHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_office_app, null);
			holder.picImage = (ImageView) view.findViewById(R.id.iv_office_pic);
			holder.tipImage = (ImageView) view.findViewById(R.id.img_tip);
			holder.nameText = (TextView) view.findViewById(R.id.tv_office_name);
			holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
			// The item layout and its divider get the same height so they line up; this runs only
			// on inflation, since a recycled cell already has it.
			holder.itemLayout.getLayoutParams().height = height;
			holder.lineView = view.findViewById(R.id.line_r);
			holder.lineView.getLayoutParams().height = height;
			view.setTag(holder);
		}else{
			holder = (WorkItemHolder) view.getTag();
		}
		OfficeAppInfo item = list.get(pos);
		holder.picImage.setImageResource(item.resId);
		holder.nameText.setText(item.officeName);
		// Visibility is set in both branches because a recycled cell keeps the previous item's
		// marker state.
		if(item.hasNewMsg){
			holder.tipImage.setVisibility(View.VISIBLE);
		}else{
			holder.tipImage.setVisibility(View.GONE);
		}
		return view;
	}
	
	class WorkItemHolder{
		ImageView picImage;
		ImageView tipImage;
		TextView nameText;
		LinearLayout itemLayout;
		View lineView;
	}

	
}
