/*
 * Shows one call-log number with actions to call it, text it, create a contact, add it to an
 * existing contact, and mark or unmark it. onCreate runs initData, which reads the number, its
 * mark text and, when a mark exists, the mark type; it then runs initView, which fills in the
 * header and the mark label. onResume replaces the header with the contact name when the number
 * belongs to a saved contact. Marking is asynchronous: onClick disables the mark row, the mark
 * dialog or the custom-tag dialog calls submitMark, and MarkNumberUtil reports back through
 * handler, which updates the label and the local "my mark" record, broadcasts a refresh and
 * re-enables the row. The five preset options in the dialog share one selection, held in
 * selectedIcon and selectedLabel.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.BlackWhiteNumberDao;
import com.melbevex.gx.ipioffice.dao.CallsLogDao;
import com.melbevex.gx.ipioffice.dialog.EditTextDialog;
import com.melbevex.gx.ipioffice.dialog.MarkDialog;
import com.melbevex.gx.ipioffice.model.BlackWhiteNumber;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.MarkNumberUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SmsThreadUtils;

/**
 * 通话记录详情
 */
public class PhoneCallLogDetail extends Activity implements View.OnClickListener {

    private Context context = this;

    private MainApplication app;

    private TextView phoneNumberView;       //界面组件

    private TextView phoneCallView;         //界面组件

    private TextView markNumberText;        //标记号码文字

    private RelativeLayout callDetailLayout;//拨打电话布局

    private RelativeLayout msgDetailLayout; //短信布局

    private RelativeLayout createContactLayout;//创建联系人布局

    private RelativeLayout addContactLayout;//添加联系人布局

    private RelativeLayout otherPersonLayout;

    private RelativeLayout markNumberLayout;//标记号码布局

    /**
     * Selection indicators for the five preset options; reassigned each time showMarkDialog builds
     * a new dialog.
     */
    private ImageView crankCallSel;             /*标记类型的按钮 */

    private ImageView swindleCallSel;

    private ImageView advertisingSel;

    private ImageView expressCallSel;

    private ImageView houseAgentSel;

    /**
     * Label of the chosen option; its text is what submitMark uploads from the confirm button.
     */
    private TextView selectedLabel;                 //当前选择的标签

    /**
     * Indicator of the chosen option; null means nothing has been picked yet, and confirm submits
     * only when it is non-null and visible.
     */
    private ImageView selectedIcon;                 //当前选择的图标

    /**
     * Taken from the mark dialog, so it stays null until the dialog is first shown; submitMark
     * checks for that.
     */
    private CheckBox blackCheckBox;                 //加入黑名单勾选框

    private String phoneNum = "";                     //通话记录的号码

    /**
     * Read from markRecordStore only when mark text exists; a value of 1 switches the row to
     * cancel mode and adds the "contributed by me" prefix.
     */
    private int markType;                           //标记类型(1：我标记)

    private CallsLogDao markRecordStore;            //通讯记录dao

    private BlackWhiteNumberDao blackWhiteDao;      //黑名单dao

    private MarkDialog markTypeDialog;              //标记对话框

    private EditTextDialog tagInputDialog;          /* 输入号码标签自定义号码 */

    /**
     * Filled by initData; when it is blank, the content line is hidden.
     */
    private String markText = "";                     //号码标记

    private void initView() {
        /* 设置统一标题 */
        ImageView backButton = (ImageView) findViewById(R.id.img_activity_left);
        backButton.setImageResource(R.drawable.back_selector);
        backButton.setOnClickListener(this);                                        //返回按钮，设置点击事件

        RelativeLayout leftAreaButton = (RelativeLayout) findViewById(R.id.rl_left);
        leftAreaButton.setOnClickListener(this);                                    //返回按钮区域，点击事件同返回按钮

        TextView title = (TextView) findViewById(R.id.tv_activity_title);
        title.setText("通话记录");

        phoneNumberView = (TextView) findViewById(R.id.phone_number);
        phoneCallView = (TextView) findViewById(R.id.phone_call);
        phoneNumberView.setText(phoneNum);

        contentText = (TextView) findViewById(R.id.phone_content);
        markNumberText = (TextView) findViewById(R.id.mark_number_txt);
        // A mark of type 1 shows the cancel label and the prefix; any other mark shows the plain
        // text and offers marking again.
        if (OfficeTextUtil.isNotBlank(markText)) {
            contentText.setVisibility(View.VISIBLE);
            if (markType == 1) {
                markNumberText.setText(R.string.cancelMarkNumber);
                contentText.setText("由我贡献的标记  " + markText);
            } else {
                markNumberText.setText(R.string.markNumber);
                contentText.setText(markText);
            }
        } else {
            contentText.setVisibility(View.GONE);
        }

        callDetailLayout = (RelativeLayout) findViewById(R.id.call_detail_layout);
        callDetailLayout.setOnClickListener(this);
        msgDetailLayout = (RelativeLayout) findViewById(R.id.msg_detail_layout);
        msgDetailLayout.setOnClickListener(this);
        createContactLayout = (RelativeLayout) findViewById(R.id.create_newcontact_layout);
        createContactLayout.setOnClickListener(this);
        addContactLayout = (RelativeLayout) findViewById(R.id.add_contact_layout);
        addContactLayout.setOnClickListener(this);
        otherPersonLayout = (RelativeLayout) findViewById(R.id.phone_calllog_detail_other_per);
        markNumberLayout = (RelativeLayout) findViewById(R.id.mark_number_layout);
        markNumberLayout.setOnClickListener(this);
    }

