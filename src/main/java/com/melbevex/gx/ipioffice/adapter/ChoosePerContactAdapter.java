/*
 * Shows personal contacts as checkbox rows grouped by the initial-letter group of their pinyin.
 * The constructor and setList record the position of each group's first contact in alphaIndexer
 * and sections. getView shows a header only where a row's group differs from the previous row's.
 * searchContact filters the list in place and tags each hit with a match type and start index,
 * which getView uses to colour the matched text. Checkbox clicks go through doCheck, which flips
 * the row flag and the shared entry, moves AppState.pageIndex and broadcasts it.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.constants.AppState;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists personal contacts with initial-letter section headers, keyword highlighting and a checkbox
 * per row. Ticks are tracked in AppState.selectedPerContacts.
 */
public class ChoosePerContactAdapter extends BaseAdapter {
    public class PerContactViewHolder {
        ImageView photo;
        TextView nameText;
        TextView idText;
        TextView phoneText;
        TextView alphaText;
        public CheckBox checkBox;
    }

    // 用来控制CheckBox的选中状况
    public List<Boolean> mChecked;
    private Context context;
    private List<PerContact> list;
    /**
     * Filled in getView's default-avatar branch, keyed by the photo id.
     */
    private Map<Integer, ImageView> photoMap;
    /**
     * Same length as list; only the first position of each group holds the group, and the rest are
     * null. Example: groups A, A, B give [A, null, B].
     */
    public String[] sections;
    private String keyword;
    /**
     * Maps each group to its first position; it agrees with the headers in getView only when each
     * group's contacts are contiguous.
     */
    public HashMap<String, Integer> alphaIndexer;

    /**
     * The list is kept by reference, and searchContact clears it in place, so the caller's list
     * changes too.
     */
    public ChoosePerContactAdapter(List<PerContact> list, Context context) {
        this.photoMap = new HashMap<Integer, ImageView>();
        this.context = context;
        this.list = list;
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = OfficeTextUtil.initialLetterGroup(list.get(i).pinyin);
            if (!(alphaIndexer.containsKey(currentStr))) {
                alphaIndexer.put(currentStr, i);
                sections[i] = currentStr;
            }
        }

