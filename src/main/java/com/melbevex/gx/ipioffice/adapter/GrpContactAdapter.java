/*
 * Shows the organisation's contacts in two modes: a plain directory list, and a search result list
 * built by searchContact that highlights the matched part of the name, pinyin, phone or short
 * number. Phone numbers appear only when the viewer's level viewLev reaches the contact's openLev,
 * or when the row is the user's own record. getView also sets the avatar from the application's
 * memory cache and the online status icon from its status map, and queues a photo download whose
 * PhotoCallback stores the picture and refreshes the list. changeVisibitily keeps one row expanded
 * at a time and records it, so getView can restore that state on recycled rows.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.sync.PhotoRequest;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.BitmapCache;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录搜索匹配 <br/>
 * 号码包含搜索字符时，需要viewLev不小于此contact的openLev <br/>
 */
public class GrpContactAdapter extends BaseAdapter {

    /**
     * Backing list shown by the adapter; searchContact clears and refills this same object, so any
     * holder of the reference sees the filtered contents.
     */
    public List<GrpContact> list;

    private LayoutInflater mInflater;
    private MainApplication app;
    private ProgressTask callback;
    private DepartmentDao dao;
    private Context context;
    /**
     * Position of the row last toggled by changeVisibitily; it starts at -1 so no row matches
     * until one is tapped.
     */
    public int lastPosition;
    private PhotoRequest manager;
    /**
     * Row view last toggled, used to collapse that row when a different position is toggled.
     */
    private View lastView;
    /**
     * Expanded or collapsed state that getView applies to the row at lastPosition.
     */
    private int lastVisibitily;
    public String str; //关键字
    private int viewLev;  //访问权限
    /**
     * True while rows show search results; searchContact sets it and notifyAdapter clears it.
     */
    public boolean isSearch;
    
    /**
     * Keyword of the previous search, compared with the next one to decide whether the current
     * results can be narrowed instead of rebuilt from the source.
     */
    public String oldSearchStr;
    
    public GrpContactAdapter(Context context, List<GrpContact> list,int viewLev) {
        this.context = context;
        lastPosition = -1;
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.viewLev = viewLev;
        app = (MainApplication) this.context.getApplicationContext();
        dao = new DepartmentDao(context);
        manager = new PhotoRequest(app, null);
        // One callback instance goes with every download request, so it handles all incoming
        // photos by matching the contact id.
        callback = new PhotoCallback();
    }

    /**
     * Queues a download; the result arrives in PhotoCallback with the contact id as its extra.
     */
    private void getPhoto(long contact_id) {
    	manager.queuePhotoDownload(contact_id, callback);
    }

    /**
     * Turning the first two dots into "-" keeps the length unchanged, so indexOf finds the third
     * dot at its original index. For example, "A.B.C.D" becomes "A-B-C.D", the index is 5, and
     * "A.B.C" is kept. A name with fewer than three dots is returned whole, and null gives "".
     */
    private CharSequence subDeptName(String deptName) {
        CharSequence dept;
        if (deptName == null) {
            dept = "";
        } else { // 只保留到第三个"."之前的部门名称
            int s = deptName.replaceFirst("\\.", "-").replaceFirst("\\.", "-")
                    .indexOf(".");
            if (s == -1) {
                dept = deptName;
            } else {
                dept = deptName.subSequence(0, s);
            }
        }
        return dept;
    }

    /**
     * Toggles the expand area of a tapped row. It first collapses the previously opened row when
     * that row is at a different position, so at most one row is open. isRoot hides the commit
     * button inside the expand area. The view's tag must hold a ViewHolder set by getView.
     */
    public void changeVisibitily(View view, int position, boolean isRoot) {

        if (lastView != null) {

            // 关闭上一次点开的view
            if (lastPosition != position) {
                ViewHolder lastViewHolder;
                lastViewHolder = (ViewHolder) lastView.getTag();
                switch (lastViewHolder.expandLayout.getVisibility()) {
                case View.VISIBLE:
                    lastViewHolder.expandLayout.setVisibility(View.GONE);
                    lastVisibitily = View.GONE;
                    break;

                case View.GONE:
                    break;

                }
            }
        }

        // Recorded before toggling so getView, through lastPosition and lastVisibitily, keeps this
        // row's state when rows scroll and are rebound.
        lastPosition = position;
        lastView = view;

        ViewHolder curHolder;
        curHolder = (ViewHolder) view.getTag();
        switch (curHolder.expandLayout.getVisibility()) {
        case View.VISIBLE:
            curHolder.expandLayout.setVisibility(View.GONE);
            lastVisibitily = View.GONE;
            break;

        case View.GONE:
            curHolder.expandLayout.setVisibility(View.VISIBLE);
            if (isRoot) {
                curHolder.expandLayout.findViewById(R.id.item_btn_commit)
                        .setVisibility(View.GONE);
            } else {
                curHolder.expandLayout.findViewById(R.id.item_btn_commit)
                        .setVisibility(View.VISIBLE);
            }

            lastVisibitily = View.VISIBLE;
            break;

        }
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
        return position;
    }

