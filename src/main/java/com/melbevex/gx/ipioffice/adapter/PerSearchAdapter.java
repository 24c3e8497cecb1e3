/*
 * Shows contact search results filtered from allContacts through an Android Filter.
 * `performFiltering` tags each match with a match type and stores the input on the shared
 * ContactInfo objects. `publishResults` copies the matches into resultContacts, sorts them and
 * refreshes the view. `getView` reads each contact's type to choose what to highlight with
 * OfficeTextUtil.highlightByMode. Rows without a photo id store their ImageView in photoMap and
 * post a request to SearchHandler, which later decodes the photo and stores it on the contact.
 * `changeVisibitily` keeps one detail panel expanded across recycling.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.ContactInfo;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerSearchAdapter extends BaseAdapter implements Filterable {
	
	private LayoutInflater inflater;
	//加载头像用的Handler
	private SearchHandler handler;
	
	/**
	 * Position whose expand-panel state is remembered; starts at -1.
	 */
	public int lastPosition;
	private View lastView;
	private int lastVisibitily;
	
	/**
	 * Size of the last non-empty result; an empty result leaves it unchanged.
	 */
	public static int count = 0;
	
	/**
	 * ImageViews waiting for a photo, keyed by contact id; an entry is removed once its photo is
	 * set.
	 */
	private Map<Integer, ImageView> photoMap;	
	private List<ContactInfo> allContacts;			//所有的联系人	
	public List<ContactInfo> resultContacts;		//搜索结果 
	/**
	 * Reassigned on every getView call to the contact being bound.
	 */
	private ContactInfo contact ;
	
	private Context context;
	
	public PerSearchAdapter(Context context, List<ContactInfo> allContacts) {
		this.allContacts = new ArrayList<ContactInfo>();
		this.resultContacts = new ArrayList<ContactInfo>();
		
		this.context = context;
		this.allContacts = allContacts;
		inflater = LayoutInflater.from(context);
		
		lastPosition = -1;
		
		photoMap = new HashMap<Integer, ImageView>();
		handler = new SearchHandler();
		
	}
	
	/**
	 * Created with no Looper argument, so the handler processes messages on the thread that built
	 * the adapter. msg.arg1 carries the contact id requested by getPhoto.
	 */
	class SearchHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg){
			ImageView view = photoMap.get(msg.arg1);
			
			if(view != null){
				//取得头像
				Uri uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, Long.valueOf(msg.arg1));
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(context.getContentResolver(), uri);
				if(input != null){
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					// A sample size of 10 is rounded down to a power of two, 8. A 400×400 photo
					// therefore decodes to about 50×50.
					opts.inSampleSize = 10;
					Bitmap photo = BitmapFactory.decodeStream(input, null, opts);
					try {input.close();} catch (IOException e) {}
					if(view != null){
						view.setImageBitmap(photo);
						photoMap.remove(msg.arg1);
					}
					
					//保存头像到联系人对象
					
					if(allContacts.size()>0){
						for(ContactInfo contact:allContacts){
							if(contact.photo_contact_id == msg.arg1){
								contact.head = photo;
								break;
							}
						}
					}
				}
			}
			
		}
		
	}
	
	/*通过Handler发送加载头像的消息*/
	private void getPhoto(final int position){
		// The runnable only sends the real message, so the load happens at least two message-loop
		// turns later, after getView has returned.
		handler.post(new Runnable(){
			@Override
			public void run(){
				Message msg = handler.obtainMessage();
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public int getCount() {
		return resultContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return resultContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.person_search_item, null);
			
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.contact_head);
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);
			holder.mobile = (TextView) convertView.findViewById(R.id.contact_mobile);
			holder.namePinyin = (TextView) convertView.findViewById(R.id.contactNamePinYin);
			holder.expandLayout	    = convertView.findViewById(R.id.item_expand_layout);
			holder.ctype = (TextView) convertView.findViewById(R.id.ctype);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		contact = (ContactInfo) this.getItem(position);
		
		holder.name.setText(contact.name);
		holder.ctype.setText(String.valueOf(contact.ctype));
		
		// Contacts with a photo id are decoded on the calling thread at half width and height. An
		// OutOfMemoryError is swallowed.
		if(contact.photo_contact_id > 0){
			//取得头像
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contact.contact_id);
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(context.getContentResolver(), uri);
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 2;
			try{
				Bitmap photo = BitmapFactory.decodeStream(input, null, opts);
				holder.photo.setImageBitmap(photo);
				
			}catch(OutOfMemoryError ome){
				
			}finally{
				if(input != null){
					try {input.close();} catch (IOException e) {}
				}
			}
		}else{
			// The default avatar is shown at once, and the ImageView is registered before the
			// request is posted so the handler can find it.
			holder.photo.setImageResource(BitmapUtils.getAvatarResId(contact.phone));
			//记录待加载头像的ImageView
			photoMap.put((int)contact.contact_id, holder.photo);
			//取得联系人的头像
			getPhoto((int)contact.contact_id);
		}
		
		// The type set in performFiltering selects the highlight. Each call passes a mode number
		// and, where given, the number string for that match.
		switch (contact.type) {
		case 0:		//开头匹配
		case 1:		//名称拼音匹配
			holder.mobile.setText(OfficeTextUtil.highlightByMode(contact.phone, null, contact.input, null, 3));
			holder.namePinyin.setText(OfficeTextUtil.highlightByMode(contact.firstNamePy, contact.fullNamePy, 
					contact.input, contact.firstNameToNumber, contact.type));
			break;
			
		case 2:		//名称汉字匹配
			holder.mobile.setText(OfficeTextUtil.highlightByMode(contact.phone, null, contact.input, null, 3));
			holder.namePinyin.setText(OfficeTextUtil.highlightByMode(contact.fullNamePy, null,	contact.input, contact.fullNameToNumber, contact.type));
			break;
		case 3: 	//电话号码匹配
			holder.mobile.setText(OfficeTextUtil.highlightByMode(contact.phone, null, contact.input, null, 3));
			holder.namePinyin.setText(contact.fullNamePy);
			break;
		case 4: 	//手机号码匹配
			holder.name.setText(OfficeTextUtil.highlightByMode(contact.name, null, contact.input, null, 3));
			holder.mobile.setText(OfficeTextUtil.highlightByMode(contact.mobile, null, contact.input, null, 3));
		case 5: 	//英文全匹配
			holder.mobile.setText(OfficeTextUtil.highlightByMode(contact.mobile, null, contact.input, null, 3));
			holder.namePinyin.setText(OfficeTextUtil.highlightByMode(contact.fullNamePy, null, 
					contact.input.toLowerCase(), null, 5));
			break;
		case 6:		//英文首字匹配
			holder.mobile.setText(OfficeTextUtil.highlightByMode(contact.mobile, null, contact.input, null, 3));
			holder.namePinyin.setText(OfficeTextUtil.highlightByMode(contact.firstNamePy, contact.fullNamePy, 
					contact.input.toLowerCase(), null, 6));
			break;
			
		default:
			holder.mobile.setText(OfficeTextUtil.highlightByMode(contact.phone, null, contact.input, null, 3));
			holder.namePinyin.setText(contact.fullNamePy);
			break;
		}

		// Recycled views may hold an open panel, so every row except the remembered position is
		// collapsed.
		if(lastPosition == position){
			holder.expandLayout.setVisibility(lastVisibitily);
		}else{
			holder.expandLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * 改变详情显示状态
	 * @param contentView
	 */
	public void changeVisibitily(View contentView, int position){
		// Collapses the previously toggled row if it is a different position, then toggles this
		// one and records its new visibility for getView.
		if(this.lastView != null && this.lastPosition != position){
			ViewHolder holder = (ViewHolder) this.lastView.getTag();
			switch (holder.expandLayout.getVisibility()) {
			case View.GONE:
				break;
			case View.VISIBLE:
				holder.expandLayout.setVisibility(View.GONE);
				this.lastVisibitily = View.GONE;
				break;
			default:
				break;
			}
		}
		
		this.lastPosition = position;
		this.lastView = contentView;
		ViewHolder holder = (ViewHolder) contentView.getTag();
		switch (holder.expandLayout.getVisibility()) {
		case View.GONE:
			holder.expandLayout.setVisibility(View.VISIBLE);
			this.lastVisibitily = View.VISIBLE;
			break;
		case View.VISIBLE:
			holder.expandLayout.setVisibility(View.GONE);
			this.lastVisibitily = View.GONE;
			break;
		default:
			break;
		}
	}
	
	@Override
	public Filter getFilter() {
		
		return new Filter(){

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the Filter's worker thread. It writes input, type and matchIndex onto
				// the shared ContactInfo objects, which getView reads later.
				String input = constraint.toString();
				FilterResults result = new FilterResults();
				
				//创建结果集
				List<ContactInfo> results = new ArrayList<ContactInfo>();
				
				// Blank input produces an empty result, which publishResults handles by
				// invalidating the view.
				if(OfficeTextUtil.isNotBlank(input)){
						
					for(ContactInfo contact : allContacts){
						contact.input = input;
						//按照联系人姓名首字拼音
						if(contact.firstNamePy.contains(input.toUpperCase())){
							//type = 6, 联系人姓名首字母匹配 
							contact.type = 6;
							results.add(contact);
						}else if(contact.fullNamePy.toUpperCase().contains(input.toUpperCase())){
							//type = 5, 联系人姓名全拼匹配
							contact.type = 5;
							results.add(contact);
						}else{
							//type = 0, 拼音按照首字母开头精确匹配
							if(contact.firstNameToNumber.equals(input)){
								contact.type = 0;
								results.add(contact);
							}
							//type = 1, 拼音按照首字母模糊匹配
							else if(contact.firstNameToNumber.contains(input)){
								contact.type = 1;
								results.add(contact);
							}
							//type = 3, 拼音按照全拼或电话号码模糊匹配
							else if(contact.fullNameToNumber.contains(input) || contact.phone.contains(input)){
								contact.type = 3;
								// Type 3 becomes 2 when the input itself occurs in fullNameToNumber,
								// so matchIndex is never -1 for type 2.
								boolean isMatch = false;
								for(char ch : contact.fullNameToNumber.toCharArray()){
									if(ch == input.toCharArray()[0]){
										isMatch = true;
										break;
									}
								}
								
								if(isMatch && contact.fullNameToNumber.contains(input)){
									//type = 2, 输入的首字符出现在姓名全拼数字中
									contact.type = 2;
									//取得当前联系人姓名汉字全拼中匹配起始点
									int matchIndex = contact.fullNameToNumber.indexOf(input);
									contact.matchIndex = matchIndex;
								}
								
								// A contact is added once, whether it ends up as type 2 or type 3.
								results.add(contact);
							}
						}
					}
				}
				result.count = results.size();
				result.values = results;
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				//取出搜索结果
				ArrayList<ContactInfo> values = (ArrayList<ContactInfo>) results.values;
				//清空现在的搜索结果
				resultContacts.clear();
				
				if(values!=null && values.size() > 0){
					//添加新的搜索结果
					resultContacts.addAll(values);
					//排序
					Collections.sort(resultContacts);
					count = values.size();
					notifyDataSetChanged();
				}else{
					// An empty result clears resultContacts and invalidates the view, but count
					// keeps its previous value.
					notifyDataSetInvalidated();
				}
			}};
	}
	
	final class ViewHolder{
		ImageView photo;
		TextView name;
		TextView mobile;
		TextView namePinyin;
		View expandLayout;
		TextView ctype;
	}



}
