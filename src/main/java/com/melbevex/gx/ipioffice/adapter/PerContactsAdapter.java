/*
 * Shows personal contacts in a list, and the list is also filtered in place by search text. The
 * adapter shares `list`, `alphaIndexer` and `searchKey` between its methods. `getView` binds each
 * row: a cached or freshly decoded photo, the name, phone and pinyin with the matched part shown
 * in green, and a letter-group label at the start of each new group. `searchContact` refills
 * `list` with matches, tags each match with its field and offset, then rebuilds the letter index
 * and refreshes the view. `changeVisibitily` keeps a single detail panel expanded, and `getView`
 * restores it when the row is bound again.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.BitmapCache;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class PerContactsAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ContentResolver resolver;
	private List<PerContact> list;
	
	/**
	 * Position whose expand-panel state is remembered; -1 means no row has been toggled yet.
	 */
	public int lastPosition = -1;
	/**
	 * Row view last passed to changeVisibitily, kept so it can be collapsed when another row is
	 * toggled.
	 */
	private View lastView;
	/**
	 * Visibility that getView applies to the panel at lastPosition when that row is bound again.
	 */
	private int lastVisibitily;
	/**
	 * When true, rows that did not match on pinyin show an empty pinyin field instead of the
	 * pinyin text.
	 */
	public boolean sign = true;
	
	/**
	 * Maps each initial-letter group to the first position in list that belongs to it; rebuilt by
	 * reloadAlphaIndex.
	 */
	public HashMap<String, Integer> alphaIndexer;
	/**
	 * Upper-cased search text set by searchContact; its length decides how many characters are
	 * highlighted.
	 */
	private String searchKey;

	/**
	 * Constructor
	 * @param context
	 * @param cr
	 * @param list
	 */
	public PerContactsAdapter(Context context, ContentResolver cr, List<PerContact> list) {
		this.resolver = cr;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.alphaIndexer = new HashMap<String, Integer>();
		// The index is built at construction so getAlphaIndexer returns a filled map before any
		// search runs.
		reloadAlphaIndex();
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
		// The id is the position, so it does not follow a contact once a search reorders or
		// shrinks the list.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated once and its child views are stored in a ViewHolder tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.personal_right_list_item_layout, null);
			
			holder = new ViewHolder();
			holder.photo 			= (ImageView) convertView.findViewById(R.id.contact_head);
			holder.name 			= (TextView)  convertView.findViewById(R.id.contact_name);
			holder.contactId 		= (TextView)  convertView.findViewById(R.id.contact_id);
			holder.ctype			= (TextView)  convertView.findViewById(R.id.ctype);
			holder.phone 			= (TextView)  convertView.findViewById(R.id.contact_phone);
			holder.pinyin			= (TextView)  convertView.findViewById(R.id.contact_pinyin);
			holder.expandLayout	    = convertView.findViewById(R.id.item_expand_layout);
			holder.alphaLabel		= (TextView)  convertView.findViewById(R.id.alpha);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PerContact contact = list.get(position);
		
		// Only contacts with a positive photo id are looked up; the cache key is "p_" plus the
		// contact id.
		if(contact.getPhoto_contact_id() > 0){
			long contactId = contact.getContact_id();
			Bitmap photo = BitmapCache.getInstance().get("p_" + contactId);
			
			if(photo!=null){
				holder.photo.setImageBitmap(photo);
			}else{
				// The default avatar is set first so a recycled row never keeps the previous
				// contact's photo when decoding yields nothing.
				holder.photo.setImageResource(BitmapUtils.getAvatarResId(contact.getContact_phone()));
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getContact_id());
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// Decoding runs on the calling thread inside getView; an OutOfMemoryError is
				// swallowed and leaves the default avatar in place.
				try{
					Bitmap htPhoto = BitmapFactory.decodeStream(input, null, opts);
					if(htPhoto != null){
						holder.photo.setImageBitmap(htPhoto);
						// Once a photo is cached, later binds of this contact skip the provider
						// and the decoding.
						BitmapCache.getInstance().put("p_" + contactId, htPhoto);
					}
					
				}catch(OutOfMemoryError ome){
					
				}finally{
					if(input!=null){
						try {input.close();} catch (IOException e) {}
					}
				}
			}
		}else{
			holder.photo.setImageResource(BitmapUtils.getAvatarResId(contact.getContact_phone()));
		}
		
		holder.contactId.setText(String.valueOf(contact.getContact_id()));
		// Type 1, 2 or 3 is set by searchContact to mark whether the name, the phone or the pinyin
		// matched, and only that field is highlighted.
		if(contact.getType() == 1){
			holder.name.setText(Html.fromHtml(this.onChangeTextViewColor(contact.getIndex(), contact.getContact_name(), this.searchKey)));
		}else{
			holder.name.setText(contact.getContact_name());
		}
		
		if(contact.getType() == 2){
			holder.phone.setText(Html.fromHtml(this.onChangeTextViewColor(contact.getIndex(), contact.getContact_phone(), this.searchKey)));
		}else{
			holder.phone.setText(contact.getContact_phone());
		}
		
		if(contact.getType() == 3){
			holder.pinyin.setText(Html.fromHtml(this.onChangeTextViewColor(contact.getIndex(), contact.getPinyin(), this.searchKey)));
		}else{
			if (sign) {
				holder.pinyin.setText("");
			} else {
				holder.pinyin.setText(contact.getPinyin());
			}
		}
		
		
		holder.ctype.setText(String.valueOf(contact.getCtype()));
		
		// Recycled views can carry an open panel, so every row except the remembered one is forced
		// to GONE.
		if(lastPosition == position){
			holder.expandLayout.setVisibility(lastVisibitily);
		}else{
			holder.expandLayout.setVisibility(View.GONE);
		}
		
		// The label shows when this row's group differs from the previous row's. Position 0 is
		// compared against " ", so its label appears unless its group is " ". For example,
		// previous "A" and current "B" shows "B".
		String pinyin1 = OfficeTextUtil.initialLetterGroup(contact.pinyin);
		String pinyin2 = " ";
		if(position - 1 >= 0){
			PerContact aContact = list.get(position - 1);
			pinyin2 = OfficeTextUtil.initialLetterGroup(aContact.pinyin);
		}
		if(!pinyin2.equals(pinyin1)){
			holder.alphaLabel.setVisibility(View.VISIBLE);
			holder.alphaLabel.setText(pinyin1);
		}else{
			holder.alphaLabel.setVisibility(View.GONE);
		}
		
		// Contacts with ctype 2 hide the detail button in their expanded panel.
		if(contact.getCtype() == 2){
			holder.expandLayout.findViewById(R.id.item_btn_detail).setVisibility(View.GONE);
		}else{
			holder.expandLayout.findViewById(R.id.item_btn_detail).setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Wraps content[index, index + seach.length()) in a green font tag and the rest in black. For
	 * "ZHANGSAN" with search "ANG" at index 2, the result is black "ZH", green "ANG", black "SAN".
	 * index plus the search length must not exceed the content length, or substring throws.
	 */
	private String onChangeTextViewColor(int index, String content, String seach){
		StringBuffer sb = new StringBuffer();
		if(index == 0){
			sb.append("<font color=green>").append(content.substring(index, index + seach.length())).append("</font>");
			sb.append("<font color=black>").append(content.substring(index + seach.length(), content.length())).append("</font>");
		}else{
			sb.append("<font color=black>").append(content.substring(0, index)).append("</font>");
			sb.append("<font color=green>").append(content.substring(index, index + seach.length())).append("</font>");
			sb.append("<font color=black>").append(content.substring(index + seach.length(), content.length())).append("</font>");
		}
		return sb.toString();
	}
	
	public HashMap<String, Integer> getAlphaIndexer(){
		return this.alphaIndexer;
	}
	
	static final class ViewHolder{
		ImageView photo;
		TextView name;
		TextView contactId;
		TextView phone;
		TextView pinyin;
		TextView ctype;
		TextView alphaLabel;
		View expandLayout;
	}

	/**
	 * Only the first position of each group is stored. For groups A, A, B the map is A→0 and B→2.
	 */
	public void reloadAlphaIndex(){
		this.alphaIndexer.clear();
		for(int index=0; index<this.list.size(); index++){
			PerContact contact = this.list.get(index);
			String key = OfficeTextUtil.initialLetterGroup(contact.pinyin);	
			
			if(!this.alphaIndexer.containsKey(key)){
				this.alphaIndexer.put(key, index);
			}
		}
	}
	
	/**
	 * 搜索联系人信息
	 * @param list
	 */
	public void searchContact(List<PerContact> list, String searchContent){
		// Only the pinyin is upper-cased before comparing; the name and phone are tested as they
		// are against the upper-cased key.
		this.searchKey = searchContent.toUpperCase();
		// The adapter's own list is emptied and refilled from the argument. The order name, then
		// phone, then pinyin means each contact is tagged with only its first matching field, and
		// contacts matching none are dropped.
		this.list.clear();
		
		for(int index=0; index<list.size(); index++){
			PerContact contact =  list.get(index);
			String contactName = contact.getContact_name();
			String contactPhone = contact.getContact_phone();
			String contactpinyin = contact.getPinyin().toUpperCase();
			
			if(contactName.contains(searchKey)){
				contact.setType(1);
				contact.setIndex(contactName.indexOf(this.searchKey));
				this.list.add(contact);
				continue;
			}else if(contactPhone.contains(searchKey)){
				contact.setType(2);
				contact.setIndex(contactPhone.indexOf(this.searchKey));
				this.list.add(contact);
				continue;
			}else if(contactpinyin.contains(searchKey)){
				contact.setType(3);
				contact.setIndex(contactpinyin.indexOf(this.searchKey));
				this.list.add(contact);
				continue;
			}
		}
		// The index must be rebuilt before the refresh, because positions change once the list is
		// refilled.
		this.reloadAlphaIndex();
		this.notifyDataSetChanged();
	}

	/**
	 * 改变详情显示状态
	 * @param contentView
	 */
	public void changeVisibitily(View contentView, int position){
		// If a different row was open it is collapsed first. The current row is then toggled, and
		// lastVisibitily records the result so getView restores it after recycling.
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
	
	/**
	 * Resets the remembered state so the panel at lastPosition comes back collapsed on its next
	 * bind.
	 */
	public void setLastVisibitily(){
		this.lastVisibitily = View.GONE;
	}

	
}
