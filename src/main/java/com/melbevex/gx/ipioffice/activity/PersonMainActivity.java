/*
 * Shows the signed-in user's page: name, position, photo, presence status, entries that open other
 * screens, and a share sheet for WeChat, QQ and Weibo. onCreate loads data from MainApplication
 * and GroupContactDao before building views, then registers a name-refresh receiver, inflates the
 * status chooser and registers the WeChat API. The activity handles every click by view id and, as
 * a WebSocketManager listener, redraws status in onResult. Choosing a status either sends a
 * StatusChangeReq over the socket or, from status 0, runs a login chain of ProgressTask callbacks
 * that ends by connecting the socket.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.NetworkSyncTask;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.sync.PhotoRequest;
import com.melbevex.gx.ipioffice.sync.ServerUrlRequest;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.BitmapCache;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.txl.protocol.message.im.Response;
import com.melbevex.txl.protocol.message.im.StatusChangeReq;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the OnClickListener for its own entry views and for the inflated share sheet,
 * dispatching on view id. As a ResultCallback it is added to WebSocketManager in initData and
 * removed in onDestroy.
 */
public class PersonMainActivity extends Activity implements OnClickListener, ResultCallback {

    private MainApplication app;
    private GroupContactDao contactDao;
    private String userName;
    /**
     * Id of the signed-in contact, copied from MainApplication.contactId in initData and re-read
     * when the flush-name broadcast arrives. It keys the photo lookups, the status map entries and
     * the StatusChangeReq.
     */
    private long contactId;
    private TextView nameView;
    private ImageView photoView;
    /**
     * Holds this activity so inner classes and listeners can use it as the Context for intents,
     * toasts and inflation.
     */
    private Context context = this;
    private String userPosition;
    private TextView positionView;
    /**
     * Null until the photo is first tapped; toggleStatusPopup replaces it with a new PopupWindow
     * each time it opens one.
     */
    private PopupWindow statusPopup;
    private ImageView statusIcon;
    private Bitmap photoBitmap;
    /**
     * Inflated once in initStatusPopup and reused as the content of every new statusPopup.
     */
    private View statusDialogView;
    private TextView statusText;
    /**
     * Created during construction on the main thread, so runnables that StatusSyncThread posts
     * through it run on the UI thread.
     */
    private Handler handler = new Handler();
    private IWXAPI wxApi;
    private Tencent tencentApi;
    private ViewGroup mainLayout;
    /**
     * Share sheet, inflated lazily on the first showShareMenu call and then attached to and
     * detached from mainLayout as needed.
     */
    private View shareView;
    private FlushNameReceiver flushReceiver;
    /**
     * Path of logo.png under StorageUtil's base path, written from the logo drawable in initData
     * and handed to QQ as the Qzone image.
     */
    private String logoPath;