    private void initData() {
        phoneNum = getIntent().getStringExtra("phoneNum");                      //获取传递过来的电话号码
        markText = MarkNumberUtil.getMarkText(phoneNum);                            //根据号码获取标记内容
        blackWhiteDao = new BlackWhiteNumberDao(context);
        markRecordStore = new CallsLogDao(context);
        if (OfficeTextUtil.isNotBlank(markText)) {
            markType = markRecordStore.getMarkType(phoneNum);
        }
    }

    private TextView contentText;                       // 标记内容

    /**
     * The upload runs asynchronously and reports to handler, while the blacklist write below
     * happens at once, whatever the upload's outcome.
     */
    private void submitMark(String content) {
        MarkNumberUtil.uploadMarkAsync(phoneNum, content, handler);

        if (blackCheckBox != null && blackCheckBox.isChecked()) {
            // An existing entry has its black flag set to 1 and is updated in place; otherwise a
            // new entry is inserted with a null id.
            BlackWhiteNumber number = blackWhiteDao.findByPhone(phoneNum);
            if (number != null) {
                number.setIsBlackNumber(1);
                blackWhiteDao.updateNumber(number.getId(), number);
            } else {
                number = new BlackWhiteNumber(null, phoneNum, 1);
                blackWhiteDao.insertNumber(number);
            }
        }
    }

    /**
     * Receives results from MarkNumberUtil: what 1 is a successful cancel, 2 a successful mark,
     * and 3 a failure, where arg1 0 means a cancel failed and any other value means a mark failed.
     * msg.obj carries the mark text to show.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    // After a cancel, returned text that is not blank is still shown; otherwise
                    // the content line is hidden.
                    if (OfficeTextUtil.isNotBlank(content)) {
                        contentText.setText(content);
                    } else {
                        contentText.setVisibility(View.GONE);
                    }
                    // Removing the local record is the counterpart of addMyMark in case 2.
                    markRecordStore.removeMyMark(phoneNum);
                    markNumberText.setText(R.string.markNumber);
                    // Broadcast so that receivers registered for this action can refresh their
                    // mark data.
                    sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_mark_number"));//发送刷新通知
                    Toast.makeText(context, "取消标记成功", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (msg.arg1 == 0) {
                        Toast.makeText(context, "取消标记失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "标记失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    markRecordStore.addMyMark(phoneNum);
                    markNumberText.setText(R.string.cancelMarkNumber);
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText("由我贡献的标记  " + content);
                    sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_mark_number"));//发送刷新通知
                    Toast.makeText(context, "标记成功", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs for every message, including an unknown what, and undoes the
            // setClickable(false) from the row tap, whether the request succeeded or failed.
            markNumberLayout.setClickable(true);
        }
    };

    /* 取消标记 */
    private void cancelMark() {
        MarkNumberUtil.cancelMarkAsync(phoneNum, handler);
    }

