/*
 * Shows the contacts and departments already picked for selection, each with a checkbox, and lets
 * the user toggle them or filter them by a search string. The adapter keeps its own row list and a
 * parallel list of checked flags, all true at first. Toggling a row writes the new state into the
 * shared AppState maps (selectedDepts, selectedGrpContacts, selectedPerContacts). Unchecking a
 * department also unchecks its sub-departments and their people. The adapter then adjusts
 * AppState.selectedCount and broadcasts the total. searchContact filters by name, department name,
 * phone or pinyin capitals and keeps each row's flag across searches, and getView colours the
 * matched text green.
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
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SelectedPerContactAdapter extends BaseAdapter {
    private Context context;
    private List<SelectedContact> list;
    /**
     * Parallel to list: entry i is the checkbox state of row i, so any change to list must rebuild
     * it with the same size and order.
     */
    public List<Boolean> mChecked;
    private long sId;//点击的id（可能是dept或contact或per的id）
    /**
     * Filled only on the default-avatar branch of getView, keyed by photo_contact_id; a later row
     * with the same key replaces the earlier view.
     */
    private Map<Integer, ImageView> photoMap = new HashMap<Integer, ImageView>();
    private String str = "";//搜索关键字
    /**
     * Keyed by object identity rather than equals, so two rows that compare equal still keep
     * separate flags across searches.
     */
    private Map<SelectedContact, Boolean> checkedMap = new IdentityHashMap<SelectedContact, Boolean>();

    public SelectedPerContactAdapter(List<SelectedContact> list,Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        mChecked = new ArrayList<Boolean>();
        for (int i = 0; i < list.size(); i++) {
            mChecked.add(true);
        }
    }

    public class ContactViewHolder {
       TextView contactIdText;
        ImageView photoView;
        ImageView deptIcon;
        TextView alphaText;
        TextView nameText;
        TextView deptNameText;
        TextView callNumText;
        TextView nickText;
        CheckBox checkBox;
    }

    /*取消该部门下所有子部门和人员的选中状态*/
    private void cancelCheck(long dept_id) {
        // Child departments are collected first, then the people in dept_id are unchecked, then
        // each child is unchecked and handled recursively. Parent links in selectedDepts must form a
        // tree; a cycle would recurse without end.
        Map<Long, Object> pDept = new HashMap<Long, Object>();
        // Collects only the direct children of dept_id, keyed by their own selected_dept_id;
        // deeper levels are reached through the recursive call below.
        for (long index : AppState.selectedDepts.keySet()) {
            if (AppState.selectedDepts.get(index).parentId == dept_id) {
                pDept.put(AppState.selectedDepts.get(index).selected_dept_id, AppState.selectedDepts.get(index));
            }
        }

        /*取消该部门下的所有人员的选中状态*/
        for (long index : AppState.selectedGrpContacts.keySet()) {
            // Only people whose dept_id equals this department exactly are unchecked here; people
            // in sub-departments are unchecked when the recursion reaches their department.
            if (AppState.selectedGrpContacts.get(index).dept_id == dept_id) {
                AppState.selectedGrpContacts.get(index).setCheck(false);
            }
        }
        /*取消该部门下的所有子部门的选中状态*/
        if (!pDept.isEmpty()) {
            // pDept's keys are selected_dept_id values, so a department's selected_dept_id must
            // equal its key in selectedDepts for get(index) to find it.
            for (long index : pDept.keySet()) {
                AppState.selectedDepts.get(index).setCheck(false);
                cancelCheck(AppState.selectedDepts.get(index).selected_dept_id);
            }
        }
    }

    /*取出拼音中的大写字母*/
    private String queryPinYin(String str) {
        // Keeps only the ASCII capitals, which turns a pinyin string into its initials when each
        // syllable starts with a capital: "ZhangSan" gives "ZS". A null input throws
        // NullPointerException at toCharArray.
        StringBuffer buffer = new StringBuffer();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < str.length(); i++) {
            if (charArray[i] >= 'A' && charArray[i] <= 'Z') {
                buffer.append(charArray[i]);
            }
        }

        return buffer.toString();

    }

    /**
     * The same id is looked up in all three maps, so an id present in more than one map adjusts
     * the count more than once.
     */
    private void selectCount(long position, int index) {
        //根据选中和取消选中更新已选数量
        if (AppState.selectedPerContacts.containsKey(position)) {
            if (AppState.selectedPerContacts.get(position).isCheck()) {
                AppState.selectedCount++;
            } else {
                AppState.selectedCount--;
            }
        }
        if (AppState.selectedDepts.containsKey(position)) {
            if (AppState.selectedDepts.get(position).isCheck()) {
                // A department counts as selected_size people, so checking it adds that many and
                // unchecking subtracts them. Unlike the group-contact branch, neither this nor the
                // per-contact branch stops the count at zero.
                AppState.selectedCount += AppState.selectedDepts.get(position).selected_size;
            } else {
                AppState.selectedCount -= AppState.selectedDepts.get(position).selected_size;
            }
        }
        if (AppState.selectedGrpContacts.containsKey(position)) {
            // A group contact is counted up when it is checked or its row flag is true. When both
            // are false the count drops by one but not below zero. Since doCheck has already
            // written the flag, checking adds one and unchecking subtracts one.
            if (AppState.selectedGrpContacts.get(position).isCheck() || mChecked.get(index))//选择和取消选择
            {
                AppState.selectedGrpContacts.get(position).setCheck(true);
                AppState.selectedCount++;
            } else {
                if (AppState.selectedCount > 0)
                    AppState.selectedCount--;
            }
        }

        // Each call broadcasts the total, with the "count" extra holding AppState.selectedCount
        // after the adjustment.
        Intent intent = new Intent();
        intent.setAction("com.melbevex.gx.ipioffice.action_count_selected");
        intent.putExtra("count", AppState.selectedCount);
        context.sendBroadcast(intent);

    }

    /**
     * Toggles row index: the mChecked flag flips, matching entries in the three AppState maps
     * follow it, and selectCount updates the total. The maps are checked in the order department,
     * group contact, per contact, so when several match, sId ends on the last. A row matching none
     * leaves sId at its previous value.
     */
    public void doCheck(SelectedContact cContact, int index) {
        if (!mChecked.get(index)) {
            /*设置选中状态*/
            mChecked.set(index, true);
            if (AppState.selectedDepts.containsKey(cContact.selected_dept_id)) {
                AppState.selectedDepts.get(cContact.selected_dept_id).setCheck(true);
                sId = cContact.selected_dept_id;
            }
            if (AppState.selectedGrpContacts.containsKey(cContact.selected_contact_id)) {
                AppState.selectedGrpContacts.get(cContact.selected_contact_id).setCheck(true);
                sId = cContact.selected_contact_id;
            }
            if (AppState.selectedPerContacts.containsKey(cContact.selected_per_id)) {
                AppState.selectedPerContacts.get(cContact.selected_per_id).setCheck(true);
                sId = cContact.selected_per_id;
            }

        } else {
            if (AppState.selectedDepts.containsKey(cContact.selected_dept_id)) {
                AppState.selectedDepts.get(cContact.selected_dept_id).setCheck(false);
                sId = cContact.selected_dept_id;
            }
            if (AppState.selectedGrpContacts.containsKey(cContact.selected_contact_id)) {
                AppState.selectedGrpContacts.get(cContact.selected_contact_id).setCheck(false);
                sId = cContact.selected_contact_id;
            }
            if (AppState.selectedPerContacts.containsKey(cContact.selected_per_id)) {
                AppState.selectedPerContacts.get(cContact.selected_per_id).setCheck(false);
                sId = cContact.selected_per_id;
            }
            // Only unchecking cascades through cancelCheck to every person and sub-department
            // below; checking a department leaves its children as they are.
            if (cContact.selected_dept_id != 0) {
                cancelCheck(cContact.selected_dept_id);
            }
            // The flag is cleared before selectCount runs, which reads it for group contacts; if
            // it were still true, unchecking a group contact would count it up again.
            mChecked.set(index, false);
        }
        selectCount(sId, index);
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
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift when the list is filtered.
        return position;
    }

    @Override
    public View getView(final int index, View view, ViewGroup group) {
        ContactViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ContactViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.choose_grp_contact_item, null);
            viewHolder.contactIdText = (TextView) view.findViewById(R.id.contact_id);
            viewHolder.photoView = (ImageView) view.findViewById(R.id.personPhonePhoto);
            viewHolder.deptIcon=(ImageView) view.findViewById(R.id.img_choose_dept);
            viewHolder.nameText = (TextView) view.findViewById(R.id.personPhoneName);
            viewHolder.deptNameText=(TextView) view.findViewById(R.id.dept_name);
            viewHolder.callNumText = (TextView) view.findViewById(R.id.personCallNum);
            viewHolder.nickText = (TextView) view.findViewById(R.id.personNick);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.chbSelect);
            viewHolder.alphaText=(TextView)view.findViewById(R.id.alpha);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) view.getTag();
        }
        // The row for index in the current list, which may be a filtered search result.
        final SelectedContact cache = list.get(index);
        if(cache.selected_dept_id!=0){//值为0表示选择的是联系人
            viewHolder.contactIdText.setText(String.valueOf(cache.selected_dept_id));
        }else if(cache.selected_contact_id!=0){
            viewHolder.contactIdText.setText(String.valueOf(cache.selected_contact_id));
        }
        //缓存中存在联系人头像
        if (cache.selected_head != null) {
            viewHolder.photoView.setImageBitmap(cache.selected_head);
            viewHolder.deptIcon.setVisibility(View.GONE);
        } else if (cache.photo_contact_id > 0) {
            /*读取联系人头像*/
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cache.selected_per_id);
            // openContactPhotoInputStream gives null when the contact has no photo; decodeStream
            // then returns null and the ImageView is cleared.
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
            // An inSampleSize of 2 keeps every second pixel in each direction, so a 200x200 photo
            // decodes to 100x100, a quarter of the memory.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;//图片的宽高缩小为原来的二分之一
            Bitmap contactPhoto = BitmapFactory.decodeStream(input, null, options);
            // A failure while closing is ignored, because the bitmap has already been decoded.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            viewHolder.photoView.setImageBitmap(contactPhoto);
            viewHolder.deptIcon.setVisibility(View.GONE);
        } else {/*获取本地默认头像*/
            viewHolder.photoView.setImageResource(BitmapUtils.getAvatarResId(cache.selected_phone));
            viewHolder.deptIcon.setVisibility(View.GONE);
            photoMap.put(cache.photo_contact_id, viewHolder.photoView);
        }

        // Runs after the photo branches, so department rows always end with the department icon
        // shown and the photo hidden, whatever those branches set.
        if (cache.selected_dept_id!=0){
            viewHolder.deptIcon.setVisibility(View.VISIBLE);
            viewHolder.photoView.setVisibility(View.GONE);
        } else {
            viewHolder.photoView.setVisibility(View.VISIBLE);
        }

        /*联系人姓名或部门名*/
        String name =cache.selected_contact_name;
       // Falls back to the department name when the contact name is empty, so one name field
       // serves both kinds of row.
       if(OfficeTextUtil.isEmpty(name)){
           name=cache.selected_dept_name;
       }

        // Type 1 marks a name or department-name match whose start is getIndex(). The name splits
        // into the text before the match (black), the match (green) and the rest (black): "Li Wei"
        // searched with "Wei" at index 3 gives "Li ", "Wei" and "". The bounds require index plus
        // the search length to fit inside name.
        if (cache.getType() == 1) {
            int contactIndex = cache.getIndex();
            // At index 0 nothing precedes the match, so only the green part and the trailing black
            // part are built.
            if (contactIndex == 0) {
                if (cache.selected_dept_id!=0){
                    viewHolder.deptNameText.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.deptNameText.setText(Html.fromHtml("<font color=green>"+name.substring(contactIndex, str.length() + contactIndex)+"</font>" +
                                      "<font color=black>" + name.substring(contactIndex + str.length(), name.length())  + "</font>"));
                }else {
                    viewHolder.deptNameText.setVisibility(View.GONE);
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setText(Html.fromHtml("<font color=green>"+name.substring(contactIndex, str.length() + contactIndex)+"</font>" +
                                      "<font color=black>" + name.substring(contactIndex + str.length(), name.length())  + "</font>"));
                }

            } else {
                if (cache.selected_dept_id!=0){
                    viewHolder.deptNameText.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.deptNameText.setText(Html.fromHtml("<font color=black>" + name.substring(0, contactIndex) + "</font>" +
                                      "<font color=green>" + name.substring(contactIndex, str.length() + contactIndex) + "</font>" +
                                      "<font color=black>" + name.substring(contactIndex + str.length(), name.length()) + "</font>"));
                }else {
                    viewHolder.deptNameText.setVisibility(View.GONE);
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setText(Html.fromHtml("<font color=black>" + name.substring(0, contactIndex) + "</font>" +
                                      "<font color=green>" + name.substring(contactIndex, str.length() + contactIndex) + "</font>" +
                                      "<font color=black>" + name.substring(contactIndex + str.length(), name.length()) + "</font>"));
                }

            }
        } else {
            // Any other type, including pinyin matches, shows the name without highlighting.
            if (cache.selected_dept_id!=0){
                viewHolder.deptNameText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setVisibility(View.GONE);
                viewHolder.deptNameText.setText(name);
            }else {
                viewHolder.deptNameText.setVisibility(View.GONE);
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(name);
            }
        }

        String phone = cache.selected_phone;
        // Type 2 marks a phone match and splits the number the same way: "13800001111" searched
        // with "0000" at index 3 gives "138" black, "0000" green and "1111" black.
        if (cache.getType() == 2) {
            int phoneIndex = cache.getIndex();
            if (phoneIndex == 0) {
                viewHolder.callNumText.setText(Html.fromHtml("<font color=green>" + phone.substring(phoneIndex, str.length() + phoneIndex) + "</font>" +
                        "<font color=black>" + phone.substring(phoneIndex + str.length(), phone.length()) + "</font>"));


            } else {

                viewHolder.callNumText.setText(Html.fromHtml("<font color=black>" + phone.substring(0, phoneIndex) + "</font>" +
                        "<font color=green>" + phone.substring(phoneIndex, str.length() + phoneIndex) + "</font>" +
                        "<font color=black>" + phone.substring(phoneIndex + str.length(), phone.length()) + "</font>"));

            }
        } else {
            viewHolder.callNumText.setText(cache.selected_phone);
        }

        viewHolder.nickText.setText(cache.selected_position);
        // A new listener on each bind captures this row's contact and index, so a recycled
        // checkbox acts on the row it now shows.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCheck(cache, index);
            }
        });

        // setChecked does not fire the OnClickListener, so restoring the stored flag here does not
        // call doCheck.
        viewHolder.checkBox.setChecked(mChecked.get(index));
        return view;
    }

    /*搜索*/
    public void searchContact(List<SelectedContact> slist, String str) {
        // Kept for getView, which uses its length to cut out the highlighted part.
        this.str = str;
        int listSize = slist.size();
        // The flags of the rows now shown are saved by object before the list is cleared, so a row
        // that drops out of one search and returns in a later one gets its flag back.
        for (int i = 0; i < list.size(); i++) {
            checkedMap.put(list.get(i), mChecked.get(i));
        }
        // Clears the adapter's own list, which is the copy made in the constructor unless setList
        // has since installed the caller's list.
        list.clear();
        for (int i = 0; i < listSize; i++) {
            SelectedContact contact = slist.get(i);
            String name = contact.selected_contact_name;
           String departName=contact.selected_dept_name;
            String phone = contact.selected_phone;
            String pinyin = queryPinYin(contact.pinyin);
            // Fields are tested in the order name, department name, phone, pinyin initials, and
            // only the first match is recorded. A contact matching by name and by phone is
            // therefore highlighted in the name only. All four strings must be non-null, and an
            // empty search string matches every contact as type 1 at index 0.
            if (name.contains(this.str)) {
                contact.setIndex(name.indexOf(this.str));
                contact.setType(1);
                list.add(contact);

            }else if(departName.contains(this.str)){
                contact.setIndex(departName.indexOf(this.str));
                contact.setType(1);
                list.add(contact);

            } else if (phone.contains(this.str)) {
                contact.setIndex(phone.indexOf(this.str));
                list.add(contact);
                contact.setType(2);

            } else if (pinyin.contains(this.str.toUpperCase())) {
                contact.setIndex(pinyin.indexOf(this.str));
                contact.setType(3);
                list.add(contact);

            }
        }
        // Rebuilt in the new list's order; a contact with no saved flag, one never shown before,
        // defaults to checked.
        mChecked = new ArrayList<Boolean>();
        for (SelectedContact c : list) {
            Boolean checked = checkedMap.get(c);
            mChecked.add(checked == null || checked);
        }
        this.notifyDataSetChanged();
    }


    public void setList(List<SelectedContact> list) {
        // The given list is kept itself, not copied as in the constructor, and every flag is reset
        // to true; this method does not call notifyDataSetChanged.
        this.list = list;
        mChecked = new ArrayList<Boolean>();
        for (int i = 0; i < list.size(); i++) {
            mChecked.add(true);
        }
    }

}