    /**
     * The order matters: initData must run before initViews, which reads contactDao, contactId,
     * userName and userPosition, and initStatusPopup must create statusDialogView before the photo
     * can open the popup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_person_main);
        // Pushed here and popped in onDestroy, so ActivityStackManager tracks this screen only
        // while it is alive.
        ActivityStackManager.getInstance().pushActivity(this);
        initData();
        initViews();
        registerStatusReceiver();
        initStatusPopup();
        registerWxApi();
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the stack entry, the receiver from registerStatusReceiver,
        // and the socket listener, so no more onResult calls reach this activity.
        ActivityStackManager.getInstance().popActivity(this);
        unregisterReceiver(flushReceiver);
        WebSocketManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Binds each entry layout to this listener, fills name and position, and picks the photo: the
     * DAO bitmap when there is one, otherwise a default avatar chosen from MainApplication.mobile
     * while loadPhoto runs on a new thread.
     */
    private void initViews() {
        mainLayout = (ViewGroup) findViewById(R.id.rl_main);

        LinearLayout myInfoLayout = (LinearLayout) findViewById(R.id.myinfo_layout);
        myInfoLayout.setOnClickListener(this);

        LinearLayout contactPersonLayout = (LinearLayout) findViewById(R.id.contact_person_layout);
        contactPersonLayout.setOnClickListener(this);

        LinearLayout buyPhoneLayout = (LinearLayout) findViewById(R.id.buy_phone_layout);
        buyPhoneLayout.setOnClickListener(this);

        LinearLayout specialtyLayout = (LinearLayout) findViewById(R.id.specialty_layout);
        specialtyLayout.setOnClickListener(this);

        LinearLayout safetyLayout = (LinearLayout) findViewById(R.id.safety_layout);
        safetyLayout.setOnClickListener(this);

        LinearLayout setLayout = (LinearLayout) findViewById(R.id.set_layout);
        setLayout.setOnClickListener(this);

        LinearLayout manageLayout = (LinearLayout) findViewById(R.id.manage_layout);
        manageLayout.setOnClickListener(this);

        LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
        aboutLayout.setOnClickListener(this);

        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(this);

        positionView = (TextView) findViewById(R.id.tv_position);
        positionView.setText(userPosition);

        nameView = (TextView) findViewById(R.id.tv_person_name);
        nameView.setText(userName);

        photoView = (ImageView) findViewById(R.id.img_person_photo);
        // A null result means no stored photo; the placeholder stays until PhotoLoadCallback or
        // the cache lookup in onResume replaces it.
        photoBitmap = contactDao.getPhotoById(contactId);
        if (photoBitmap == null) {
            photoView.setImageResource(BitmapUtils.getAvatarResId(MainApplication.mobile));
            // The download is started off the UI thread; PhotoLoadCallback later sets photoView
            // itself.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadPhoto(contactId);
                }
            }).start();
        } else {
            photoView.setImageBitmap(photoBitmap);
        }
        photoView.setOnClickListener(this);

        statusIcon = (ImageView) findViewById(R.id.iv_group_contact_state);
        // Copies the current status into the shown status first, so the icon and the text both
        // reflect app.getCurrStatus().
        app.setShowStatus(app.getCurrStatus());
        statusIcon.setImageResource(AppUtils.getStatusIcon(app.getCurrStatus()));

        statusText = (TextView) findViewById(R.id.tv_status);
        statusText.setText(AppUtils.getStatusText(app.getCurrStatus()));
    }

    /**
     * Loads everything initViews needs and makes sure logo.png exists on disk for the Qzone share.
     */
    private void initData() {
        // Registered before any view exists; the 1000 and 999 cases of onResult check statusIcon
        // for null, which is its value until initViews runs.
        WebSocketManager.getInstance().addListener(this);
        app = (MainApplication) getApplication();
        contactDao = new GroupContactDao(this);
        userName = app.getUserName();
        contactId = MainApplication.contactId;
        userPosition = contactDao.getPositionById(contactId);
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        String basePath = StorageUtil.getBasePath(context);
        logoPath = basePath + "logo.png";
        File file = new File(logoPath);
        // The file is written only when missing, so later launches reuse it. Errors while opening
        // or writing are caught and ignored, and the finally block closes the stream whenever it
        // was opened.
        if (!file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // PNG at quality 100; the stream is flushed only when compress reports
                    // success.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG,100, fos)) {
                        fos.flush();
                    }
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points ActivityStackManager at this screen each time it comes to the front.
        ActivityStackManager.getInstance().setContext(this);
        // onResume runs after onCreate and on every return to this screen, so a memory-cache
        // bitmap, when present, replaces whatever initViews put in photoView.
        Bitmap cachedBitmap = app.getBitmapFromMemCache(contactId);
        if (cachedBitmap != null) {
            photoView.setImageBitmap(cachedBitmap);
        }
    }

    /**
     * One handler for every clickable view here and in shareView, chosen by id. Each share-sheet
     * choice except rl_sms removes shareView from mainLayout after acting; rl_sms leaves the sheet
     * attached.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.myinfo_layout:
                intent.setClass(context, MyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.contact_person_layout:
                intent.setClass(context, PersonContactActivity.class);
                startActivity(intent);
                break;
            case R.id.img_person_photo:
                toggleStatusPopup();
                break;
            case R.id.buy_phone_layout:
                // Both web entries open WebWorkStreamActivity with isBuyPhone set to true and
                // differ only in the type extra: 103 here, 104 for the specialty entry.
                intent.putExtra("type", 103);
                intent.putExtra("isBuyPhone", true);
                intent.setClass(context, WebWorkStreamActivity.class);
                startActivity(intent);
                break;
            case R.id.specialty_layout:
                intent.putExtra("type", 104);
                intent.putExtra("isBuyPhone", true);
                intent.setClass(context, WebWorkStreamActivity.class);
                startActivity(intent);
                break;
            case R.id.safety_layout:
                intent.setClass(context, SafetyMainActivity.class);
                startActivity(intent);
                break;
            case R.id.set_layout:
                intent.setClass(context, SetMainActivity.class);
                startActivity(intent);
                break;
            case R.id.about_layout:
                intent.setClass(context, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.manage_layout:    // 账号管理
                intent.setClass(context, AccountManageActivity.class);
                startActivity(intent);
                break;
            case R.id.share_layout: // 分享
                showShareMenu();
                break;
            case R.id.rl_weixin: // 微信好友
                shareToWeixin(false);
                mainLayout.removeView(shareView);
                break;
            case R.id.rl_pyq: // 微信朋友圈
                shareToWeixin(true);
                mainLayout.removeView(shareView);
                break;
            case R.id.rl_qq: // QQ好友
                shareToQq(false);
                mainLayout.removeView(shareView);
                break;
            case R.id.rl_qzone: // QQ空间
                shareToQq(true);
                mainLayout.removeView(shareView);
                break;
            case R.id.rl_weibo: // 分享到微博
                shareToWeibo();
                mainLayout.removeView(shareView);
                break;
            case R.id.rl_copy:
                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                clipboard.setText("http://www.share.example");
                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                mainLayout.removeView(shareView);
                break;
            case R.id.rl_sms:   // 通过短信分享
                // With AppConfig.safetyEnabled set, NexusActivity is started for a result with
                // request code 106 and a safety_sign extra of the same value. Otherwise
                // ChooseContactActivity opens directly with choose_type and msg_type both 3 and
                // the share flag set.
                if (AppConfig.safetyEnabled) {
                    Intent securityIntent = new Intent(this, NexusActivity.class);
                    securityIntent.putExtra("safety_sign", 106);
                    startActivityForResult(securityIntent, 106);
                } else {
                    Intent smsIntent = new Intent(this, ChooseContactActivity.class);
                    smsIntent.putExtra("choose_type", 3);
                    smsIntent.putExtra("msg_type", 3);
                    smsIntent.putExtra(Constants.EXTRA_IS_SHARE, true);
                    startActivity(smsIntent);
                }
                break;
            // A tap on the gray backdrop or on the cancel text closes the share sheet without
            // sharing anything.
            case R.id.view_gray:
            case R.id.tv_cancel:
                mainLayout.removeView(shareView);
                break;
            default:
                break;
        }
    }

    /**
     * Back first closes statusDialogView if it is a child of mainLayout, then shareView, consuming
     * the key in either case. Any other key, or Back with neither view attached, returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // indexOfChild returns -1 for a view that is not a child of the layout, so each test
            // means that view is currently attached.
            if (statusDialogView != null && mainLayout.indexOfChild(statusDialogView) != -1) {
                mainLayout.removeView(statusDialogView);
                return true;
            } else if (shareView != null && mainLayout.indexOfChild(shareView) != -1) {
                mainLayout.removeView(shareView);
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates and wires the share sheet only on the first call, routing each option back to
     * onClick by id, then attaches it to mainLayout on every call.
     */
    private void showShareMenu() {
        if (shareView == null) {
            shareView = LayoutInflater.from(context).inflate(R.layout.view_share, null);
            RelativeLayout weixinLayout = (RelativeLayout) shareView.findViewById(R.id.rl_weixin);
            weixinLayout.setOnClickListener(this);

            RelativeLayout pyqLayout = (RelativeLayout) shareView.findViewById(R.id.rl_pyq);
            pyqLayout.setOnClickListener(this);

            RelativeLayout qqLayout = (RelativeLayout) shareView.findViewById(R.id.rl_qq);
            qqLayout.setOnClickListener(this);

            RelativeLayout qzoneLayout = (RelativeLayout) shareView.findViewById(R.id.rl_qzone);
            qzoneLayout.setOnClickListener(this);

            RelativeLayout weiboLayout = (RelativeLayout) shareView.findViewById(R.id.rl_weibo);
            weiboLayout.setOnClickListener(this);

            RelativeLayout copyLayout = (RelativeLayout) shareView.findViewById(R.id.rl_copy);
            copyLayout.setOnClickListener(this);

            RelativeLayout smsLayout = (RelativeLayout) shareView.findViewById(R.id.rl_sms);
            smsLayout.setOnClickListener(this);

            TextView cancelView = (TextView) shareView.findViewById(R.id.tv_cancel);
            cancelView.setOnClickListener(this);

            View grayView = shareView.findViewById(R.id.view_gray);
            grayView.setOnClickListener(this);
        }

        // A View can have only one parent, so shareView must be detached before this runs again;
        // onClick and onKeyDown remove it after each choice.
        mainLayout.addView(shareView);
    }

    /**
     * Dismisses the popup if it is showing; otherwise builds a new full-screen PopupWindow around
     * statusDialogView and shows it at the bottom centre of the window that holds statusIcon.
     */
    private void toggleStatusPopup() {
        if (statusPopup != null && statusPopup.isShowing()) {
            statusPopup.dismiss();
        } else {
            statusPopup = new PopupWindow(this);
            // A non-null background, together with the outside-touchable and focusable flags set
            // below, lets the popup be dismissed by touches outside it and by Back.
            statusPopup.setBackgroundDrawable(new BitmapDrawable());
            statusPopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            statusPopup.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            statusPopup.setOutsideTouchable(true);
            statusPopup.setFocusable(true);
            statusPopup.setContentView(statusDialogView);
            statusPopup.setAnimationStyle(R.style.status_animation_preview);
            statusPopup.showAtLocation(statusIcon, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            statusPopup.update();
        }
    }

    /**
     * Inflates the status chooser once: a cancel button that only dismisses the popup, and a list
     * built from buildStatusItems whose row positions map to status codes.
     */
    private void initStatusPopup() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        statusDialogView = layoutInflater.inflate(R.layout.status_dialog, null);
        Button cancleButton = (Button) statusDialogView.findViewById(R.id.status_cancle);
        cancleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusPopup != null && statusPopup.isShowing()) {
                    statusPopup.dismiss();
                }
            }
        });

        ListView statusList = (ListView) statusDialogView.findViewById(R.id.status_list);
        SimpleAdapter statusAdapter = new SimpleAdapter(this, buildStatusItems(), R.layout.status_item,
                new String[] { "image", "text" }, new int[] { R.id.iv_status_icon, R.id.tv_status_text });
        statusList.setAdapter(statusAdapter);
        statusList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选择状态后关闭弹窗
                if (statusPopup != null && statusPopup.isShowing()) {
                    statusPopup.dismiss();
                }
                // A network type of -1 is treated as no network; any other value counts as online.
                boolean networkOn = NetworkUtil.getNetworkType(context) != -1;
                // 获得联系人状态
                int status;
                // Row position to status code: row 0 gives 1, row 1 gives 2, and every other row
                // gives 0. For example, tapping the second row yields status 2.
                if (position == 0) {
                    status = 1;
                } else if (position == 1) {
                    status = 2;
                } else {
                    status = 0;
                }
                // Choosing the status that is already in effect does nothing, not even a network
                // check.
                if (status == app.getCurrStatus()) {
                    return;
                }
                if (networkOn) {
                    // 当前状态为离线时，需要登录
                    if (app.getCurrStatus() == 0) {
                        // The chosen status is kept as the temp status in app, and a login runs on
                        // StatusSyncThread; sendStatusChange is not called on this path.
                        app.setTempStatus((short) status);
                        new StatusSyncThread().start();
                    } else {
                        // The current status is not 0 here, so the change goes straight to the
                        // socket.
                        sendStatusChange(status);
                    }
                } else {
                    Toast.makeText(context, "当前网络不可用，更改状态失败", Toast.LENGTH_SHORT).show();
                    // Without a network the status drops to 0, and the icon and text are redrawn
                    // to match.
                    app.setCurrStatus(0);
                    statusIcon.setImageResource(R.drawable.status_l_free);
                    statusText.setText(AppUtils.getStatusText(0));
                }
            }
        });
    }

    /**
     * Sends command 266 with a fresh sequence id, the contact id, the new status and the message
     * session token, serialised to JSON with Gson and sent as socket text. The reply comes back
     * later through onResult.
     */
    private void sendStatusChange(int status) {
        // Set before any reply arrives: the 33034 case of onResult keeps it when the result is 1
        // and resets it to 0 otherwise.
        app.setCurrStatus(status);
        StatusChangeReq statusChangeReq = new StatusChangeReq();
        statusChangeReq.setCmd(266);
        statusChangeReq.setSeq(SequenceGenerator.getInstance().nextId());
        statusChangeReq.setContactId(contactId);
        statusChangeReq.setStatus(app.getCurrStatus());
        statusChangeReq.setToken(app.getMsgSessionId());
        Gson gson = new Gson();
        WebSocketManager.getInstance().sendText(gson.toJson(statusChangeReq));
    }

    /**
     * Runs NetworkSyncTask on a worker thread and posts UI changes through handler, making the
     * photo, which opens the status popup, unclickable while the login is in progress.
     */
    private class StatusSyncThread extends Thread {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    photoView.setClickable(false);
                }
            });
            // The boolean is copied into a final local so the runnable posted below can read it.
            boolean cond = new NetworkSyncTask(app, new LoginCallback()).checkNetworkAndSync(null);
            final boolean flag = cond;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A false result drops the status back to 0; the photo becomes clickable again
                    // either way.
                    if (!flag) {
                        app.setCurrStatus(0);
                    }
                    photoView.setClickable(true);
                }
            });
        }
    }

    /**
     * Pairs onlineStatusIcons[i] with onlineStatusTexts[i] under the keys image and text that the
     * SimpleAdapter maps to the row views. The loop runs over the icon array's length, so the text
     * array must be at least as long, and the row order fixes the status codes chosen in the item
     * click handler.
     */
    private List<Map<String, Object>> buildStatusItems() {
        List<Map<String, Object>> statusItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < Constants.onlineStatusIcons.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", Constants.onlineStatusIcons[i]);
            item.put("text", Constants.onlineStatusTexts[i]);
            statusItems.add(item);
        }
        return statusItems;
    }

    /**
     * Completion step of the login that StatusSyncThread starts through NetworkSyncTask.
     */
    class LoginCallback extends ProgressTask {
        @Override
        public void run() {
            // The chain goes on to checkQuickLogin only when the percent is 100, quick login has
            // not failed and getStatus() is 1. Every other branch except the broadcast drops the
            // status back to 0 and re-enables the photo.
            if (this.getPercent() == 100) {
                // 快捷登录失败时发送广播
                if (app.isQuickLoginFailed()) {
                    // The quick-login-failed action is broadcast to any receiver registered for
                    // it.
                    Intent backupIntent = new Intent();
                    backupIntent.setAction("com.melbevex.gx.ipioffice.action_quick_login_failed");
                    context.sendBroadcast(backupIntent);
                } else {
                    if (this.getStatus() == 1) {
                        checkQuickLogin();
                    } else {
                        app.setCurrStatus(0);
                        photoView.setClickable(true);
                    }
                }
            } else {
                app.setCurrStatus(0);
                photoView.setClickable(true);
            }
        }
    }

    /**
     * Last step after checkQuickLogin: status 1 connects the socket, after which results reach
     * onResult; any other status resets the current status to 0 and shows the status_l_free icon.
     * Both paths make the photo clickable again.
     */
    private class StatusChangeCallback extends ProgressTask {
        @Override
        public void run() {
            if (this.getStatus() == 1) {
                WebSocketManager.getInstance().connect();
                photoView.setClickable(true);
            } else {
                photoView.setClickable(true);
                app.setCurrStatus(0);
                statusIcon.setImageResource(R.drawable.status_l_free);
            }
        }
    }

    /**
     * Requests the server address with argument 1 and StatusChangeCallback as the next step. When
     * requestServerUrl returns false the chain stops here, re-enabling the photo and dropping the
     * status to 0.
     */
    private void checkQuickLogin() {
        ServerUrlRequest serverUrlRequest = new ServerUrlRequest(app, new StatusChangeCallback());
        if (!serverUrlRequest.requestServerUrl(1)) {
            photoView.setClickable(true);
            app.setCurrStatus(0);
        }
    }

    /**
     * Handles socket results by code. For 33034, a non-null Response with result 1 records the
     * current status in the status map and as the shown status, while anything else resets both
     * current and shown status to 0. Code 1000 records the current status; other codes are
     * ignored.
     */
    @Override
    public void onResult(int what, Object obj) {
        switch (what) {
            case 33034:
                Response response = (Response) obj;
                if (response != null && response.getResult() == 1) { // 成功
                    int statusIconResources = AppUtils.getStatusIcon(app.getCurrStatus());
                    // The status map is keyed by contact id, so this updates the signed-in user's
                    // own entry.
                    app.getStatusMap().put(contactId, app.getCurrStatus());
                    app.setShowStatus(app.getCurrStatus());
                    statusIcon.setImageResource(statusIconResources);
                    statusText.setText(AppUtils.getStatusText(app.getCurrStatus()));
                } else {    // 失败
                    int statusIconResources = AppUtils.getStatusIcon(0);
                    app.setCurrStatus(0);
                    app.setShowStatus(0);
                    statusIcon.setImageResource(statusIconResources);
                    statusText.setText(AppUtils.getStatusText(0));
                }
                break;
            case 1000:
                int statusIconResources = AppUtils.getStatusIcon(app.getCurrStatus());
                app.getStatusMap().put(contactId, app.getCurrStatus());
                if (statusIcon != null) {
                    app.setShowStatus(app.getCurrStatus());
                    statusIcon.setImageResource(statusIconResources);
                    statusText.setText(AppUtils.getStatusText(app.getCurrStatus()));
                }
                break;
            // Writes 0 into the status map for this contact, yet the icon and text are drawn from
            // the current status.
            case 999:
                app.getStatusMap().put(contactId, 0);
                if (statusIcon != null) {
                    app.setShowStatus(app.getCurrStatus());
                    statusIcon.setImageResource(AppUtils.getStatusIcon(app.getCurrStatus()));
                    statusText.setText(AppUtils.getStatusText(app.getCurrStatus()));
                }
                break;
        }
    }

    /**
     * Queues a download of the photo for this contact; the parameter shadows the field and gets
     * the same id when called from initViews.
     */
    private void loadPhoto(long contactId) {
        PhotoRequest request = new PhotoRequest(app, null);
        request.queuePhotoDownload(contactId, new PhotoLoadCallback());
    }

    class PhotoLoadCallback extends ProgressTask {
        @Override
        public void run() {
            // Only status 1 counts as success; on any other status the placeholder avatar stays.
            if (this.getStatus() == 1) {
                byte[] bytes = (byte[]) this.getData();
                // The bytes are shown, and a decode of them goes into BitmapCache keyed by the
                // contact id as a string.
                Bitmap bitmap = BitmapUtils.bytesToBitmap(bytes);
                photoView.setImageBitmap(bitmap);
                Bitmap fuButMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                BitmapCache.getInstance().put(String.valueOf(contactId), fuButMap);
            }
        }
    }

    /**
     * Handles the flush-name action: re-reads contactId from MainApplication, copies the name from
     * the DAO into app and nameView, and updates positionView only when the position string has
     * changed.
     */
    class FlushNameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_flush_name")) {
                contactId = MainApplication.contactId;
                String userName = contactDao.getNameById(contactId);
                app.setUserName(userName);
                nameView.setText(userName);

                String position = contactDao.getPositionById(contactId);
                if (!userPosition.equals(position)) {
                    positionView.setText(position);
                    userPosition = position;
                }
            }
        }
    }

    /**
     * Registered through AppUtils.registerPrivateReceiver for the single flush-name action;
     * onDestroy unregisters this same instance.
     */
    private void registerStatusReceiver() {
        flushReceiver = new FlushNameReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melbevex.gx.ipioffice.action_flush_name");
        AppUtils.registerPrivateReceiver(this, flushReceiver, filter);
    }

    /**
     * Creates the WeChat API client and registers the app id with it; shareToWeixin relies on
     * wxApi being set, which onCreate ensures.
     */
    private void registerWxApi() {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Scans installed packages for com.tencent.mm and returns true on the first match; returns
     * false when nothing matches or the package list is null.
     */
    public static boolean isWeixinInstalled(Context context) {
        boolean weixinInstalled = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                if (installedPackages.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
            return weixinInstalled;
        } else {
            return weixinInstalled;
        }
    }

    /**
     * Builds a web-page message with a fixed title, the longer share text from app, and a
     * thumbnail of the logo from BitmapUtils.bitmapToBytes with 30. It goes to the timeline scene
     * when isPyq is true and to the chat scene otherwise. The not-installed toast comes after
     * sendReq and depends on a package scan.
     */
    private void shareToWeixin(boolean isPyq) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.share.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "晨星云－企业办公专家";
        msg.description = app.getShareInfoMore();
        Bitmap thumbnailMap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.thumbData = BitmapUtils.bitmapToBytes(thumbnailMap, 30);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        if (isPyq) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
        boolean wxinstalled = isWeixinInstalled(context);
        if (!wxinstalled) {
            Toast.makeText(context, "未安装微信，请先安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both targets use the default share type, the same title and the same target URL. QQ friends
     * get getShareInfo as the summary with the Qzone item hidden; Qzone gets getShareInfoMore, the
     * local logoPath image, and the auto-open flag.
     */
    private void shareToQq(boolean isQzone) {
        Bundle params = new Bundle();
        params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE,
                com.tencent.connect.share.QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE,
                "晨星云－企业办公专家");
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL,
                "http://www.share.example");
        if (!isQzone) {
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY,
                    app.getShareInfo());
            params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_EXT_INT,
                    com.tencent.connect.share.QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
        } else {
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL,
                    logoPath);
            params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY,
                    app.getShareInfoMore());
            params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_EXT_INT,
                    com.tencent.connect.share.QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
        tencentApi.shareToQQ(this, params, new ShareListener());
    }

    /**
     * Receives the QQ share outcome; all three callbacks are empty, so completion, error and
     * cancel show nothing to the user.
     */
    private class ShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Same logo conversion as in shareToWeixin, used here for the Weibo thumbnail.
     */
    private byte[] thumbnailBytes() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        return BitmapUtils.bitmapToBytes(bitmap, 30);
    }

    /**
     * Uses the Weibo API object held statically by MainActivity, registering the app only when
     * checkEnvironment(true) passes. It then sends a web-page message with the same title, text
     * and URL as the other shares, using the current time in milliseconds as the transaction id.
     */
    private void shareToWeibo() {
        if (MainActivity.weiboApi.checkEnvironment(true)) {
            MainActivity.weiboApi.registerApp();
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.description = app.getShareInfoMore();
        mediaObject.title = "晨星云－企业办公专家";
        mediaObject.actionUrl = "http://www.share.example";
        mediaObject.thumbData = thumbnailBytes();
        mediaObject.identify = "webpage";
        weiboMessage.mediaObject = mediaObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        MainActivity.weiboApi.sendRequest(request);
    }
}