    /**
     * isSearch chooses between the search views (name, pinyin, short number, department, position)
     * and the plain views (real name, position, phone, account status). The other set is hidden
     * each time, because a recycled row may come from either mode.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.person_contact_item, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.personPhoneName);// 成员姓名
            holder.pinyinView = (TextView) convertView
                    .findViewById(R.id.namePinyin);// 成员姓名拼音
            holder.phoneView = (TextView) convertView
                    .findViewById(R.id.personCallNum);// 成员电话
            holder.nickView = (TextView) convertView
                    .findViewById(R.id.personNick);// 成员职位
            holder.photoView = (ImageView) convertView
                    .findViewById(R.id.personPhonePhoto);// 成员头像

            holder.contactIdView = (TextView) convertView
                    .findViewById(R.id.contact_id); // 成员隐藏id
            holder.deptIdView = (TextView) convertView.findViewById(R.id.dept_id);// 部门隐藏id
            holder.expandLayout = convertView
                    .findViewById(R.id.item_expand_layout); // 展开布局

            holder.statusView = (ImageView) convertView
                    .findViewById(R.id.detail_status);
            holder.deptNameView = (TextView) convertView
                    .findViewById(R.id.deptName);
            holder.shortNumView = (TextView) convertView
                    .findViewById(R.id.shortNum); // 短号

            holder.realNameView = (TextView) convertView.findViewById(R.id.tv_name);

            holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);

            holder.phoneTextView =(TextView) convertView.findViewById(R.id.tv_phone);

            holder.viewText = (TextView) convertView.findViewById(R.id.view);
            holder.oneViewText = (TextView) convertView.findViewById(R.id.view_one);

            holder.accountStatusView = (TextView)convertView.findViewById(R.id.accountStatus);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GrpContact contact = list.get(position);

        if(isSearch){
            // Plain name and phone are set first; the match cases below overwrite them with
            // highlighted text when the keyword is non-empty.
            holder.nameView.setText(contact.getName());
            holder.phoneView.setText(contact.getPhone());
            // 无权限时隐藏号码
            if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                holder.phoneView.setVisibility(View.VISIBLE);
                holder.oneViewText.setVisibility(View.VISIBLE);
            }else {
                holder.phoneView.setVisibility(View.GONE);
                holder.oneViewText.setVisibility(View.GONE);
                // The short number is cleared so a recycled row does not keep the previous
                // contact's number, since the match cases below leave it untouched when access is
                // denied.
                holder.shortNumView.setText("");
            }

            if (!OfficeTextUtil.isEmpty(str)) {
                // The type was set by searchContact to the kind of match. Every case highlights
                // the visible phone and short number with mode 3. Case 4 also highlights the name,
                // case 6 highlights the pinyin against the initials, and the default leaves the
                // pinyin plain.
                switch (contact.getType()) {
                case 4:
                    // 姓名匹配
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.phoneView.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
                    }
                    holder.nameView.setText(OfficeTextUtil.highlightByMode(contact.getName(), null, str, null, 3));
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.shortNumView.setText(OfficeTextUtil.highlightByMode(contact.getShortnum(), null, str, null, 3));
                    }
                    holder.pinyinView.setText(OfficeTextUtil.highlightMatch(contact.fullNamePy, str));
                    break;

                case 5:
                    // 全拼匹配
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.phoneView.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
                    }
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.shortNumView.setText(OfficeTextUtil.highlightByMode(contact.getShortnum(), null, str, null, 3));
                    }
                    holder.pinyinView.setText(OfficeTextUtil.highlightMatch(contact.fullNamePy, str));
                    break;

                case 0:
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.phoneView.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
                    }
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.shortNumView.setText(OfficeTextUtil.highlightByMode(contact.getShortnum(), null, str, null, 3));
                    }
                    holder.pinyinView.setText(OfficeTextUtil.highlightMatch(contact.fullNamePy, str));
                    break;

                case 1:
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.phoneView.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
                    }
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.shortNumView.setText(OfficeTextUtil.highlightByMode(contact.getShortnum(), null, str, null, 3));
                    }
                    holder.pinyinView.setText(OfficeTextUtil.highlightMatch(contact.fullNamePy, str));
                    break;

                case 2:
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.phoneView.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
                    }
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.shortNumView.setText(OfficeTextUtil.highlightByMode(contact.getShortnum(), null, str, null, 3));
                    }
                    holder.pinyinView.setText(OfficeTextUtil.highlightMatch(contact.fullNamePy, str));
                    break;

                case 3:
                    // 号码匹配
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.phoneView.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
                    }
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.shortNumView.setText(OfficeTextUtil.highlightByMode(contact.getShortnum(), null, str, null, 3));
                    }
                    holder.pinyinView.setText(OfficeTextUtil.highlightMatch(contact.fullNamePy, str));
                    break;

                case 7:
                    // 短号匹配
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.phoneView.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
                    }
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.shortNumView.setText(OfficeTextUtil.highlightByMode(contact.getShortnum(), null, str, null, 3));
                    }
                    holder.pinyinView.setText(OfficeTextUtil.highlightMatch(contact.fullNamePy, str));
                    break;

                case 6:
                    // 首字母匹配
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.phoneView.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
                    }
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.shortNumView.setText(OfficeTextUtil.highlightByMode(contact.getShortnum(), null, str, null, 3));
                    }
                    holder.pinyinView.setText(OfficeTextUtil.highlightInitials(
                            contact.fullNamePy, str, contact.firstNamePy));
                    break;

                default:
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.phoneView.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
                    }
                    if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                        holder.shortNumView.setText(OfficeTextUtil.highlightByMode(contact.getShortnum(), null, str, null, 3));
                    }
                    holder.pinyinView.setText(contact.fullNamePy);
                    break;

                }

                // The full department name is looked up from DepartmentDao on every bind of a
                // search row, then shortened by subDeptName to its first three levels.
                String deptName = dao.getAllName(contact.getDept_id());
                holder.deptNameView.setText(subDeptName(deptName));

            } else {
                // With an empty keyword, the search-only fields are cleared so recycled rows show
                // no stale text.
                holder.pinyinView.setText("");
                holder.deptNameView.setText("");
                holder.shortNumView.setText("");
            }

            holder.nameView.setVisibility(View.VISIBLE);
            holder.shortNumView.setVisibility(View.VISIBLE);
            holder.pinyinView.setVisibility(View.VISIBLE);
            holder.nickView.setVisibility(View.VISIBLE);
            holder.deptNameView.setVisibility(View.VISIBLE);
            holder.nickView.setText(contact.getPosition());
            holder.realNameView.setVisibility(View.GONE);
            holder.positionView.setVisibility(View.GONE);
            holder.phoneTextView.setVisibility(View.GONE);

        }else {

            holder.realNameView.setVisibility(View.VISIBLE);
            holder.positionView.setVisibility(View.VISIBLE);
            holder.realNameView.setText(contact.getName());
            holder.positionView.setText(contact.getPosition());

            if(viewLev >= contact.getOpenLev() || MainApplication.contactId == contact.get_id()){
                holder.phoneTextView.setVisibility(View.VISIBLE);
                holder.viewText.setVisibility(View.VISIBLE);
                holder.phoneTextView.setText(contact.getPhone());
            }else {
                holder.phoneTextView.setVisibility(View.GONE);
                holder.viewText.setVisibility(View.GONE);
            }

            // 未开户的号码显示标记
            if(contact.getOpenAccount() == 3) {
                holder.accountStatusView.setVisibility(View.VISIBLE);
                holder.accountStatusView.setText("未开户");
            }else {
                holder.accountStatusView.setVisibility(View.GONE);
            }


            // Search-mode views are hidden because a recycled row may still show them.
            holder.nameView.setVisibility(View.GONE);
            holder.phoneView.setVisibility(View.GONE);
            holder.pinyinView.setVisibility(View.GONE);
            holder.nickView.setVisibility(View.GONE);
            holder.deptNameView.setVisibility(View.GONE);
            holder.shortNumView.setVisibility(View.GONE);


        }

        // 本条记录的隐藏_id
        holder.contactIdView.setText(String.valueOf(contact.get_id()));
        // 本条记录的隐藏dept_id;
        holder.deptIdView.setText(String.valueOf(contact.getDept_id()));

        // 优先使用内存缓存的联系人图片
        if (app.getBitmapFromMemCache(contact.get_id()) == null) {
        	
            // Without a cached bitmap, a default avatar resource chosen from the phone number is
            // shown.
            holder.photoView.setImageResource(BitmapUtils.getAvatarResId(contact.getPhone()));
        } else {
            // A cached bitmap keyed by the contact id is used when present.
            holder.photoView
                    .setImageBitmap(app.getBitmapFromMemCache(contact.get_id()));
        }
        // 更新在线状态图标
        Map<Long, Integer> statusMap = app.getStatusMap();
        // The free icon is shown when the status map is missing or NetworkUtil reports type -1.
        // Otherwise the contact's status code is mapped through AppUtils.getStatusIcon, and
        // contacts absent from the map also show as free. An OutOfMemoryError while setting the
        // background is caught, leaving the icon as it was.
        try {
            if (statusMap == null||  NetworkUtil.getNetworkType(context) == -1) {
                holder.statusView
                        .setBackgroundResource(R.drawable.status_l_free);
            } else {
                if (statusMap.containsKey(contact.get_id())) {
                    holder.statusView
                            .setBackgroundResource(AppUtils.getStatusIcon(statusMap.get(Long.valueOf((contact.get_id())))));
                } else {
                    holder.statusView
                            .setBackgroundResource(R.drawable.status_l_free);
                }
            }
        } catch (OutOfMemoryError o) {
            // do nothing
        	
        }

        // 如果该联系人照片已同步过，则不重复下载
        if (contact.getSync_photo()!=Constants.typeSingle) {
            // A download is queued on every bind until PhotoCallback marks the contact synced with
            // Constants.typeSingle.
            getPhoto(contact.get_id());
        }

        // Only the remembered row gets lastVisibitily; every other row is forced closed, since a
        // recycled view may have been expanded.
        if (lastPosition == position) {
            holder.expandLayout.setVisibility(lastVisibitily);
        } else {
            holder.expandLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    
    /**
     * Leaves search mode so getView uses the plain views, then redraws; the list contents are not
     * restored here.
     */
    public void notifyAdapter(){
    	isSearch = false;
        this.notifyDataSetChanged();
    } 
    
