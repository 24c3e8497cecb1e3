/*
 * Renders an SMS conversation as chat bubbles in a list, and lets the user copy or delete a
 * message by long-pressing it. getView puts messages whose type is 1 in the left bubble and all
 * others in the right bubble. Both sides get the same avatar from the application's bitmap cache.
 * A touch listener stores the last finger position on each text view, and the long-click listener
 * reads it back to place a copy/delete popup next to the finger. The popup, the vibrator and the
 * index of the pressed message are adapter fields shared by every row, so the popup buttons act on
 * the most recently long-pressed message.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.SmsStore;
import com.melbevex.gx.ipioffice.model.AddressAndPerson;
import com.melbevex.gx.ipioffice.model.SMS;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.TimeFormatter;

import java.util.HashMap;
import java.util.List;

/**
 * 短信adapter
 */
public class SMSAdapter extends BaseAdapter {
    private Context mContext;
    private List<SMS> list;
    private LayoutInflater inflater;
    private TimeFormatter mTimeUtil;
    private MainApplication app;
    /**
     * Maps each address, normalized by OfficeTextUtil.stripChinaCodeAndSeparators, to its person;
     * a later entry with the same normalized address overwrites an earlier one.
     */
    private HashMap<String, String> hashMap;

    public SMSAdapter(Context mContext, List<SMS> list, List<AddressAndPerson> aList) {
        this.mContext = mContext;
        // Held by reference, so deleting a message through the popup also removes it from the
        // caller's list.
        this.list = list;
        inflater = LayoutInflater.from(this.mContext);
        mTimeUtil = TimeFormatter.getInstance();
        hashMap = new HashMap<String, String>();
        for (AddressAndPerson addressAndPerson : aList) {
            hashMap.put(OfficeTextUtil.stripChinaCodeAndSeparators(addressAndPerson.address), addressAndPerson.person);
        }
        // The cast needs the application object to be a MainApplication or a subclass; otherwise
        // the constructor throws ClassCastException.
        app = (MainApplication) mContext.getApplicationContext();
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
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // BaseAdapter's default returns 0, so all rows share one view type and any recycled row
        // can be reused for any message.
        return super.getItemViewType(position);
    }

    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class SmsViewHolder {
        private ImageView rightIcon;
        private ImageView leftIcon;
        private LinearLayout rightBubble;
        private LinearLayout leftBubble;
        private TextView dateText;
        private TextView leftText;
        private TextView rightText;
    }

