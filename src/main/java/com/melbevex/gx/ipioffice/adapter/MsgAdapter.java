/*
 * Backs the message list, turning each Recent into a row with its name, relative date, content or
 * draft, unread indicator and avatar. getView picks the avatar with help from MessageDao's chat
 * record: one-to-one chats get a single photo, rows with a negative uid get a fixed icon and other
 * groups get a nine-image grid. Net groups then get a generated icon that replaces any of these.
 * Missing one-to-one photos are queued on PhotoRequest, and HeadCallback later stores the
 * downloaded image on the matching Recent and redraws the list. The list reference is shared with
 * the caller and can be swapped through updateList.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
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
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.sync.PhotoRequest;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.BitmapCache;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.view.NineGridImageView;

import java.util.List;

public class MsgAdapter extends BaseAdapter {

    /**
     * 存放Office的信息集合
     */
    private List<Recent> list;

    /**
     * MsgActivity的上下文context
     */
    private Context mContext;

    /**
     * 容纳数据库的实例对象
     */
    private MessageDao msgDao;

    private MainApplication app;

    private LayoutInflater mInflater;

    /**
     * Downloads contact photos by cid and reports each result to callback.
     */
    private PhotoRequest manager;
    private ProgressTask callback;

    /**
     * Shared by every grid row; it binds each cell's bitmap from the application's memory cache by
     * contact id.
     */
    private ImageLoader<Long> mAdapter;

    public MsgAdapter(Context context, List<Recent> msglist, MessageDao msgDao) {
        mContext = context;
        list = msglist;
        mInflater = LayoutInflater.from(mContext);
        this.msgDao = msgDao;
        app = (MainApplication) context.getApplicationContext();
        manager = new PhotoRequest(app, null);
        callback = new HeadCallback();
        mAdapter = new ImageLoader<Long>() {
            @Override
            public void bindImage(Context context, ImageView imageView, Long item) {
                imageView.setImageBitmap(app.getBitmapFromMemCache(item));
            }
        };
    }

    /**
     * Only queues the download. The image arrives later in HeadCallback.run, not here.
     */
    private void getPhoto(long cid) {
        manager.queuePhotoDownload(cid, callback);
    }

    /**
     * Returns the live list, not a copy, so callers see and can change exactly what the adapter
     * shows.
     */
    public List<Recent> getList() {
        return list;
    }

    /**
     * Handles a finished photo download. It acts only when getStatus() is 1, and then reads the
     * data as image bytes and the extra as the contact id.
     */
    class HeadCallback extends ProgressTask {

        @Override
        public void run() {
            if (getStatus() == 1) {
                byte[] bt = (byte[]) getData();
                long cid = (Long) getExtra();
                // Stops at the first Recent with that cid, so only that row gets the head bitmap.
                // The decoded image is also cached in BitmapCache under the cid as a string.
                for (int i = 0; i < list.size(); i++) {
                    Recent contact = list.get(i);
                    if (contact.getCid() == cid) {
                        contact.setHead(BitmapUtils.bytesToBitmap(bt));
                        BitmapCache.getInstance().put(String.valueOf(contact.getCid()), BitmapFactory.decodeByteArray(bt, 0, bt.length));
                        // The redraw lets getView find a non-null head and use it instead of
                        // deriving a cid again.
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * A missing chat record also counts as a net group, so isSingle returns false for a uid that
     * has no chat.
     */
    private boolean isNetGroup(Recent recent) {
        TranObject chat = msgDao.getChatById(recent.getUid());
        if (chat == null || chat.getIsNetGroup() == 1)
            return true;
        else
            return false;
    }

    /**
     * A row is one-to-one only when its uid is not -1, its chat is not a net group, members is not
     * empty and the chat's conversation id contains an underscore.
     */
    private boolean isSingle(Recent recent) {
        if (recent.getUid() != -1 && !isNetGroup(recent) && !TextUtils.isEmpty(recent.getMembers())) {
            String[] split = recent.getMembers().split(",");

            if (split == null) {
                return false;
            }

            // The chat is known to exist here, because isNetGroup returned false, and that only
            // happens for a non-null record.
            if (msgDao.getChatById(recent.getUid()).getConversationId().contains("_")) {
                return true;
            } else {
                return false;
            }
        }

        return false;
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

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final MsgViewHolder holder;

        // A new row is inflated only when there is no view to reuse. Its nine views are cached in
        // a holder stored as the tag.
        if (view == null) {
            holder = new MsgViewHolder();
            view = mInflater.inflate(R.layout.msg_item, null);
            holder.iconView = (ImageView) view.findViewById(R.id.msg_icon);
            holder.photoGridView = (NineGridImageView) view.findViewById(R.id.img_nine);
            holder.dateView = (TextView) view.findViewById(R.id.msg_date);
            holder.receiverView = (TextView) view.findViewById(R.id.msg_receiver);
            holder.contentView = (TextView) view.findViewById(R.id.msg_content);
            holder.readView = (TextView) view.findViewById(R.id.msg_read);
            holder.newMsgIconView = (ImageView) view.findViewById(R.id.iv_new_msg);
            holder.draftView = (TextView) view.findViewById(R.id.msg_draft);
            holder.draftContentView = (TextView) view.findViewById(R.id.msg_content_draft);
            view.setTag(holder);
        } else {
            holder = (MsgViewHolder) view.getTag();
        }
        final Recent recent = list.get(position);

        /**
         * 如果recent的名字没有没管理过，则到数据库中重置name
         */
        if (OfficeTextUtil.isEmpty(recent.getName())) {
            // Fills an empty name in memory and in the database by uid, so later loads show the
            // same name.
            recent.setName(app.getUserName());
            msgDao.updateRecentNameByUid(recent.getUid(), app.getUserName());
        }

        // Only a non-blank name is trimmed and shown.
        if (OfficeTextUtil.isNotBlank(recent.getName())) {
            holder.receiverView.setText(recent.getName().trim());
        }

        // 设置日期
        String strDate = OfficeTextUtil.formatChineseDateTime12(recent.getDate());

        // Falls back to formatChineseDateTime14 when the 12 variant returns empty. Only a
        // non-blank result is then turned into a short relative date.
        if (OfficeTextUtil.isEmpty(strDate)) {
            strDate = OfficeTextUtil.formatChineseDateTime14(recent.getDate());
        }

        if (OfficeTextUtil.isNotBlank(strDate)) {
            strDate = OfficeTextUtil.formatRelativeDateShort(strDate);
        }

        holder.dateView.setText(strDate);

        // 设置内容
        String content = recent.getContent();

        String textcontent;
        // Emoji codes are replaced first. Only for uid -2 is a leading @ then dropped.
        if (recent.getUid() == -2 && EmojiUtil.replaceEmojiText(mContext, content).startsWith("@")) {
            textcontent = EmojiUtil.replaceEmojiText(mContext, content).substring(1);
        } else {
            textcontent = EmojiUtil.replaceEmojiText(mContext, content);
        }

        // A read value of -1 marks a draft row, and both unread indicators are hidden. Unless uid
        // is -1, the text goes into the draft views next to the draft marker instead of the normal
        // content view.
        if (recent.getRead() == -1) {
            holder.readView.setVisibility(View.GONE);
            holder.newMsgIconView.setVisibility(View.GONE);

            if (recent.getUid() != -1) {
                holder.contentView.setVisibility(View.GONE);
                holder.draftView.setVisibility(View.VISIBLE);
                holder.draftContentView.setVisibility(View.VISIBLE);
                holder.draftContentView.setText(textcontent);
            } else {
                holder.draftView.setVisibility(View.GONE);
                holder.draftContentView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
                holder.contentView.setText(textcontent);
            }

        } else {
            // Uids at or below -6 never show a count; they show the new-message icon only when
            // read is positive.
            if (recent.getUid() <= -6) {
                holder.readView.setVisibility(View.GONE);

                if (recent.getRead() > 0) {
                    holder.newMsgIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.newMsgIconView.setVisibility(View.GONE);
                }

            } else {
                holder.newMsgIconView.setVisibility(View.GONE);
                // Other rows hide the count below 1 and cap it at 99+. For example, read 5 shows 5
                // and read 150 shows 99+.
                if (recent.getRead() < 1) {
                    holder.readView.setVisibility(View.GONE);
                } else {
                    if (recent.getRead() < 100) {
                        holder.readView.setVisibility(View.VISIBLE);
                        holder.readView.setText(recent.getRead() + "");
                    } else {
                        holder.readView.setVisibility(View.VISIBLE);
                        holder.readView.setText("99+");
                    }
                }
            }

            // Each branch sets every view's visibility, because a recycled row may still carry the
            // draft layout from another position.
            holder.draftView.setVisibility(View.GONE);
            holder.draftContentView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(textcontent);
        }

        if (isSingle(recent)) {
            holder.photoGridView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            // With no head stored yet, the other member's cid is taken from the comma-separated
            // members, each written as prefix_id.
            if (recent.getHead() == null) {
                String[] members = recent.getMembers().split(",");
                String mCid = null;
                if (members == null) {
                    if (recent.isSingle()) {
                        mCid = recent.getMembers().split("_", 2)[1];
                        recent.setCid(Long.parseLong(mCid));
                    }
                } else if (members.length == 2) {
                    // 取出不是自己的那个成员
                    for (int i = 0; i < members.length; i++) {
                        // With two members, the entry equal to 3_ plus MainApplication.contactId
                        // is skipped and the text after the first underscore is taken. For
                        // example, members 3_100,3_205 with contactId 100 give mCid 205.
                        if (!members[i].equals("3_" + MainApplication.contactId)) {
                            mCid = members[i].split("_", 2)[1];
                            recent.setCid(Long.parseLong(mCid));
                            break;
                        }
                    }
                } else if (members.length == 1) {
                    // With one member, the part after the underscore is taken, so 3_205 gives 205.
                    // With any other member count mCid stays null, and no cached bitmap is set
                    // below.
                    mCid = members[0].split("_")[1];
                    recent.setCid(Long.parseLong(mCid));
                }

                // A download is queued unless getSyncPhoto reports Constants.typeSingle for mCid.
                // recent.getCid() holds the value just parsed whenever mCid was found.
                if (msgDao.getSyncPhoto(mCid) != Constants.typeSingle) {
                    getPhoto(recent.getCid());
                }
                if (mCid != null) {
                    // Shows whatever the memory cache holds for mCid right now. A queued download
                    // reaches the row later through HeadCallback.
                    holder.iconView.setImageBitmap(app.getBitmapFromMemCache(Long.parseLong(mCid)));
                }

            } else {
                holder.iconView.setImageBitmap(recent.getHead());
            }
        } else {
            // Non-single rows with a negative uid get a fixed icon from AppUtils.getMsgIcon. A
            // result of 0 leaves the image view as it was.
            if (recent.getUid() < 0) {
                holder.photoGridView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                int icon = AppUtils.getMsgIcon(recent.getUid());
                if (icon != 0) {
                    holder.iconView.setImageResource(icon);
                }
            } else {
                // Other group rows show the nine-image grid, filled from getIdList through
                // mAdapter.
                holder.photoGridView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                holder.photoGridView.setAdapter(mAdapter);
                holder.photoGridView.setImagesData(recent.getIdList());
            }
        }

        // This check runs after the avatar choice, so a net group always ends with its generated
        // icon whatever was picked above. Its conversation id must parse as a long.
        TranObject chat = msgDao.getChatById(recent.getUid());
        if (chat != null && chat.getIsNetGroup() == 1) {
            holder.photoGridView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(BitmapUtils.getNetGroupIcon(Long.parseLong(chat.getConversationId())));
        }

        return view;
    }

    private final class MsgViewHolder {

        /**
         * 消息里面人的头像
         */
        ImageView iconView;

        /**
         * 群聊头像
         */
        NineGridImageView photoGridView;

        /**
         * 消息里面显示的日期信息
         */
        TextView dateView;

        /**
         * 消息里面显示未读条数的Text控件
         */
        TextView readView;

        /**
         * 消息里面显示的收件人
         */
        TextView receiverView;

        /**
         * 消息里面显示的内容
         */
        TextView contentView;

        /**
         * 消息里面有新的消息时，显示的小图标控件
         */
        ImageView newMsgIconView;

        /**
         * 草稿标记
         */
        TextView draftView;

        /**
         * 消息草稿内容
         */
        TextView draftContentView;

    }

    /**
     * 更新list
     */
    public void updateList(List<Recent> list) {
        // Replaces the list reference instead of copying it, then redraws. getList returns this
        // new list from then on.
        this.list = list;
        notifyDataSetChanged();
    }
}
