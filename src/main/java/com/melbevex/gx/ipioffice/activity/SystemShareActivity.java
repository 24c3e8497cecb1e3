/*
 * Lets the user pick a conversation to receive either a forwarded item (an image path or a
 * FileSendInfo) or content shared in from another app (one Uri or a list of Uris). initData reads
 * that payload from the launching intent and loads the recent-conversation list for
 * MainApplication.contactId, and initViews then binds that list to the screen. Choosing a list row
 * or a search result builds chatIntent for MsgChatActivity with the same payload and opens a
 * confirmation dialog. Confirming starts that chat and finishes this screen. Creating a new chat
 * instead hands the payload to ChooseContactActivity, and this screen finishes when that returns
 * 200.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.ImageLoader;
import com.melbevex.gx.ipioffice.adapter.MsgAdapter;
import com.melbevex.gx.ipioffice.backup.MsgSearchView;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.MsgSearch;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.ListUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.view.NineGridImageView;

import java.util.ArrayList;
import java.util.List;

public class SystemShareActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, MsgSearchView.ItemSelectListener {

    private final String className = SystemShareActivity.class.getName();

    private Context context;
    private ViewGroup mainLayout; // 主布局

    private MainApplication app;

    /**
     * True when the payload is a forward from inside the app, read into sendType plus imgPath or
     * fileInfo; false when it is an external share, read into singleShareUri or shareUris.
     */
    private boolean isTranspond; // 是否为转发
    /**
     * Only read when isTranspond is false; it defaults to true, so an intent without this extra is
     * treated as a single-Uri share.
     */
    private boolean isOneFile;
    private Uri singleShareUri;
    private ArrayList<Uri> shareUris;
    /**
     * Built by onItemClick or onSelect just before the dialog is shown, and only started when the
     * dialog's confirm button is pressed.
     */
    private Intent chatIntent;

    /**
     * The value 2 selects the image-path branch; any other value, including the default 0, selects
     * the fileInfo branch.
     */
    private int sendType;
    private String imgPath;
    private FileSendInfo fileInfo;

    private MsgSearchView searchPopup;

    private MessageDao recentHelper;
    private List<Recent> recents;
    private MsgAdapter adapter;

    private Dialog shareDialog;
    private EditText leaveMsgEdit;
    /**
     * Name and uid of the last chosen conversation; showShareDialog reads both to fill the dialog,
     * so they must be set before it runs.
     */
    private String targetName;
    private int uid;
    private ImageLoader<Long> avatarAdapter;
    /**
     * Numeric ids parsed from the chosen conversation's recipient ids, passed to the nine-grid
     * view in sorted order.
     */
    private List<Long> avatarIds;

    public SystemShareActivity() {
        super();
        context = this;
    }

    private void initViews() {
        mainLayout = findViewById(R.id.main_layout);
        RelativeLayout leftLayout = findViewById(R.id.rl_left);
        leftLayout.setOnClickListener(this);
        ImageView bakImg = findViewById(R.id.img_activity_left);
        bakImg.setImageResource(R.drawable.back_selector);
        bakImg.setOnClickListener(this);
        TextView titleText = findViewById(R.id.tv_activity_title);
        titleText.setText("发送给");
        RelativeLayout rlSearch = findViewById(R.id.rl_search);
        rlSearch.setOnClickListener(this);
        RelativeLayout rlCreateChat = findViewById(R.id.rl_create_new_chat);
        rlCreateChat.setOnClickListener(this);
        // 最近会话列表
        ListView recentView = findViewById(R.id.lv_recent);
        // adapter is created in initData, so onCreate must call initData first or the list gets a
        // null adapter.
        recentView.setAdapter(adapter);
        recentView.setOnItemClickListener(this);
    }

    private void initData() {
        app = (MainApplication) getApplication();
        Intent intent = getIntent();
        // The extra keys read here are the same ones that onClick, onItemClick and onSelect write
        // back out, so a renamed key must change in all of those places.
        isTranspond = intent.getBooleanExtra("isTranspond", false);
        if (isTranspond) {
            sendType = intent.getIntExtra("sendType", 0);
            if (sendType == 2) { // 图片转发
                imgPath = intent.getStringExtra("imgPath");
            } else { // 文件转发
                fileInfo = (FileSendInfo) intent.getSerializableExtra("fileInfo");
            }
        } else {
            isOneFile = intent.getBooleanExtra("isOneFile", true);
            if (isOneFile) { // 分享单个文件
                singleShareUri = intent.getParcelableExtra("shareUri");
            } else { // 分享多个文件
                shareUris = intent.getParcelableArrayListExtra("shareUris");
            }
        }
        recentHelper = new MessageDao(context);
        // This one list backs the adapter and the search popup, and onItemClick indexes into it by
        // row position.
        recents = recentHelper.getRecentList(MainApplication.contactId);
        adapter = new MsgAdapter(context, recents, recentHelper);
    }

    private void showShareDialog() {
        shareDialog = new Dialog(context, R.style.DelDialog);
        shareDialog.setContentView(R.layout.dialog_share);
        leaveMsgEdit = shareDialog.findViewById(R.id.et_send_leave_msg);
        // a text shared into the app goes as the note
        leaveMsgEdit.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        TextView sureText = shareDialog.findViewById(R.id.tv_sure);
        sureText.setOnClickListener(this);
        TextView cancelText = shareDialog.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this);

        ImageView iconImg = shareDialog.findViewById(R.id.iv_icon);
        NineGridImageView nineImages = shareDialog.findViewById(R.id.img_nine);
        TextView nameText = shareDialog.findViewById(R.id.tv_name);
        nameText.setText(targetName);
        MessageDao messageDao = new MessageDao(context);
        // The chosen uid is looked up again here to get the conversation's group flag,
        // conversation id and recipient ids.
        TranObject tranObject = messageDao.getChatById(uid);
        String conversationId = tranObject.getConversationId();
        if (tranObject.getIsNetGroup() == 1) { // 网络群组显示群图标
            iconImg.setVisibility(View.VISIBLE);
            // For network groups the conversation id is parsed as a long to pick the icon, so a
            // non-numeric id throws NumberFormatException.
            iconImg.setImageResource(BitmapUtils.getNetGroupIcon(Long.valueOf(conversationId)));
        } else {
            avatarIds = new ArrayList<>();
            avatarAdapter = new ImageLoader<Long>() {

                @Override
                public void bindImage(Context context, ImageView imageView, Long uid) {
                    // Avatars are only read from the application's memory cache by uid; nothing is
                    // loaded here.
                    imageView.setImageBitmap(app.getBitmapFromMemCache(uid));
                }
            };
            // Recipient ids are sorted, then each id that contains an underscore contributes the
            // segment after its first underscore as a long. For example, "x_42" adds 42 and
            // "x_42_7" also adds 42, while ids with no underscore are skipped.
            String[] arr = ListUtil.sortStrings(tranObject.getRecipientIds());
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].contains("_")) {
                    avatarIds.add(Long.parseLong(arr[i].split("_")[1]));
                }
            }
            nineImages.setVisibility(View.VISIBLE);
            nineImages.setAdapter(avatarAdapter);
            nineImages.setImagesData(avatarIds);
        }
        shareDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_share);
        initData();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_create_new_chat:
                // In safety mode the new-chat path goes to NexusActivity with sign 106 and carries
                // none of the share payload.
                if (AppConfig.safetyEnabled) {
                    // 安全模式下跳转到 NexusActivity
                    Intent nexusIntent = new Intent(this, NexusActivity.class);
                    nexusIntent.putExtra("safety_sign", 106);
                    startActivity(nexusIntent);
                } else {
                    // 选择联系人新建会话
                    Intent intent = new Intent(this, ChooseContactActivity.class);
                    intent.putExtra("choose_type", 2);
                    intent.putExtra(Constants.chooseLimitFlag, false);
                    intent.putExtra("msg_type", 2);
                    intent.putExtra("isMsgChoose", true);
                    if (isTranspond) {
                        intent.putExtra("isTranspond", true);
                        intent.putExtra("sendType", sendType);
                        if (sendType == 2) { // 图片转发
                            intent.putExtra("imgPath", imgPath);
                        } else { // 文件转发
                            intent.putExtra("fileInfo", fileInfo);
                        }
                    } else {
                        intent.putExtra("isOneFile", isOneFile);
                        // Unlike chatIntent, this path forwards the shared text itself, because no
                        // dialog with a note field is shown before leaving.
                        intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
                        if (isOneFile) { // 分享单个文件
                            intent.putExtra("shareUri", singleShareUri);
                        } else { // 分享多个文件
                            intent.putParcelableArrayListExtra("shareUris", shareUris);
                        }
                    }
                    // Request code 1 is the one matched in onActivityResult.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.rl_left:
            case R.id.img_activity_left:
                finish();
                break;
            case R.id.rl_search:
                // A new popup is built on each tap over the current recents; a pick from it comes
                // back through onSelect.
                searchPopup = new MsgSearchView(context, recents);
                searchPopup.setItemListener(this);
                searchPopup.createView(mainLayout);
                break;
            case R.id.tv_sure:
                // Chat screens already on the activity stack are closed before the new chat is
                // started.
                ActivityStackManager.getInstance().finishChatActivity();
                // The note is attached only when it is not blank, so input made only of whitespace
                // adds no leaveMsg extra.
                if (OfficeTextUtil.isNotBlank(leaveMsgEdit.getText().toString())) {
                    chatIntent.putExtra("leaveMsg", leaveMsgEdit.getText().toString());
                }
                startActivity(chatIntent);
                shareDialog.dismiss();
                finish();
                break;
            case R.id.tv_cancel:
                if (null != shareDialog && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                    // Dropping the reference is harmless, because the next selection builds a
                    // fresh dialog.
                    shareDialog = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes recents directly, the same list that was handed to the adapter.
        Recent recent = recents.get(position);
        targetName = recent.getName();
        uid = recent.getUid();
        chatIntent = new Intent(context, MsgChatActivity.class);
        chatIntent.putExtra("uid", recent.getUid());
        chatIntent.putExtra("read", recent.getRead());
        chatIntent.putExtra("isStick", recent.isStick());
        chatIntent.putExtra("isDisturbing", recent.isDisturbing());

        // The payload extras here match those in onSelect and the new-chat path, so a change to
        // one must be made in all three.
        if (isTranspond) {
            chatIntent.putExtra("isTranspond", true);
            chatIntent.putExtra("sendType", sendType);
            if (sendType == 2) { // 图片转发
                chatIntent.putExtra("imgPath", imgPath);
            } else { // 文件转发
                chatIntent.putExtra("fileInfo", fileInfo);
            }
        } else {
            chatIntent.putExtra("isOneFile", isOneFile);
            if (isOneFile) { // 分享单个文件
                chatIntent.putExtra("shareUri", singleShareUri);
            } else { // 分享多个文件
                chatIntent.putParcelableArrayListExtra("shareUris", shareUris);
            }
        }
        showShareDialog();
    }

    @Override
    public void onSelect(MsgSearch search) {
        // Mirrors onItemClick but takes the target from a search result instead of a list row.
        targetName = search.name;
        uid = search.uid;
        chatIntent = new Intent(context, MsgChatActivity.class);
        chatIntent.putExtra("uid", search.uid);
        chatIntent.putExtra("read", search.read);
        chatIntent.putExtra("isStick", search.isStick);
        chatIntent.putExtra("isDisturbing", search.isDisturbing);

        if (isTranspond) {
            chatIntent.putExtra("isTranspond", true);
            chatIntent.putExtra("sendType", sendType);
            if (sendType == 2) { // 图片转发
                chatIntent.putExtra("imgPath", imgPath);
            } else { // 文件转发
                chatIntent.putExtra("fileInfo", fileInfo);
            }
        } else {
            chatIntent.putExtra("isOneFile", isOneFile);
            if (isOneFile) { // 分享单个文件
                chatIntent.putExtra("shareUri", singleShareUri);
            } else { // 分享多个文件
                chatIntent.putParcelableArrayListExtra("shareUris", shareUris);
            }
        }
        showShareDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: // 选择联系人返回
                // Only result code 200 closes this screen; any other result, including a cancel,
                // leaves it open for another choice.
                if (resultCode == 200) {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
