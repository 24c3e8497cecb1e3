/*
 * Shows a contact list with initial-letter group headers and narrows it by a keyword. The
 * constructor records where each initial-letter group first appears. getView draws each row and
 * shows a header only where the group differs from the row above. searchContact refills the list
 * from a full contact list and tags each hit with where it matched; getView uses that tag to
 * highlight name hits, reading the keyword that searchContact stored.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.HashMap;
import java.util.List;

public class AddPerContactsAdapter extends BaseAdapter {

	/**
	 * Maps each initial-letter group to its first position in the constructor's list;
	 * searchContact does not rebuild it.
	 */
	public HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Same length as the list; only the first position of each group holds the group string, and
	 * other slots stay null.
	 */
	public String[] sections;// 存放存在的汉语拼音首字母
	/**
	 * The caller's own list object, which searchContact clears and refills in place.
	 */
	private List<PerContact> list = null;
	private LayoutInflater inflater;
	private String keyword;

	public AddPerContactsAdapter(Context mContext, List<PerContact> list) {
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = OfficeTextUtil.initialLetterGroup(list.get(i).pinyin);
			// Keeps only the first occurrence, so groups A,A,B at positions 0,1,2 give A→0 and
			// B→2.
			if (!alphaIndexer.containsKey(currentStr)) {
				alphaIndexer.put(currentStr, i);
				sections[i] = currentStr;
			}
		}
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddContactViewHolder viewHolder;
		PerContact mContent = null;
		if (convertView == null) {
			viewHolder = new AddContactViewHolder();
			convertView = inflater.inflate(R.layout.add_contact_item, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
			viewHolder.idView = (TextView) convertView.findViewById(R.id.contact_id);
			viewHolder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AddContactViewHolder) convertView.getTag();
		}
		mContent = list.get(position);
		viewHolder.idView.setText(String.valueOf(mContent.getContact_id()));
		if (mContent.getType() == 1) {
			// Spaces are removed the same way searchContact removed them before finding the index,
			// so the stored index lines up with this string.
			String name = mContent.getContact_name().replace(" ", "");
			int index = mContent.getIndex();
			// Example: name "AnnaLee", keyword "Lee", index 4 takes the else branch and gives
			// black "Anna", green "Lee" and an empty black tail; index 0 has no leading black
			// part.
			if (index == 0) {
				viewHolder.nameView.setText(Html.fromHtml("<font color=green>" + name.substring(index, keyword.length() + index) + "</font>" + "<font color=black>" + name.substring(index + keyword.length(), name.length()) + "</font>"));
			} else {
				viewHolder.nameView.setText(Html.fromHtml("<font color=black>" + name.substring(0, index) + "</font>" + "<font color=green>" + name.substring(index, keyword.length() + index) + "</font>" + "<font color=black>" + name.substring(index + keyword.length(), name.length()) + "</font>"));
			}
		} else {
			viewHolder.nameView.setText(mContent.getContact_name());
		}
		String currentStr = OfficeTextUtil.initialLetterGroup(mContent.pinyin);
		// The first row is compared with a single space, so it gets a header unless its own group
		// is a space.
		String previewStr = (position - 1) >= 0 ? OfficeTextUtil.initialLetterGroup(list.get(position - 1).pinyin) : " ";
		// 与上一项首字母不同，则为该分组的第一项，显示字母标题
		if (!previewStr.equals(currentStr)) {
			viewHolder.alphaView.setVisibility(View.VISIBLE);
			viewHolder.alphaView.setText(currentStr);
		} else {
			viewHolder.alphaView.setVisibility(View.GONE);
		}
		return convertView;
	}

	static final class AddContactViewHolder {
		TextView nameView;
		TextView idView;
		TextView alphaView;
	}

	public HashMap<String, Integer> getAlphaIndexer() {
		return alphaIndexer;
	}

	/**
	 * Tries name, then phone, then pinyin capitals, so each contact is added at most once, with
	 * type 1, 2 or 3 and the match start. An empty keyword restores all contacts.
	 */
	public void searchContact(List<PerContact> allContacts, String keyword) {
		list.clear();
		if (OfficeTextUtil.isEmpty(keyword)) {
			this.keyword = "";
			list.addAll(allContacts);
		} else {
			this.keyword = keyword;
			int number = allContacts.size();
			for (int i = 0; i < number; i++) {
				PerContact perContact = allContacts.get(i);
				String name = perContact.getContact_name();
				name = name.replace(" ", "");
				String phone = perContact.getContact_phone();
				String pinyin = perContact.getPinyin();
				// Reduced to its capital letters so that the upper-cased keyword can match them.
				pinyin = queryPinYin(pinyin);
				int indexOfName = name.indexOf(keyword);
				if (indexOfName >= 0) {
					perContact.setType(1);
					perContact.setIndex(indexOfName);
					list.add(perContact);
				} else {
					int indexOfPhone = phone.indexOf(keyword);
					if (indexOfPhone >= 0) {
						perContact.setType(2);
						perContact.setIndex(indexOfPhone);
						list.add(perContact);
					} else {
						int indexOfPinyin = pinyin.indexOf(keyword.toUpperCase());
						if (indexOfPinyin >= 0) {
							perContact.setType(3);
							perContact.setIndex(indexOfPinyin);
							list.add(perContact);
						}
					}
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps only characters 'A' to 'Z' (codes 65 to 90); for example "ZhangSan" becomes "ZS".
	 */
	private String queryPinYin(String pinyin) {
		StringBuffer sb = new StringBuffer();
		int length = pinyin.length();
		for (int i = 0; i < length; i++) {
			char c = pinyin.charAt(i);
			if (c >= 65 && c <= 90) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