        mChecked = new ArrayList<Boolean>();
        for (int i = 0; i < list.size(); i++) {
            mChecked.add(false);
        }
    }

    /**
     * Keeps only ASCII capitals, so a pinyin like ZhangSan becomes ZS; searchContact matches the
     * upper-cased keyword against this.
     */
    private String queryPinYin(String pinyinStr) {
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < pinyinStr.length(); i++) {
            char s = pinyinStr.charAt(i);
            if (s >= 'A' && s <= 'Z') {
                sBuffer.append(s);
            }
        }
        return sBuffer.toString();
    }

    /**
     * Same action and "count" extra as the department adapter.
     */
    private void sendBroadcast(int count) {
        Intent intent = new Intent();
        intent.setAction("com.melbevex.gx.ipioffice.action_count_selected");
        intent.putExtra("count", count);
        context.sendBroadcast(intent);
    }

    /**
     * Rows whose contact id is not a key of selectedPerContacts keep their current flag.
     */
    public void checkView() {
        for (int i = 0; i < list.size(); i++) {
            if (AppState.selectedPerContacts.containsKey(list.get(i).getContact_id())) {
                if (AppState.selectedPerContacts.get(list.get(i).getContact_id()).isCheck()) {
                    mChecked.set(i, true);
                } else {
                    mChecked.set(i, false);
                }
            }
        }
    }

    /**
     * The toggle follows the row flag, not the checkbox state. pageIndex moves by exactly one and
     * is broadcast as the count. selectedPerContacts must contain contactId.
     */
    public void doCheck(long contactId, int position) {
        // Example: pageIndex is 3 and the row is unticked; the flag becomes true, pageIndex
        // becomes 4, and 4 is broadcast. This relies on getView keeping the checkbox in line with
        // mChecked.
        if (!mChecked.get(position)) {
            mChecked.set(position, true);
            AppState.selectedPerContacts.get(contactId).setCheck(true);
            AppState.pageIndex++;
        } else {
            mChecked.set(position, false);
            AppState.selectedPerContacts.get(contactId).setCheck(false);
            AppState.pageIndex--;
        }
        sendBroadcast(AppState.pageIndex);
    }

    public HashMap<String, Integer> getAlphaIndexer() {
        return alphaIndexer;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        PerContactViewHolder vht = null;
        if (convertView == null) {
            vht = new PerContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_contact_item, null);
            vht.idText = (TextView) convertView.findViewById(R.id.tv_person_item_id);
            vht.photo = (ImageView) convertView.findViewById(R.id.iv_person_item_photo);
            vht.nameText = (TextView) convertView.findViewById(R.id.tv_person_item_name);
            vht.phoneText = (TextView) convertView.findViewById(R.id.tv_person_item_phone);
            vht.alphaText = (TextView) convertView.findViewById(R.id.alpha);
            vht.checkBox = (CheckBox) convertView.findViewById(R.id.chbSelect);
            convertView.setTag(vht);
        } else {
            vht = (PerContactViewHolder) convertView.getTag();
        }
        final PerContact pc = this.list.get(position);
        // 设置个人id
        long contactId = pc.getContact_id();
        vht.idText.setText(contactId + "");
        // 设置头像/图标
        if (pc.getPhoto_contact_id() > 0) {
            // 有头像的情况,从通讯录中读取
            Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    pc.getContact_id());
            // The photo URI is built from the contact id, while the branch is chosen by the photo
            // id. inSampleSize 2 decodes at half width and height, so a 96×96 photo becomes 48×48.
            InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), contactPhotoUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeStream(photoDataStream, null, options);
            // The stream is null when the contact has no photo, so it is closed only when present;
            // close errors are ignored.
            if (photoDataStream != null) {
                try {
                    photoDataStream.close();
                } catch (IOException e) {
                }
            }
            vht.photo.setImageBitmap(bitmap);
            // The decoded bitmap is also kept on the model object, as is the default avatar in the
            // other branch.
            pc.setContact_photo(bitmap);
        } else {
            // 没有头像的情况,使用默认图标
            vht.photo.setImageResource(BitmapUtils.getAvatarResId(pc.getContact_phone()));
            // The default avatar resource is chosen from the phone number and decoded again for
            // the model.
            pc.setContact_photo(BitmapUtils.decodeDefaultAvatar(context,
                    BitmapUtils.getAvatarResId(pc.getContact_phone())));
            photoMap.put(pc.getPhoto_contact_id(), vht.photo);
        }
        // 设置个人名称
        vht.nameText.setText(pc.getContact_name());
        // 设置电话号码
        vht.phoneText.setText(pc.getContact_phone());
        // 设置联系人名称搜索,搜索内容设置绿色
        if (pc.getType() == 1) {
            // Splits the name into the text before the match, the match of keyword length, and the
            // rest, each wrapped in font tags. Example: name abcd, keyword bc, index 1 gives black
            // a, green bc, black d. Index 0 skips the empty leading part. This needs keyword set
            // and index plus its length within the name, which searchContact ensures for type 1.
            String sourceStr = pc.getContact_name();
            // 高亮设置开始坐标
            int _index = pc.getIndex();
            if (_index == 0) {
                vht.nameText.setText(Html.fromHtml("<font color=green>"
                        + sourceStr.substring(_index, _index + keyword.length()) + "</font>"
                        + "<font color=black>"
                        + sourceStr.substring(_index + keyword.length(), sourceStr.length())
                        + "</font>"));
            } else {
                vht.nameText.setText(Html.fromHtml("<font color=black>"
                        + sourceStr.substring(0, _index) + "</font>" + "<font color=green>"
                        + sourceStr.substring(_index, _index + keyword.length()) + "</font>"
                        + "<font color=black>"
                        + sourceStr.substring(_index + keyword.length(), sourceStr.length())
                        + "</font>"));
            }
        } else {
            vht.nameText.setText(pc.getContact_name());
        }
        // 设置电话号码搜索,搜索内容设置绿色
        if (pc.getType() == 2) {
            // Same split for a phone match: phone 5551234, keyword 12, index 3 gives 555, 12, 34.
            String sourceStr = pc.getContact_phone();
            // 高亮设置开始坐标
            int _index = pc.getIndex();
            if (_index == 0) {
                vht.phoneText.setText(Html.fromHtml("<font color=green>"
                        + sourceStr.substring(_index, _index + keyword.length()) + "</font>"
                        + "<font color=black>"
                        + sourceStr.substring(_index + keyword.length(), sourceStr.length())
                        + "</font>"));
            } else {
                vht.phoneText.setText(Html.fromHtml("<font color=black>"
                        + sourceStr.substring(0, _index) + "</font>" + "<font color=green>"
                        + sourceStr.substring(_index, _index + keyword.length()) + "</font>"
                        + "<font color=black>"
                        + sourceStr.substring(_index + keyword.length(), sourceStr.length())
                        + "</font>"));
            }
        } else {
            vht.phoneText.setText(pc.getContact_phone());
        }

        // Bound on every call so a recycled checkbox toggles this row's contact and position.
        vht.checkBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                doCheck(pc.getContact_id(), position);
            }
        });

        // Row 0 is compared with a space, so it shows a header unless its own group is a space.
        String currentStr = OfficeTextUtil.initialLetterGroup(pc.pinyin);
        // 上一个联系人的首字母，如果不存在设为空格
        String previousStr = position - 1 >= 0 ? OfficeTextUtil
                .initialLetterGroup(list.get(position - 1).pinyin) : " ";
        // 判断一级标题是否显示
        if (!previousStr.equals(currentStr)) {
            vht.alphaText.setVisibility(View.VISIBLE);
            vht.alphaText.setText(currentStr);
        } else {
            vht.alphaText.setVisibility(View.GONE);
        }
        // 设置选中状态
        vht.checkBox.setChecked(mChecked.get(position));
        return convertView;
    }

    /**
     * Tests name, then phone, then pinyin capitals; the first hit sets type 1, 2 or 3 and the
     * start index. Type 3 rows get no highlighting in getView. mData must not be the held list,
     * since clear empties it first. mChecked gains a false entry per input contact, matched or
     * not. alphaIndexer and sections keep the values built for the previous list.
     */
    public void searchContact(List<PerContact> mData, String keyword) {
        this.keyword = keyword;
        list.clear();
        mChecked = new ArrayList<Boolean>();
        for (PerContact pc : mData) {
            String contactName = pc.getContact_name();
            String contactPhone = pc.getContact_phone();
            String contactPinyin = queryPinYin(pc.getPinyin());
            if (contactName.contains(this.keyword)) {
                pc.setType(1);
                pc.setIndex(contactName.indexOf(this.keyword));
                list.add(pc);
            } else if (contactPhone.contains(keyword)) {
                pc.setType(2);
                pc.setIndex(contactPhone.indexOf(this.keyword));
                list.add(pc);
            } else if (contactPinyin.contains(keyword.toUpperCase())) {
                pc.setType(3);
                pc.setIndex(contactPinyin.indexOf(this.keyword));
                list.add(pc);
            }
            mChecked.add(false);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Unlike searchContact, swaps the reference and rebuilds the group index and flags; it does
     * not call notifyDataSetChanged.
     */
    public void setList(List<PerContact> list) {
        this.list = list;
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[list.size()];
        mChecked = new ArrayList<Boolean>();
        for (int index = 0; index < list.size(); index++) {
            // 当前汉语拼音首字母
            String currentStr = OfficeTextUtil.initialLetterGroup(list.get(index).pinyin);
            if (!(alphaIndexer.containsKey(currentStr))) {
                alphaIndexer.put(currentStr, index);
                sections[index] = currentStr;
            }
            mChecked.add(false);
        }
    }
}
