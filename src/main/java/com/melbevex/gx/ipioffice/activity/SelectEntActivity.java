/*
 * Lists the enterprises held by MainApplication and acts on the one tapped. With "isFromPwd" set,
 * it only returns that enterprise's id as result 200. Otherwise it logs in on LoginThread behind a
 * dialog that cannot be cancelled. On success, LoginCallback stores the returned token and account
 * data in the "config" preferences and the account table. It then either opens MainActivity or
 * starts a full sync chain. That chain runs in a fixed order: enterprise contacts, then
 * departments, then personal groups. Each step clears its "NEED_..._FULL_SYNC_KEY" flag in the
 * "dataversin" preferences and calls the next; a failure shows a toast and closes the sync dialog.
 * Shared file URIs received through the intent are forwarded to MainActivity.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.AccountDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.model.EntLoginInfo;
import com.melbevex.gx.ipioffice.net.NetworkSyncTask;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.sync.ContactDeptSync;
import com.melbevex.gx.ipioffice.sync.GroupSyncRequest;
import com.melbevex.gx.ipioffice.sync.LoginRequest;
import com.melbevex.gx.ipioffice.sync.ServerUrlRequest;
import com.melbevex.gx.ipioffice.sync.TokenRequest;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AesUtil;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.login.LoginRsp;
import com.melbevex.txl.protocol.message.tool.EntInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectEntActivity extends Activity implements View.OnClickListener {

    /**
     * Used as the tag for Logger messages.
     */
    private final String className = SelectEntActivity.class.getName();

    private Context context = this;

    /**
     * The list held by MainApplication's getTempEntInfo. The same reference is given to the
     * adapter.
     */
    private List<EntInfo> entList;

    private EntListAdapter entListAdapter;

    private WebSocketManager wsManager;

    private String password, phone;

    /**
     * 0 means the typed password is stored after login, and 1 means the password returned in the
     * login response is stored.
     */
    private int loginType;

    private AccountDao accountDao;

    /**
     * Set when a row is tapped. LoginThread and LoginCallback read it afterwards.
     */
    private EntInfo selEntInfo;

    // 是否为新用户
    private boolean newUser;

    private DataLoadingDialog loginDialog;

    /**
     * Main-thread Handler. It carries the login-dialog timeout and posts the sync-timeout toast
     * from the Timer thread.
     */
    private Handler handler = new Handler();

    private SharedPreferences sp;

    /**
     * null means no sync dialog is up. startSync only creates one when this is null, and every
     * failure path dismisses it and sets it back to null.
     */
    private DataLoadingDialog syncDialog;

    /**
     * Holds the three full-sync flags. Every read uses true as the default, so a missing flag
     * counts as "sync needed".
     */
    private SharedPreferences syncSp;

    private MainApplication app;

    /**
     * Only one of shareStream and shareUris is read from the intent, chosen by isOneFile. Both
     * stay null in "isFromPwd" mode.
     */
    private Uri shareStream;

    private ArrayList<Uri> shareUris;
    private boolean isOneFile;
    /**
     * Selection-only mode: no login, the back button is hidden and the back key is swallowed.
     */
    private boolean fromPwd;
    /**
     * volatile because LoginThread writes it and LoginCallback polls it on a thread other than its
     * writer's.
     */
    private volatile boolean loginDone = false;

    /**
     * One-minute sync timeout. onDestroy cancels it.
     */
    private Timer syncTimer;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化连接管理器
     */
    private void initConnection() {
        wsManager = WebSocketManager.getInstance();
        wsManager.setApp(app);
    }

    /**
     * 获取传入信息
     */
    private void readIntent() {
        // accountDao is created here, before any row can be tapped, because LoginThread and
        // LoginCallback both use it.
        accountDao = new AccountDao(context);
        Intent intent = getIntent();
        fromPwd = intent.getBooleanExtra("isFromPwd", false);
        if (!fromPwd) {
            // isOneFile defaults to true, so without the extra one "shareUri" is expected.
            isOneFile = intent.getBooleanExtra("isOneFile", true);
            if (isOneFile) {
                shareStream = intent
                        .getParcelableExtra("shareUri");
            } else {
                shareUris = intent
                        .getParcelableArrayListExtra("shareUris");
            }
        }

        sp = getSharedPreferences("config", MODE_PRIVATE);
        syncSp = getSharedPreferences("dataversin", MODE_PRIVATE);
        // The adapter is built from this list, so both see the same entries.
        entList = app.getTempEntInfo();
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        loginType = intent.getIntExtra("loginType", 0);
        entListAdapter = new EntListAdapter(entList);
    }

    /**
     * 设置navigationbar和listview，并添加监听器
     */
    private void setupEntList() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        // Hidden together with the back-key override in onKeyDown, so in this mode the user has to
        // pick an enterprise.
        if (fromPwd) {
            ivBack.setVisibility(View.GONE);
        }
        ListView listView = (ListView) findViewById(R.id.lv_ent);
        listView.setAdapter(entListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selEntInfo = entList.get(position);
                if (fromPwd) {
                    Intent intent = new Intent();
                    intent.putExtra("entId", selEntInfo.getEntId());
                    // The caller receives result code 200 with the enterprise id under "entId".
                    setResult(200, intent);
                    finish();
                } else {
                    showLoginDialog();
                }
            }
        });
    }

    /**
     * 显示等待对话框
     */
    private void showLoginDialog() {
        // The dialog cannot be cancelled. It is closed by LoginCallback, or after 60 seconds by
        // the delayed runnable, and then LoginThread is started.
        loginDialog = new DataLoadingDialog(this, "登录中...", false);
        loginDialog.setCancelable(false);
        loginDialog.show();

        // 显示1分钟后，无响应关闭对话框
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoginDialog();
            }
        }, 60000);

        // 开启登录线程
        new LoginThread().start();
    }

    /**
     * 取消等待框
     */
    private void dismissLoginDialog() {
        // The null and isShowing checks make repeated calls harmless: the timeout and the callback
        // may both try to close the dialog.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    /**
     * 同步部门
     */
    private void syncDepts() {
        // Second step of the sync chain. On success it clears the department flag and moves on to
        // syncPerGroup. On failure it shows a toast and closes the sync dialog.
        ProgressTask deptCallback = new ProgressTask() {
            @Override
            public void run() {
                if (isEnabled()) {
                    SharedPreferences.Editor editor = syncSp.edit();
                    editor.putBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY", false);
                    editor.commit();
                    syncPerGroup();
                } else {
                    Toast.makeText(SelectEntActivity.this, "全量同步失败",
                            Toast.LENGTH_SHORT).show();
                    if (syncDialog != null) {
                        syncDialog.dismiss();
                        syncDialog = null;
                    }
                }
            }
        };
        // A false return means the request did not go out. It is handled like a failed callback.
        boolean status = new ContactDeptSync(app, deptCallback)
                .quickLogin();
        if (!status) {
            Toast.makeText(SelectEntActivity.this, "全量同步失败", Toast.LENGTH_SHORT)
                    .show();
            if (syncDialog != null) {
                syncDialog.dismiss();
                syncDialog = null;
            }
        }
    }

    /**
     * Last step of the chain. Its callback closes the sync dialog in every case. On success it
     * starts syncGroups, clears the group flag and the app's clear-data flag, and opens
     * MainActivity in the same way goToMain does.
     */
    private void syncPerGroup() {
        boolean status = new GroupSyncRequest(app,
                new ProgressTask() {
                    @Override
                    public void run() {

                        if (syncDialog != null) {
                            syncDialog.dismiss();
                            syncDialog = null;
                        }
                        if (isEnabled()) {
                            syncGroups();
                            SharedPreferences.Editor editor = syncSp.edit();
                            editor.putBoolean("NEED_PER_GROUP_FULL_SYNC_KEY", false);
                            editor.commit();
                            app.setClearDataFlag(false);
                            Intent intent = new Intent(SelectEntActivity.this,
                                    MainActivity.class);
                            // Shared files are forwarded with the same rules as in goToMain.
                            if (shareStream != null || shareUris != null) {
                                intent.putExtra("isOneFile", isOneFile);
                                intent.setType("*/*");
                                if (isOneFile) {
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, shareStream);
                                } else {
                                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    intent.putParcelableArrayListExtra(
                                            Intent.EXTRA_STREAM, shareUris);
                                }
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(SelectEntActivity.this, "全量同步失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).quickLogin();
        if (!status) {
            Toast.makeText(SelectEntActivity.this, "全量同步失败", Toast.LENGTH_SHORT)
                    .show();
            if (syncDialog != null) {
                syncDialog.dismiss();
                syncDialog = null;
            }
        }
    }

    /**
     * 同步数据
     */
    private void startSync() {
        // The dialog and its 60-second Timer are only created when no sync dialog exists. If the
        // timer fires while the dialog is still showing, it closes it and posts a "sync timeout"
        // toast through the handler.
        if (syncDialog == null) {
            syncDialog = new DataLoadingDialog(this, "数据同步中...", false);
            syncDialog.setCancelable(false);
            syncDialog.show();
            // The previous timer is cancelled so that only one timeout is ever pending.
            if (syncTimer != null) {
                syncTimer.cancel();
            }
            syncTimer = new Timer();
            syncTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (syncDialog != null && syncDialog.isShowing()) {
                        syncDialog.dismiss();
                        syncDialog = null;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(context, "同步超时", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }, 60000);
        }
        NetworkSyncTask networkTask = new NetworkSyncTask(app, new ProgressTask() {
            @Override
            public void run() {
                // Status 1 means the network check succeeded. The chain then starts at the first
                // step whose flag is still true. Example: contacts done but departments pending
                // calls syncDepts, which then continues to syncPerGroup.
                if (getStatus() == 1) {
                    if (syncSp.getBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY", true)) {
                        syncEntContacts();
                    } else if (syncSp.getBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY", true)) {
                        syncDepts();
                    } else if (syncSp.getBoolean("NEED_PER_GROUP_FULL_SYNC_KEY", true)) {
                        syncPerGroup();
                    }
                } else {
                    if (syncDialog != null) {
                        syncDialog.dismiss();
                        syncDialog = null;
                    }
                    DialogUtils.showToast(SelectEntActivity.this,
                            getString(R.string.unConnectToServer));
                }
            }
        });
        // A false return means the check did not run. It gets the same dismissal and "cannot
        // connect to server" toast as a failed callback.
        boolean status = networkTask.checkNetworkAndSync(this);
        // 失败时提示无法连接服务器
        if (!status) {
            if (syncDialog != null) {
                syncDialog.dismiss();
                syncDialog = null;
            }
            DialogUtils.showToast(this,
                    getString(R.string.unConnectToServer));
        }
    }

    /**
     * 同步群组
     */
    private void syncGroups() {
        // GroupSyncCallback calls fetchOnlineStatus when this request succeeds.
        new ServerUrlRequest(app, new GroupSyncCallback())
                .requestServerUrl(2);
    }

    /**
     * 更新联系人在线状态
     */
    private void fetchOnlineStatus() {
        // TempStatusCallback sets the app's temp status to 1 when this request succeeds.
        new TokenRequest(app, new TempStatusCallback())
                .quickLogin();
    }

    /**
     * 企业联系人同步
     */
    public void syncEntContacts() {
        // First step of the sync chain. On success it clears the contact flag and calls syncDepts.
        ProgressTask entCallback = new ProgressTask() {
            @Override
            public void run() {
                if (isEnabled()) {
                    SharedPreferences.Editor editor = syncSp.edit();
                    editor.putBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY", false);
                    editor.commit();
                    syncDepts();
                } else {
                    Toast.makeText(SelectEntActivity.this, "全量同步失败",
                            Toast.LENGTH_SHORT).show();
                    if (syncDialog != null) {
                        syncDialog.dismiss();
                        syncDialog = null;
                    }
                }
            }
        };

        boolean status = new ContactDeptSync(app, entCallback)
                .syncContactFull();
        if (!status) {
            Toast.makeText(SelectEntActivity.this, "全量同步失败", Toast.LENGTH_SHORT)
                    .show();
            if (syncDialog != null) {
                syncDialog.dismiss();
                syncDialog = null;
            }
        }
    }

    public void goToMain() {
        Intent intent = new Intent(SelectEntActivity.this, MainActivity.class);
        if (shareStream != null || shareUris != null) {
            intent.putExtra("isOneFile", isOneFile);
            intent.setType("*/*");
            if (isOneFile) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, shareStream);
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_ent);
        ActivityStackManager.getInstance().pushActivity(this);
        // app must be set before initConnection and readIntent, since both use it.
        app = (MainApplication) getApplication();
        initConnection();
        readIntent();
        setupEntList();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps it from firing after the activity is gone.
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In "isFromPwd" mode the back key is consumed, so the screen can only be left by picking
        // an enterprise.
        if (keyCode == KeyEvent.KEYCODE_BACK && fromPwd) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Registers this activity as the current context on each resume.
        ActivityStackManager.getInstance().setContext(this);
        super.onResume();
    }

    /**
     * Shows one row per enterprise with its name. The item id is simply the position.
     */
    private class EntListAdapter extends BaseAdapter {
        private List<EntInfo> entList;

        public EntListAdapter(List<EntInfo> entList) {
            this.entList = entList;
        }

        @Override
        public int getCount() {
            return entList.size();
        }

        @Override
        public Object getItem(int position) {
            return entList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: the holder made at inflation is stored as the view's tag and
            // fetched again on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_ent_list, parent, false);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_ent_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EntInfo entInfo = entList.get(position);
            holder.nameView.setText(entInfo.getEntName());
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
        }
    }

    /**
     * 登录回调函数内容
     */
    class LoginCallback extends ProgressTask {
        @Override
        public void run() {
            // Progress updates below 100 are ignored. Only the final callback acts.
            if (getPercent() != 100) {
                return;
            }
            dismissLoginDialog();
            if (getStatus() == 1) {
                setResult(200);
                SharedPreferences.Editor editor = sp.edit();
                // On success getData is a LoginRsp. On failure its string form must be a numeric
                // error code.
                LoginRsp loginRsp = (LoginRsp) getData();
                app.setToken(loginRsp.getToken());
                MainApplication.contactId = loginRsp.getContactId();
                editor.putLong("contactId", loginRsp.getContactId());
                // The phone number and stored password are encrypted with AesUtil before they go
                // into the preferences.
                String id_mobile = AesUtil.encrypt("KEY_PLACEHOLDER", phone);
                editor.putString("mobile", id_mobile);
                // With loginType 0 the typed password is stored, and with 1 the password from the
                // response. Any other value leaves "password" unchanged.
                if (loginType == 0) {
                    String psw = AesUtil.encrypt("KEY_PLACEHOLDER", password);
                    editor.putString("password", psw);
                } else if (loginType == 1) {
                    String psw = AesUtil.encrypt("KEY_PLACEHOLDER", loginRsp.getPassword());
                    editor.putString("password", psw);
                }
                editor.putLong("enterpriseID", loginRsp.getEntId());
                editor.putLong("userId", loginRsp.getUserId());
                editor.putLong("deptId", loginRsp.getDeptId());
                editor.putString("entName", selEntInfo.getEntName());
                editor.putBoolean("savePwd", true);
                editor.putBoolean("autoSync", true);
                editor.putBoolean("firstUsed", false);
                editor.putInt("msgSoundPlayMode", 3);
                editor.putBoolean("positiveExit", false);
                editor.putBoolean("moreEnt", true);
                editor.commit();
                app.setEntId(loginRsp.getEntId());
                EntLoginInfo e = new EntLoginInfo();
                e.setEntId(loginRsp.getEntId());
                e.setContactId(loginRsp.getContactId());
                e.setPassWord(password);
                e.setLoginStatus(1);
                e.setPhone(phone);
                e.setUserId(loginRsp.getUserId());
                e.setUserName(selEntInfo.getUserName());
                e.setEntName(selEntInfo.getEntName());
                // 保存登录的用户信息
                if (newUser) {
                    accountDao.insertLoginInfo(e);
                } else {
                    accountDao.updateLoginInfo(e);
                }
                // 等待登录线程结束
                while (!loginDone) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        Logger.error(className, "InterruptedException:" + e1);
                    }
                }
                app.setManualOffline(false);
                // Group sync starts here whether or not a full sync follows.
                syncGroups();
                // All three flags must be stored as false to skip straight to MainActivity. A
                // missing flag reads as true and leads to startSync.
                if (!syncSp.getBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY", true) &&
                        !syncSp.getBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY", true) &&
                        !syncSp.getBoolean("NEED_PER_GROUP_FULL_SYNC_KEY", true)) {
                    goToMain();
                } else {
                    startSync();
                }

            } else {
                // Error codes 101 and 102 share one message, and unknown codes get the generic
                // "login failed". The screen closes after the toast.
                loginDone = false;
                Integer cause = Integer.parseInt(getData().toString());
                String tip;
                if (cause == 101) {
                    tip = "用户名或密码错误";
                } else if (cause == 102) {
                    tip = "用户名或密码错误";
                } else if (cause == 103) {
                    tip = "用户已被禁止登录";
                } else if (cause == 104) {
                    tip = "动态密码已过期";
                } else if (cause == 185) {
                    tip = "验证码错误";
                } else {
                    tip = "登录失败";
                }
                DialogUtils.showToast(SelectEntActivity.this, tip);
                finish();
            }
        }
    }

    public class LoginThread extends Thread {
        @Override
        public void run() {
            // The password is sent as the upper-case MD5 hex of the typed value. The last argument
            // is true for accounts already stored for this enterprise and phone.
            newUser = !accountDao.existsByEntIdAndPhone(selEntInfo.getEntId(),
                    phone);
            new LoginRequest(app, new LoginCallback())
                    .requestLogin(phone, OfficeTextUtil.md5Hex(password).toUpperCase(),
                            loginType, selEntInfo.getEntId(), !newUser);
            // Set after requestLogin returns, which releases the wait loop in LoginCallback.
            loginDone = true;
        }
    }

    /**
     * 同步群组的回调
     */
    private class GroupSyncCallback extends ProgressTask {
        @Override
        public void run() {
            // Only a successful group sync goes on to refresh online status.
            if (getStatus() == 1) {
                // 更新联系人在线状态
                fetchOnlineStatus();
            }
        }
    }

    /**
     * 更新联系人状态回调
     */
    private class TempStatusCallback extends ProgressTask {
        @Override
        public void run() {
            // The base run executes first, and then the temp status is set to 1 on success.
            super.run();
            if (getStatus() == 1) {
                app.setTempStatus((short) 1);
                // MainActivity (started without isQuickLogin) logs in again and connects the IM once
                // NotifyService listens; connected here first, what the IM server sent at connect was lost
            }
        }
    }
}