    /**
     * 打开标记号码对话框
     */
    private void showMarkDialog() {
        markTypeDialog = new MarkDialog(context);
        // Clearing the selection makes each new dialog start with no option chosen, because these
        // fields still point at the previous dialog's views.
        selectedIcon = null;
        selectedLabel = null;
        markTypeDialog.show();
        // 取消后恢复标记布局可点击
        markTypeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                markNumberLayout.setClickable(true);
            }
        });
        /* 打开对话框后获取确认和取消按钮 */
        TextView confirm = (TextView) markTypeDialog.findViewById(R.id.confrim);
        TextView cancel = (TextView) markTypeDialog.findViewById(R.id.cancle);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        /* 获取五个标记项的textview和imageview */
        TextView crankCallText = (TextView) markTypeDialog.findViewById(R.id.txt_crank_call);
        crankCallSel = (ImageView) markTypeDialog.findViewById(R.id.crank_call_sel);
        // The third argument is the confirm button, so choosing or clearing an option also enables
        // or greys out confirm.
        crankCallText.setOnClickListener(new MarkOptionListener(crankCallSel, crankCallText, confirm));
        TextView swindleCallText = (TextView) markTypeDialog.findViewById(R.id.txt_swindle_call);
        swindleCallSel = (ImageView) markTypeDialog.findViewById(R.id.swindle_call_sel);
        swindleCallText.setOnClickListener(new MarkOptionListener(swindleCallSel, swindleCallText, confirm));
        TextView advertisingText = (TextView) markTypeDialog.findViewById(R.id.txt_advertising_promotion);
        advertisingSel = (ImageView) markTypeDialog.findViewById(R.id.advertising_promotion_sel);
        advertisingText.setOnClickListener(new MarkOptionListener(advertisingSel, advertisingText, confirm));
        TextView expressCallText = (TextView) markTypeDialog.findViewById(R.id.txt_express_call);
        expressCallSel = (ImageView) markTypeDialog.findViewById(R.id.express_call_sel);
        expressCallText.setOnClickListener(new MarkOptionListener(expressCallSel, expressCallText, confirm));
        TextView houseAgentText = (TextView) markTypeDialog.findViewById(R.id.txt_house_agent);
        houseAgentSel = (ImageView) markTypeDialog.findViewById(R.id.house_agent_sel);
        houseAgentText.setOnClickListener(new MarkOptionListener(houseAgentSel, houseAgentText, confirm));
        //自定义标记的事件监听
        TextView customText = (TextView) markTypeDialog.findViewById(R.id.txt_custom);
        customText.setOnClickListener(this);

        /* 获取号码标记的dialog标题 */
        TextView markTitle = (TextView) markTypeDialog.findViewById(R.id.tv_title);
        markTitle.setText("标记" + phoneNum);

        // Reassigned for each dialog, so submitMark reads the box from the dialog that was shown
        // last.
        blackCheckBox = (CheckBox) markTypeDialog.findViewById(R.id.cb_box);
        View blackNum = markTypeDialog.findViewById(R.id.add_black_number_layout);
        blackNum.setOnClickListener(this);                                  //加入黑名单按钮，需要设置点击事件
    }

    /**
     * 打开创建新联系人的页面
     */
    private void openCreateContact() {
        Intent intent = new Intent(context, CreatePersonContactActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        startActivity(intent);
        // The flag is set right after the screen starts, whether or not a contact is actually
        // saved there.
        app.setCallLogUpdate(true);    //标记通话记录需要更新
    }

    /**
     * 打开添加到已有联系人的页面
     */
    private void openAddContact() {
        Intent intent = new Intent(context, PhoneCallLogAddContact.class);
        intent.putExtra("phoneNum", phoneNum);
        startActivity(intent);
        app.setCallLogUpdate(true);   //标记通话记录需要更新
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 返回按钮 */
            case R.id.img_activity_left:
            case R.id.rl_left:
                finish();
                break;
            /* 拨打电话 */
            case R.id.call_detail_layout:
                // ACTION_CALL dials at once instead of opening the dialer, which requires the
                // CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                context.startActivity(intent);
                break;
            /* 短信 */
            case R.id.msg_detail_layout:
                try {
                    Intent intent1 = new Intent(this, SmsActivity.class);
                    // getThreadId may throw IllegalArgumentException, which is caught below with a
                    // hint about the SMS permission; the number is also sent as the person name.
                    intent1.putExtra("thread_id", SmsThreadUtils.getThreadId(context, phoneNum));
                    intent1.putExtra("address", phoneNum);
                    intent1.putExtra("person", phoneNum);
                    startActivity(intent1);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(context, "无法获取短信会话，请检查是否给予短信权限", Toast.LENGTH_SHORT).show();
                }
                break;
            /* 创建联系人 */
            case R.id.create_newcontact_layout:
                openCreateContact();
                break;
            /* 添加到已有联系人 */
            case R.id.add_contact_layout:
                openAddContact();
                break;
            /* 标记号码 */
            case R.id.mark_number_layout:
                // Disabled first so a second tap cannot open another dialog or send another
                // request; the handler, the dialog cancel listeners and a confirm with no choice
                // set it back to clickable.
                markNumberLayout.setClickable(false);
                // The label text picks the mode: "标记" opens the dialog, and any other text, such
                // as the cancel label, sends a cancel request.
                if (markNumberText.getText().equals("标记")) {
                    showMarkDialog();
                } else {
                    cancelMark();
                }
                break;
            /* 黑名单 */
            case R.id.add_black_number_layout:
                // The whole row toggles the check box, so the user can tap anywhere on it.
                if (blackCheckBox.isChecked()) {
                    blackCheckBox.setChecked(false);
                } else {
                    blackCheckBox.setChecked(true);
                }
                break;
            /* 对话框中的确定按钮 */
            case R.id.confrim:
                // When nothing is chosen or the choice was cleared, nothing is uploaded, so the
                // row is re-enabled here instead of by the handler.
                if (null != selectedIcon && selectedIcon.getVisibility() == View.VISIBLE) {
                    submitMark(selectedLabel.getText().toString());
                } else {
                    markNumberLayout.setClickable(true);
                }
                // dismiss() rather than cancel(), so the OnCancelListener does not also run.
                markTypeDialog.dismiss();
                break;
            /* 对话框中的取消按钮 */
            case R.id.cancle:
                markTypeDialog.cancel();
                break;
            /* 对话框中的自定义标签 */
            case R.id.txt_custom:
                // The mark dialog is dismissed, not cancelled, so the row stays disabled until the
                // tag dialog is cancelled or the handler answers.
                markTypeDialog.dismiss();
                tagInputDialog = new EditTextDialog(context, "提示", "确定", "取消");
                tagInputDialog.show();

                /* 关联对话框中的输入框 */
                EditText dialogNumber = (EditText) tagInputDialog.findViewById(R.id.et_dialog_number);
                dialogNumber.setHint("请输入号码标签");

                tagInputDialog.setCancelable(true); //  点击Dialog之外的区域是否可以取消
                tagInputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        markNumberLayout.setClickable(true);
                    }
                });

                tagInputDialog.setListener(new EditTextDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        // The field is read when confirm is pressed, not when the dialog opens.
                        String input = dialogNumber.getText().toString();
                        // Empty input shows a toast and keeps the dialog open; any other text is
                        // uploaded as the mark.
                        if (OfficeTextUtil.isEmpty(input)) {
                            Toast.makeText(context, "请输入标签内容!", Toast.LENGTH_SHORT).show();
                        } else {
                            submitMark(input);
                            tagInputDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // cancel() rather than dismiss(), so the cancel listener above re-enables
                        // the mark row.
                        tagInputDialog.cancel();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_calllog_detail);
        // app must be set here, because openCreateContact, openAddContact and onResume all use it.
        app = (MainApplication) this.getApplication();
        ActivityStackManager.getInstance().pushActivity(this);

        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        ActivityStackManager.getInstance().setContext(this);
        // Looked up on every resume, so a contact created or extended from this screen appears
        // when the user comes back; a contact_id above 0 counts as a match.
        PerContact contact = app.getPerDao().findContactByNumber(phoneNum);
        if (contact.getContact_id() > 0) {
            phoneNumberView.setText(contact.getContact_name());
            phoneCallView.setText(phoneNum);
            otherPersonLayout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Click handler for one preset option. Its three views are the option's indicator, the
     * option's label and the dialog's confirm button, and it updates the activity's shared
     * selection.
     */
    class MarkOptionListener implements View.OnClickListener {

        private ImageView optionIcon;
        private TextView optionLabel;
        private TextView optionText;

        private MarkOptionListener(ImageView optionIcon, TextView optionLabel, TextView optionText) {
            this.optionIcon = optionIcon;
            this.optionLabel = optionLabel;
            this.optionText = optionText;
        }

        @Override
        public void onClick(View v) {
            /* 判断是否已有选中项 */
            if (null == selectedIcon) {
                optionIcon.setVisibility(View.VISIBLE);
                optionText.setTextColor(getResources().getColor(R.color.detail_phone));
                optionText.setClickable(true);
                selectedIcon = optionIcon;
                selectedLabel = optionLabel;
                /* 点击同一个控件的情况*/
            } else if (selectedIcon == optionIcon) {
                if (optionIcon.getVisibility() == View.VISIBLE) {
                    optionIcon.setVisibility(View.GONE);
                    optionText.setTextColor(getResources().getColor(R.color.can_not_press));
                    optionText.setClickable(false);
                } else {
                    optionIcon.setVisibility(View.VISIBLE);
                    optionText.setTextColor(getResources().getColor(R.color.detail_phone));
                    optionText.setClickable(true);
                }
            } else {
                /* 选择不同的控件 */
                if (optionIcon.getVisibility() != View.VISIBLE) {
                    optionIcon.setVisibility(View.VISIBLE);
                    optionText.setTextColor(getResources().getColor(R.color.detail_phone));
                    optionText.setClickable(true);
                    selectedIcon.setVisibility(View.GONE);
                    selectedIcon = optionIcon;
                    selectedLabel = optionLabel;
                } else {
                    optionIcon.setVisibility(View.GONE);
                    optionText.setTextColor(getResources().getColor(R.color.can_not_press));
                    optionText.setClickable(false);
                }
            }
        }
    }
}