    /**
     * Only stores the new level; rows reflect it after the next notifyDataSetChanged.
     */
    public  void  notifyViewLev(int viewLev){
    	this.viewLev = viewLev;
    }
    
    /**
     * 
     * @param list  源列表
     * @param str  关键字
     */
    public void searchContact(List<GrpContact> list, String str) {
    	 // Both are set before filtering because getView reads them when the list redraws.
    	 isSearch = true;
    	 this.str = str;

        // The candidates are either the given source list or, when the keyword only extends the
        // previous one, a copy of the current results. For example, "zh" after "z" filters the "z"
        // hits. Any other change, including a shorter keyword, starts again from the source.
        List<GrpContact> lastList = new ArrayList<GrpContact>();

        Log.i("log",oldSearchStr + "*****+" +this.list.size() +"+****"+ this.str);

        if(OfficeTextUtil.isEmpty(oldSearchStr)) {
            oldSearchStr = this.str;
            lastList = list;
        }else if(OfficeTextUtil.isNotBlank(oldSearchStr)
                && OfficeTextUtil.isNotBlank(this.str) && this.str.startsWith(oldSearchStr)) {   // 搜索范围缩小
            oldSearchStr = this.str;
        	// Copied because this.list is cleared below; iterating it directly would lose the
        	// candidates.
        	lastList.addAll(this.list);
        }else {
            oldSearchStr = this.str;
            lastList = list;
        }

        int length = lastList.size();

        Log.i("log", "*********" + length);

        // The list is refilled in place. Each candidate takes the first rule that matches, in the
        // order below, and candidates that match no rule are dropped.
        this.list.clear();
        for (int i = 0; i < length; i++) {
            GrpContact contact_old = lastList.get(i);
            // Exact full pinyin matches are inserted at index 0 so they lead the results; two such
            // matches end up in reverse source order.
            if (contact_old.fullNamePy != null && contact_old.fullNamePy.trim().equalsIgnoreCase(this.str.trim())) {

                // 全拼完全相同
                contact_old.setType(5);
                this.list.add(0,contact_old);
            } else if (contact_old.getName().equals(this.str) || contact_old.getName().contains(this.str)) {

                // 姓名匹配
                contact_old.setType(4);
                this.list.add(contact_old);
            } else if (contact_old.getPhone().contains(this.str) && viewLev >= contact_old.getOpenLev()) { // 电话（带权限）

                contact_old.setType(3);
                this.list.add(contact_old);
            } else if (contact_old.getShortnum() != null
                    && contact_old.getShortnum().contains(this.str) && viewLev >= contact_old.getOpenLev()) { // 短号匹配
                contact_old.setType(7);
                this.list.add(contact_old);
            } else if (contact_old.firstNamePy != null
                    && contact_old.firstNamePy.contains(this.str.toUpperCase())) {
                contact_old.setType(6);
                this.list.add(contact_old);
            } else if (contact_old.fullNamePy != null
                    && contact_old.fullNamePy.toUpperCase().contains(
                    this.str.toUpperCase())) {
                contact_old.setType(5);
                this.list.add(contact_old);
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Makes the remembered row render closed on its next bind.
     */
    public void setLastVisibitily() {
        lastVisibitily = View.GONE;
    }

    /**
     * Views of one row, found once at inflate time; the row carries both the search views and the
     * plain views, and getView shows one set.
     */
    public class ViewHolder {
        public View expandLayout;
        public ImageView photoView;
        public TextView nameView;
        public TextView nickView;
        public TextView phoneView;
        public TextView contactIdView; // 员工id 【隐藏域】
        public TextView deptIdView; // 部门id 【隐藏域】
        public ImageView statusView;
        public TextView deptNameView; // 部门名称
        public TextView pinyinView;
        public TextView shortNumView;

        public TextView realNameView;

        public TextView phoneTextView;

        public TextView positionView;

        public TextView oneViewText;

        public TextView viewText;

        public TextView accountStatusView;
    }

    /**
     * 获取从服务器拉取的联系人照片回调接口
     */
    class PhotoCallback extends ProgressTask {
        /**
         * Acts only when getStatus() is 1; the data is the picture bytes and the extra is the
         * contact id the download was queued with.
         */
        @Override
        public void run() {
            if (this.getStatus() == 1) {
                byte[] pictureData = (byte[]) this.getData();
                long contact_id = (Long)this.getExtra();
                // Linear search of the current list; only the first contact with that id is
                // updated.
                for (int i = 0; i < list.size(); i++) {
                    GrpContact contact = list.get(i);
                    if (contact.get_id() == contact_id) {
                        // Marking the contact synced stops getView from requesting this photo
                        // again.
                        contact.setSync_photo(Constants.typeSingle);
                        contact.setPhotoFlag(1);
                        // 并保存到内存图片缓存中
                        BitmapCache.getInstance().put(
                        		String.valueOf(contact.get_id()),
        						BitmapFactory.decodeByteArray(pictureData, 0,
        								pictureData.length));
                        
                        
                        // The list is redrawn only when PhotoRequest.quickLogin() returns true;
                        // for the user's own photo, an "UPDATE_PHOTO" broadcast is also sent.
                        if (PhotoRequest.quickLogin()){
                            notifyDataSetChanged();
                            if(contact_id == MainApplication.contactId){
                            	Intent intent = new Intent("UPDATE_PHOTO");
                            	GrpContactAdapter.this.context.sendBroadcast(intent);
                            	}
                        	}
                        break;
                    }
                }
                // Set after every successful download, even when the contact is no longer in the
                // list.
                app.setCallLogPhotoUpdate(true);//更新最近通话头像
            }
        }
    }

}