    public Bitmap getPhoneImage(String number) {
      // The image comes from the application's memory cache under MainApplication.contactId, so
      // every row gets the same bitmap, or null, which getView replaces with the default head
      // drawable.
      return app.getBitmapFromMemCache(MainApplication.contactId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmsViewHolder holder;
        SMS sms = list.get(position);
        final Bitmap b = getPhoneImage(list.get(position).address);
        if (convertView == null) {

            holder = new SmsViewHolder();
            convertView = inflater.inflate(R.layout.item_sms, null); //布局
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.chat_icon);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.chat_icon_left);

            holder.leftBubble = (LinearLayout) convertView.findViewById(R.id.ll_sms_left);
            holder.rightBubble = (LinearLayout) convertView.findViewById(R.id.ll_sms_right);

            holder.dateText = (TextView) convertView.findViewById(R.id.tv_sms_item_date);
            holder.leftText = (TextView) convertView.findViewById(R.id.tv_sms_item_left);
            holder.rightText = (TextView) convertView.findViewById(R.id.tv_sms_item_right);

            // One TouchPosition per inflated row, shared by both text views of that row and kept
            // while the row is recycled.
            final TouchPosition touchPosition = new TouchPosition();// 把触点保存到标签中
            View.OnTouchListener otl = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchPosition.touchX = event.getX();
                    touchPosition.touchY = event.getY();
                    // Returning false leaves the event unconsumed, so the view still detects the
                    // long press that ItemLongClickListener handles; this listener only records
                    // where the finger was.
                    return false;
                }
            };

            holder.leftText.setOnTouchListener(otl);
            // Stored under the key R.id.hos_tag, where onLongClick reads it back to position the
            // popup.
            holder.leftText.setTag(R.id.hos_tag, touchPosition);

            holder.rightText.setOnTouchListener(otl);
            holder.rightText.setTag(R.id.hos_tag, touchPosition);

            convertView.setTag(holder);
        } else {
            holder = (SmsViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so every shown field is reset for the current
        // message.
        holder.dateText.setText(mTimeUtil.formatTime(sms.date));

        // Only a type of exactly 1 uses the left bubble; every other value falls into the
        // right-bubble branch.
        if (sms.type == 1) {
            /*另一方（后）*/
            if (b == null) {
                holder.leftIcon.setImageResource(R.drawable.call_log_detail_head);
            } else {
                holder.leftIcon.setImageBitmap(b);
            }
            // Both bubbles are set each time because a recycled row may last have shown a message
            // from the other side.
            holder.leftBubble.setVisibility(View.VISIBLE); //左气泡可见
            holder.rightBubble.setVisibility(View.GONE); //右气泡不可见
            holder.leftText.setText(sms.body); //内容

            // A new listener is attached on each bind so it carries this row's current position,
            // not the one the row had when it was inflated.
            ItemLongClickListener itemLongClickListener=new ItemLongClickListener(position);
            holder.leftText.setOnLongClickListener(itemLongClickListener);
        } else {
            /*自己（前）*/
            if (b == null) {
                holder.rightIcon.setImageResource(R.drawable.call_log_detail_head);
            } else {
                holder.rightIcon.setImageBitmap(b);
            }
            holder.leftBubble.setVisibility(View.GONE); //左气泡不可见
            holder.rightBubble.setVisibility(View.VISIBLE); //右气泡可见
            holder.rightText.setText(sms.body); //内容
            ItemLongClickListener itemLongClickListener=new ItemLongClickListener(position);
            holder.rightText.setOnLongClickListener(itemLongClickListener);
        }

        return convertView;
    }


    /**
     * Created on the first long press and reused afterwards; copyPop, vib and index are shared by
     * all rows.
     */
    private PopupWindow copyPop;
    private Vibrator vib;
    private int index;
    private class ItemLongClickListener implements View.OnLongClickListener {
        private int position;
        public  ItemLongClickListener(int position){
            this.position=position;
        }
        @Override
        public boolean onLongClick(View view) {
            // Written before the popup is shown, so the button handlers below act on this row's
            // position.
            index=position;
            View popWin = inflater.inflate(R.layout.chatting_content_btn, null);
            if(vib == null) {
                vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            }
            vib.vibrate(50);
            // The TouchPosition saved by this row's touch listener, holding the coordinates of the
            // last touch inside this text view.
            TouchPosition tp = (TouchPosition) view.getTag(R.id.hos_tag);
            if (copyPop == null) {
                        /* 创建复制窗口 */
                copyPop = new PopupWindow(mContext);
                copyPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                copyPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                        /*
                         * 设置窗口的背景图，可以实现点击外部时窗口消失
                         */
                copyPop.setBackgroundDrawable(new BitmapDrawable());
                copyPop.setContentView(popWin);//设置列表布局为复制窗口的界面
                copyPop.setFocusable(true);//设置可获得焦点
                copyPop.setOutsideTouchable(true);//设置可使窗口以外部分能够点击
            }

            // showAsDropDown places the popup under the anchor's bottom-left corner; these offsets
            // shift it to the finger. For a 100-pixel-tall view touched at (80, 40), x_offset is
            // 65 and y_offset is -(100 - 40 + 110) = -170, which puts the popup's top 110 pixels
            // above the touch point.
            int x_offset = ((int) tp.touchX) - 15;
            int y_offset = -(view.getHeight() - (int) tp.touchY + 110);
                    /*显示复制窗口
                     * param1: 依据哪一个view显示
                     * param2：x轴的偏移量
                     * param3: y轴的偏移量
                     */
            copyPop.showAsDropDown(view, x_offset, y_offset);
            Button success_copy = (Button) popWin.findViewById(R.id.chating_succ_copy);

            success_copy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the body of the message at the shared index through the android.text
                    // ClipboardManager.
                    cmb.setText(list.get(index).body);
                    copyPop.dismiss();
                }
            });
            Button fail_resend_del = (Button) popWin.findViewById(R.id.chating_fail_resend);
            fail_resend_del.setText(mContext.getResources().getString(R.string.msg_del));
            fail_resend_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The message is deleted from SmsStore by its _id before it leaves the list,
                    // since removing it first would make list.get(index) return a different
                    // message.
                    SmsStore.getInstance().deleteMessage(mContext, list.get(index)._id);
                    list.remove(list.get(index));
                    // Refreshes the list so the rows after the removed message move up by one.
                    notifyDataSetChanged();
                    copyPop.dismiss();
                }
            });
            // Returning false leaves the long click unconsumed, so the view may still run its own
            // long-press handling.
            return false;
        }
    }


    private final class TouchPosition { //保存手指触点坐标，用于确定弹窗的显示位置
        /**
         * Coordinates relative to the touched view, as MotionEvent.getX and getY report them.
         */
        float touchX;
        float touchY;
    }
}
