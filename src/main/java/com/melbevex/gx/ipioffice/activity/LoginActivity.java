/*
 * Runs the sign-in screen for a phone number. It fills the inputs from the "config" preferences
 * and lets the user switch between password login (loginType 0) and SMS code login (loginType 1).
 * On submit, login() takes one of four paths: it wipes stored account data when the number
 * changed, checks the stored password locally when there is no network, asks before using a
 * non-zero network type, or sends the request directly. The request runs on LoginRequestThread,
 * and EntListCallback either logs in through EntLoginThread and LoginCallback or hands several
 * enterprises to SelectEntActivity. After a successful login the callbacks may chain a full sync
 * (contacts, then departments, then groups), a file server URL request, a settings request and a
 * notify-service connection, and shared file Uris from the launching intent are forwarded to
 * MainActivity. Flags in the "dataversin" preferences decide which sync steps still run.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.sync.ContactDeptSync;
import com.melbevex.gx.ipioffice.sync.EntListRequest;
import com.melbevex.gx.ipioffice.sync.GroupSyncRequest;
import com.melbevex.gx.ipioffice.sync.LoginRequest;
import com.melbevex.gx.ipioffice.sync.ServerUrlRequest;
import com.melbevex.gx.ipioffice.sync.TokenRequest;
import com.melbevex.gx.ipioffice.sync.VcodeRequest;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.constants.AppState;
import com.melbevex.gx.ipioffice.dao.AccountDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.model.EntLoginInfo;
import com.melbevex.gx.ipioffice.net.NetworkSyncTask;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AesUtil;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.login.LoginRsp;
import com.melbevex.txl.protocol.message.tool.EntInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录Activity
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * 日志TAG
     */
    private final String logTag = LoginActivity.class.getName();
    /**
     * 手机号码输入框
     */
    private EditText phoneEdit;
    /**
     * 密码输入框
     */
    private EditText passwordEdit;
    /**
     * 手机号码输入框的清除按钮
     */
    private ImageView clearPhoneIcon;
    /**
     * 密码输入框后的清除按钮
     */
    private ImageView clearPwdIcon;
    /**
     * 用户名图标
     */
    private ImageView userIcon;
    /**
     * 密码图标
     */
    private ImageView pwdIcon;
    /**
     * 动态登陆按钮上的返回箭头
     */
    private ImageView backIcon;
    /**
     * 用户名下划线
     */
    private View userLine;
    /**
     * 密码下划线
     */
    private View pwdLine;
    /**
     * 忘记密码按钮
     */
    private TextView forgetPwdView;
    /**
     * 动态登陆按钮
     */
    private TextView dynamicView;
    /**
     * 注册按钮布局
     */
    private LinearLayout registerLayout;
    /**
     * 获取动态密码按钮
     */
    private TextView authCodeView;
    /**
     * Application对象
     */
    private MainApplication app;
    /**
     * SharedPreferences对象 配置文件
     */
    private SharedPreferences configPrefs;
    /**
     * SharedPreferences对象 数据版本
     */
    private SharedPreferences dataPrefs;
    /**
     * 连接管理对象
     */
    private WebSocketManager loginManager;
    /**
     * 外部分享是否为单个文件
     */
    private boolean isOneFile;
    /**
     * 外部分享进入的单个文件的Uri
     */
    private Uri shareUri;
    /**
     * 外部分享进入的多个文件的Uri
     */
    private ArrayList<Uri> shareUris;
    /**
     * 是否保存密码
     */
    private boolean savePwd = false;
    /**
     * 是否正常退出标记
     */
    private boolean positiveExit;
    /**
     * 登陆后需要执行数据同步标记
     */
    private boolean needSync;

    /**
     * Set by EntLoginThread to true when AccountDao has no record for the chosen enterprise id and
     * typed phone. LoginCallback then inserts rather than updates the record, and the negated
     * value is passed to requestLogin.
     */
    private boolean newUser;
    /**
     * 登录中对话框
     */
    private DataLoadingDialog loadingDialog;
    /**
     * 数据同步对话框
     */
    private DataLoadingDialog syncDialog;

    /**
     * Number read from "config" key "mobile" through pickPhoneNumber. An empty value is treated as
     * a first login, which makes login() skip the clearing path and makes LoginCallback run
     * syncData.
     */
    private String savedPhone;
    /**
     * Decrypted stored password, filled only when savePwd is set and the last exit was not
     * positive. Typed text equal to it is sent as is instead of being hashed again.
     */
    private String savedPassword;

    /**
     * Passed to showDialog and dismissDialog; onCreateDialog builds verifyDialog only under case
     * 1, so the two values must stay equal.
     */
    private final int verifyDialogId = 1;
    //验证对话框
    private DataLoadingDialog verifyDialog;

    /**
     * Created on the main thread, so posts through it run on the UI thread. It carries the
     * 60-second login timeout, the SMS code fill-in and the sync-timeout toast.
     */
    private Handler mainHandler = new Handler();

    private Context context = this;

    /**
     * Written by EntLoginThread on a worker thread and polled by LoginCallback, hence volatile. It
     * becomes true only after requestLogin has returned and needSync holds its result.
     */
    private volatile boolean loginDone = false;

    /**
     * True when "config" holds a nonzero contactId. When false, login() takes the data-clearing
     * path even for the same saved number.
     */
    private boolean hasContactId = false;

    /**
     * LoginCallback stores true after every successful login. onResume auto-logs in only while
     * this is false, so saved credentials are not resent after a completed login.
     */
    private boolean moreEnt = false;

    /**
     * Set by AuthCodeCallback for every result code. DialogDismissThread polls it to close the
     * verify dialog and then resets it to false.
     */
    private boolean codeSent;
    /**
     * 动态登陆标记位
     */
    private int loginType;
    /**
     * 获取动态密码请求
     */
    private VcodeRequest loginRequest = null;

    /**
     * A new callback and request are built on each tap of the auth-code button, replacing the
     * previous ones.
     */
    private AuthCodeCallback authCodeCallback = null;

    /**
     * Normalized credential built by LoginRequestThread. It is the md5 upper-case hex of a newly
     * typed password, the stored value when the typed text equals savedPassword, or the
     * lower-cased code for dynamic login. EntListCallback forwards it and LoginCallback stores it
     * encrypted.
     */
    private String password;

    /**
     * Enterprise picked when the list has exactly one entry; EntLoginThread reads its id and
     * LoginCallback reads its id and names.
     */
    private EntInfo entInfo;

    /**
     * Registered in loadState and unregistered in onDestroy.
     */
    private SmsObserver smsObserver;

    /**
     * Created in loadState, before any login thread can use it.
     */
    private AccountDao loginInfoDao;

    /**
     * 不存在手机号的标记
     */
    private static final int NO_EXIST_PHONE = 180;
    /**
     * 动态密码获取过频标记
     */
    private static final int DYNAMIC_FAST = 187;

    /**
     * Gets the shared WebSocketManager and hands it the application. SettingsSyncCallback later
     * calls connectWithNotifyService on it, so this must run in onCreate before any login.
     */
    private void initManagers() {
        loginManager = WebSocketManager.getInstance();
        loginManager.setApp(app);

    }

    /**
     * Copies intent extras and preferences into the fields and fills the inputs. It writes to
     * phoneEdit, passwordEdit and the clear icons, so bindViews must run first.
     */
    private void loadState() {
        loginInfoDao = new AccountDao(context);

        Intent intent = getIntent();

        // Defaults to true, so an intent without share extras reads a null shareUri and leaves
        // shareUris null. Later code reads that state as nothing to forward.
        isOneFile = intent.getBooleanExtra("isOneFile", true);

        if (isOneFile) {
            shareUri = intent.getParcelableExtra("shareUri");
        } else {
            shareUris = intent.getParcelableArrayListExtra("shareUris");
        }
        // 获取程序配置
        configPrefs = getSharedPreferences("config", MODE_PRIVATE);
        // 获取数据版本
        dataPrefs = getSharedPreferences("dataversin", 0);

        savePwd = configPrefs.getBoolean("savePwd", false);
        positiveExit = configPrefs.getBoolean("positiveExit", false);

        savedPhone = configPrefs.getString("mobile", "");
        // LoginCallback stores the number encrypted, so pickPhoneNumber is used here to recover
        // the plain digits before display and comparison.
        savedPhone = OfficeTextUtil.pickPhoneNumber("KEY_PLACEHOLDER", savedPhone);
        // After a positive exit only the number comes back. Otherwise the password is restored too
        // when savePwd is set, which gives onResume's auto login something to send.
        if (!positiveExit) {
            phoneEdit.setText(savedPhone);
            if (savePwd) {
                // The decrypted value is kept in savedPassword as well, so LoginRequestThread and
                // the offline check can tell a stored hash from newly typed text.
                savedPassword = AesUtil.decrypt("KEY_PLACEHOLDER", configPrefs.getString("password", null));
                passwordEdit.setText(savedPassword);
            }
        } else {
            phoneEdit.setText(savedPhone);
            passwordEdit.setText("");
        }

        if (configPrefs.getLong("contactId", 0) == 0) {
            hasContactId = false;
        } else {
            hasContactId = true;
        }

        moreEnt = configPrefs.getBoolean("moreEnt", false);

        // Places the cursor after the restored text in both fields.
        phoneEdit.setSelection(phoneEdit.getText().length());
        passwordEdit.setSelection(passwordEdit.getText().length());
        // 如果手机号码输入框为空，隐藏它的清除按钮
        if (phoneEdit.getText().length() == 0) {
            clearPhoneIcon.setVisibility(View.GONE);
        }

        // 如果密码输入框为空，隐藏它的清除按钮
        if (passwordEdit.getText().length() == 0) {
            clearPwdIcon.setVisibility(View.GONE);
        }

        //注册监听短信
        smsObserver = new SmsObserver(mainHandler);
        Uri uri = Uri.parse("content://sms");
        this.getContentResolver().registerContentObserver(uri, true, smsObserver);
    }

    /**
     * Looks up the views and attaches listeners; loadState depends on the fields set here.
     */
    private void bindViews() {
        clearPhoneIcon = (ImageView) findViewById(R.id.iv_clear);
        clearPhoneIcon.setOnClickListener(this);
        clearPwdIcon = (ImageView) findViewById(R.id.iv_clear_pwd);
        clearPwdIcon.setOnClickListener(this);

        // 用户名输入框
        phoneEdit = (EditText) findViewById(R.id.et_mobile);
        // Swaps the user icon and underline colour between focused and unfocused drawables.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userIcon.setImageResource(R.drawable.login_user);
                    userLine.setBackgroundResource(R.color.line_background_focused);
                } else {
                    userIcon.setImageResource(R.drawable.login_user_un);
                    userLine.setBackgroundResource(R.color.line_background);
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds text, so an empty field never
                // offers clearing.
                if (phoneEdit.getText().length() > 0) {

                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
            }
        });

        // 密码输入框
        passwordEdit = (EditText) findViewById(R.id.et_password);
        // The icon set depends on loginType: lock-style drawables for password mode and dynamic
        // drawables for code mode.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (loginType == 0) {
                        pwdIcon.setImageResource(R.drawable.login_pwd);
                    } else {
                        pwdIcon.setImageResource(R.drawable.login_dynamic);
                    }
                    pwdLine.setBackgroundResource(R.color.line_background_focused);
                } else {
                    if (loginType == 0) {
                        pwdIcon.setImageResource(R.drawable.login_pwd_un);
                    } else {
                        pwdIcon.setImageResource(R.drawable.login_dynamic_un);
                    }
                    pwdLine.setBackgroundResource(R.color.line_background);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 内容长度为31时清空输入框
                String str = s.toString();
                // A length of exactly 31 empties the field. setText re-enters this watcher with
                // empty text, which then hides the clear icon.
                if (str.length() == 31) {
                    passwordEdit.setText("");
                }
                if (passwordEdit.getText().length() > 0) {
                    // In dynamic mode the auth-code button is visible in the same row, so the
                    // clear icon stays hidden even when text is present.
                    if (authCodeView.getVisibility() == View.VISIBLE) {
                        clearPwdIcon.setVisibility(View.GONE);
                    } else {
                        clearPwdIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearPwdIcon.setVisibility(View.GONE);
                }
            }
        });

        // 登录按钮
        TextView loginView = (TextView) findViewById(R.id.tv_login);
        loginView.setOnClickListener(this);

        // 忘记密码按钮
        forgetPwdView = (TextView) findViewById(R.id.tv_forgetPwd);
        forgetPwdView.setOnClickListener(this);

        // 动态登录按钮
        dynamicView = (TextView) findViewById(R.id.tv_dynamic);
        dynamicView.setOnClickListener(this);

        // 注册布局
        registerLayout = (LinearLayout) findViewById(R.id.layout_register);
        registerLayout.setOnClickListener(this);

        // 动态登录获取动态码按钮
        authCodeView = (TextView) findViewById(R.id.tv_auth_code);
        authCodeView.setOnClickListener(this);

        // 动态登录返回箭头按钮
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);

        // 顶部区域
        TextView logoView = (TextView) findViewById(R.id.tv_top);
        logoView.setOnClickListener(this);

        // 用户名图标
        userIcon = (ImageView) findViewById(R.id.iv_user);

        // 密码图标
        pwdIcon = (ImageView) findViewById(R.id.iv_pwd);

        // 用户名和密码下的下划线图标
        userLine = findViewById(R.id.login_user_line);
        pwdLine = findViewById(R.id.login_pwd_line);

    }

    /**
     * 请求验证码
     *
     * @return 请求是否已发送
     */
    private boolean requestAuthCode() {
        // Checks the phone and network, then sends a VcodeRequest. On a successful send it shows
        // dialog id 1 and starts DialogDismissThread, which closes it once AuthCodeCallback sets
        // codeSent. The boolean result is ignored by onClick.
        boolean success = false;

        String phoneNumber = phoneEdit.getText().toString();

        if (OfficeTextUtil.isEmpty(phoneNumber.trim())) {
            DialogUtils.showToast((Context) this, (Object) "请输入手机号码");
            phoneEdit.requestFocus();
        } else {
            // Network type -1 is the no-network case throughout this class.
            if (-1 == NetworkUtil.getNetworkType(this)) {
                DialogUtils.showToast((Context) this, (Object) "没有网络，请检查您的网络");
            } else {
                authCodeCallback = new AuthCodeCallback();
                loginRequest = new VcodeRequest(app, authCodeCallback);
                if (!loginRequest.requestVcode(phoneNumber)) {
                    DialogUtils.showToast((Context) this, (Object) "请求发送失败");
                } else {
                    showDialog(verifyDialogId);
                    DialogDismissThread dialogThread = new DialogDismissThread();
                    dialogThread.start();
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * 登录
     **/
    private void login() {
        // Shows a non-cancelable dialog with a 60-second fallback dismiss and hides the keyboard
        // before validating. For example, if savedPhone is "13800000000" and the user types a
        // different number, the first branch below clears stored data and sends the request.
        loadingDialog = new DataLoadingDialog(this, "登录中...", false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        }, 60000);
        // The null check on getCurrentFocus avoids reading a window token when no view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Validation runs after the dialog is shown, so a failure must dismiss it again.
        if (!checkInput()) {
            dismissLoading();
            return;
        }

        // This branch covers a number change, or a stored number with no contactId. It resets
        // selection state and marks the app for data clearing, which makes LoginCallback run
        // syncData. It then clears the data-version, config and app-lock preferences and sends the
        // request without checking the network type.
        if (OfficeTextUtil.isNotBlank(savedPhone)
                && (!phoneEdit.getText().toString().equalsIgnoreCase(savedPhone) || !hasContactId)) {

            ProgressTask.flags.clear();
            AppState.selectedCount = 0;
            app.setClearDataFlag(true);
            // 清除数据版本信息
            SharedPreferences dataPrefs = getSharedPreferences("dataversin", 0);
            SharedPreferences.Editor dataEditor = dataPrefs.edit();
            dataEditor.clear();
            dataEditor.commit();

            SharedPreferences.Editor configEditor = getSharedPreferences("config", MODE_PRIVATE).edit();
            configEditor.clear();
            // After clear() only these two config keys are written back. mobile, password, savePwd
            // and contactId are gone until LoginCallback writes them again.
            configEditor.putBoolean("firstUsed", false); // 第一次使用标识
            configEditor.putBoolean("showBackgroundDialog", true);
            configEditor.commit();

            // 清除应用锁配置
            SharedPreferences safetyPrefs = this.getSharedPreferences("SHARED_SAFETY", MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = safetyPrefs.edit();
            AppConfig.safetyGroupSign = false;
            AppConfig.safetyMessageSign = false;
            AppConfig.safetyOaSign = false;
            AppConfig.safetyPersonSign = false;
            AppConfig.safetySign = false;
            editor.putBoolean("SAFETY_GROUP_SIGN", false);
            editor.putBoolean("SAFETY_MESSAGE_SIGN", false);
            editor.putBoolean("SAFETY_OA_SIGN", false);
            editor.putBoolean("SAFETY_PERSON_SIGN", false);
            editor.putBoolean("SAFETY_SIGN", false);
            editor.putString("SAFETY_PASS", null);
            editor.commit();

            // In-memory file and notice state from the previous account is dropped before the new
            // request.
            app.getMyFileMap().clear();
            app.getNoticeSeq().clear();
            new LoginRequestThread().start();
            return;
        }

        // Offline path. Without a saved number, or after a positive exit, it only offers network
        // settings. Otherwise it checks the credential locally against the stored encrypted
        // password.
        if (-1 == NetworkUtil.getNetworkType(this)) {
            dismissLoading();
            if (OfficeTextUtil.isEmpty(savedPhone)) {
                NetworkUtil.showNetworkDialog(LoginActivity.this, getString(R.string.setnetwork));
            } else if (positiveExit) {
                NetworkUtil.showNetworkDialog(LoginActivity.this, getString(R.string.setnetwork));
            } else {
                app.setCurrStatus(0);
                String password = passwordEdit.getText().toString();
                // Rebuilds the stored form: in password mode, text that differs from savedPassword
                // becomes md5 upper-case hex, and the result is then AES-encrypted. A code typed
                // in dynamic mode is encrypted as typed.
                if (loginType == 0 && !password.equals(savedPassword)) {
                    password = OfficeTextUtil.md5Hex(password).toUpperCase();
                }
                password = AesUtil.encrypt("KEY_PLACEHOLDER", password);
                String pwd = configPrefs.getString("password", "");
                SharedPreferences.Editor editor = configPrefs.edit();
                // On a case-insensitive match with "config" "password", MainActivity opens without
                // a server round trip. Otherwise a wrong-password toast is shown.
                if (password.equalsIgnoreCase(pwd)) {
                    editor.putBoolean("savePwd", savePwd);
                    editor.commit();
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    DialogUtils.showToast((Context) this, (Object) getString(R.string.wrongpwd));
                }
            }
            return;
        } else if (NetworkUtil.getNetworkType(LoginActivity.this) != 0) {
            dismissLoading();
            final OkCancelDialog dialog = new OkCancelDialog(this,
                    getString(R.string.fisrtUseSuggestWifi), getString(R.string.setting),
                    getString(R.string.continued));
            dialog.show();
            dialog.setListener(new OkCancelDialog.OkCancelListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    LoginActivity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                    app.setTempStatus((short) 1);
                    new LoginRequestThread().start();
                }
            });
            return;
        } else {
            new LoginRequestThread().start();
        }
    }

    /**
     * Null-guarded and clears the field, so the 60-second timer, a failed check and the callbacks
     * can each call it; calls after the first do nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Second step of the full-sync chain. On success it clears NEED_ENT_DEPT_FULL_SYNC_KEY and
     * moves on to syncPerGroup. A failure, whether at start or in the callback, shows a toast and
     * closes syncDialog.
     */
    private void syncEntDept() {
        ContactDeptSync deptSync = new ContactDeptSync(app, new ProgressTask() {
            @Override
            public void run() {
                if (isEnabled()) {
                    // 把参数回置
                    SharedPreferences.Editor _dataEditor = dataPrefs.edit();
                    _dataEditor.putBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY", false);
                    _dataEditor.commit();
                    syncPerGroup();
                } else {
                    Toast.makeText(LoginActivity.this, "全量同步失败", Toast.LENGTH_SHORT).show();
                    if (syncDialog != null) {
                        syncDialog.dismiss();
                        syncDialog = null;
                    }
                }
            }
        });

        if (!deptSync.quickLogin()) {
            Toast.makeText(this, "全量同步失败", Toast.LENGTH_SHORT).show();
            if (syncDialog != null) {
                syncDialog.dismiss();
                syncDialog = null;
            }
        }
    }

    /**
     * Last step of the chain. The callback closes syncDialog on either outcome. On success it
     * starts the file-map sync, clears its flag and the app's clear-data flag, and opens
     * MainActivity with the same extras that enterMain builds.
     */
    private void syncPerGroup() {
        GroupSyncRequest groupSync = new GroupSyncRequest(app, new ProgressTask() {
            @Override
            public void run() {
                if (syncDialog != null) {
                    syncDialog.dismiss();
                    syncDialog = null;
                }
                if (isEnabled()) {
                    syncFileMap();
                    // 把参数回置
                    SharedPreferences.Editor _dataEditor = dataPrefs.edit();
                    _dataEditor.putBoolean("NEED_PER_GROUP_FULL_SYNC_KEY", false);
                    _dataEditor.commit();
                    app.setClearDataFlag(false);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    if (shareUri != null || shareUris != null) {
                        intent.putExtra("isOneFile", isOneFile);
                        intent.setType("*/*");
                        if (isOneFile) {
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        } else {
                            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                        }
                    }
                    intent.putExtra("isQuickLogin", true);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "全量同步失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (!groupSync.quickLogin()) {
            Toast.makeText(this, "全量同步失败", Toast.LENGTH_SHORT).show();
            if (syncDialog != null) {
                syncDialog.dismiss();
                syncDialog = null;
            }
        }
    }

    /**
     * Shows the sync dialog only when none exists, with a 2-minute timeout. It then checks the
     * connection through NetworkSyncTask. On status 1 it starts the chain at the first step whose
     * flag is still set, with a missing key counting as set.
     */
    private void syncData() {
        if (syncDialog == null) {
            syncDialog = new DataLoadingDialog(this, "数据同步中...", false);
            syncDialog.setCancelable(false);
            syncDialog.show();
            // The TimerTask runs on the Timer's own thread, so the toast is posted through
            // mainHandler.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (syncDialog != null && syncDialog.isShowing()) {
                        syncDialog.dismiss();
                        syncDialog = null;
                        mainHandler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(LoginActivity.this, "同步超时", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                }
            }, 2 * 60 * 1000);
        }

        NetworkSyncTask quickLogin = new NetworkSyncTask(app, new ProgressTask() {
            public void run() {
                if (getStatus() == 1) {
                    // After a data-clearing login all keys are gone and read as true, so the chain
                    // starts at contacts. For example, contacts false and departments true runs
                    // syncEntDept and then syncPerGroup. With all three false, no step starts
                    // here.
                    if (dataPrefs.getBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY", true)) {
                        syncEntContacts();
                    } else if (dataPrefs.getBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY", true)) {
                        syncEntDept();
                    } else if (dataPrefs.getBoolean("NEED_PER_GROUP_FULL_SYNC_KEY", true)) {
                        syncPerGroup();
                    }
                } else {
                    if (syncDialog != null) {
                        syncDialog.dismiss();
                        syncDialog = null;
                    }
                    DialogUtils.showToast((Context) LoginActivity.this,
                            (Object) LoginActivity.this.getString(R.string.unConnectToServer));
                }
            }
        });
        // If the check cannot even start, the dialog is closed and the unreachable-server toast is
        // shown right away.
        if (!quickLogin.checkNetworkAndSync(this)) {
            if (syncDialog != null) {
                syncDialog.dismiss();
                syncDialog = null;
            }
            DialogUtils.showToast((Context) this, (Object) getString(R.string.unConnectToServer));
        }
    }

    /**
     * Asks for the server URL with argument 2; FileSyncCallback continues with syncSettings when
     * the status is 1.
     */
    private void syncFileMap() {
        ServerUrlRequest serverUrlRequest = new ServerUrlRequest(app, new FileSyncCallback());
        serverUrlRequest.requestServerUrl(2);
    }

    /**
     * Its callback sets temp status 1 and connects the notify service on success.
     */
    private void syncSettings() {
        new TokenRequest(app, new SettingsSyncCallback()).quickLogin();
    }

    /**
     * peekDecorView returns null while the decor view does not exist yet, so the keyboard is
     * hidden only when there is a window token to use.
     */
    private void hideKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 验证输入值
     *
     * @return 输入是否有效
     */
    public boolean checkInput() {
        // The phone is trimmed before the empty check but the password is not, so a password made
        // only of spaces passes.
        if (OfficeTextUtil.isEmpty(phoneEdit.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.mobileHint), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (OfficeTextUtil.isEmpty(passwordEdit.getText().toString())) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * First step of the full-sync chain. On success it clears NEED_ENT_CONTACT_FULL_SYNC_KEY and
     * continues with syncEntDept. A failure at start or in the callback shows a toast and closes
     * syncDialog.
     */
    public void syncEntContacts() {
        ContactDeptSync contactSync = new ContactDeptSync(app, new ProgressTask() {
            @Override
            public void run() {
                if (isEnabled()) {
                    // 把参数回置
                    SharedPreferences.Editor _dataEditor = dataPrefs.edit();
                    _dataEditor.putBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY", false);
                    _dataEditor.commit();
                    syncEntDept();
                } else {
                    Toast.makeText(LoginActivity.this, "全量同步失败", Toast.LENGTH_SHORT).show();
                    if (syncDialog != null) {
                        syncDialog.dismiss();
                        syncDialog = null;
                    }
                }
            }
        });
        if (!contactSync.syncContactFull()) {
            Toast.makeText(this, "全量同步失败", Toast.LENGTH_SHORT).show();
            if (syncDialog != null) {
                syncDialog.dismiss();
                syncDialog = null;
            }
        }
    }

    public void enterMain() {
        Intent intent = new Intent(this, MainActivity.class);

        if (shareUri != null || shareUris != null) {
            intent.putExtra("isOneFile", isOneFile);
            intent.setType("*/*");

            if (isOneFile) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
            }
        }
        intent.putExtra("isQuickLogin", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the SelectEntActivity launch from EntListCallback. A result of 200
        // closes the login screen as well.
        if (requestCode == 1 && resultCode == 200) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear://清除手机号码
                phoneEdit.setText("");
                break;
            case R.id.iv_clear_pwd://清除密码
                passwordEdit.setText("");
                break;
            case R.id.tv_forgetPwd://忘记密码
                Intent intent_forget_password = new Intent(LoginActivity.this, ModifyPasswordActivity.class);
                intent_forget_password.putExtra("isFromLogin", true);
                this.startActivity(intent_forget_password);
                break;
            case R.id.tv_login://登录
                // Clears the quick-login-failed flag so a manual attempt starts from a fresh
                // state.
                app.setQuickLoginFailed(false);
                login();
                break;
            case R.id.tv_dynamic://动态登录
                backIcon.setVisibility(View.VISIBLE);
                authCodeView.setVisibility(View.VISIBLE);
                forgetPwdView.setVisibility(View.GONE);
                dynamicView.setVisibility(View.GONE);
                registerLayout.setVisibility(View.GONE);

                // loginType 1 changes the focus icons, the offline check, the normalization in
                // LoginRequestThread and SMS auto-fill.
                loginType = 1;

                if (passwordEdit.hasFocus()) {
                    pwdIcon.setImageResource(R.drawable.login_dynamic);
                } else {
                    pwdIcon.setImageResource(R.drawable.login_dynamic_un);
                }
                // Plain text input makes the code visible. The field is cleared so a typed
                // password is not sent as a code; the iv_back branch restores the masked type.
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordEdit.setText("");
                passwordEdit.setHint(getResources().getString(R.string.auth_code));
                break;
            case R.id.iv_back://动态登录返回按钮
                backIcon.setVisibility(View.GONE);
                authCodeView.setVisibility(View.GONE);
                forgetPwdView.setVisibility(View.VISIBLE);
                dynamicView.setVisibility(View.VISIBLE);
                registerLayout.setVisibility(View.VISIBLE);

                loginType = 0;

                if (passwordEdit.hasFocus()) {
                    pwdIcon.setImageResource(R.drawable.login_pwd);
                } else {
                    pwdIcon.setImageResource(R.drawable.login_pwd_un);
                }
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setText("");
                passwordEdit.setHint(getResources().getString(R.string.password));
                break;
            case R.id.tv_auth_code://动态登录获取验证码按钮
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                // The field is cleared whether or not the request was sent, ready for the code
                // that SmsObserver may fill in.
                requestAuthCode();
                passwordEdit.setText("");
                break;
            case R.id.tv_top://顶部区域
                hideKeyboard();
                break;
            case R.id.layout_register:
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("url", "http://register.example:8580/OAWEB/toWapReg.do");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_main);

        ActivityStackManager.getInstance().pushActivity(LoginActivity.this);

        app = (MainApplication) getApplication();

        // Order matters: the manager must exist before callbacks, and loadState writes to views
        // that bindViews looks up.
        initManagers();

        bindViews();

        loadState();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 builds a dialog, and it is shown here as well. Any other id returns null.
        Dialog dialog = null;
        switch (id) {
            case 1:
                verifyDialog = new DataLoadingDialog(this, "正在验证手机号码，请稍候...", false);
                verifyDialog.show();
                dialog = verifyDialog;
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().popActivity(this);
        // Removes the observer registered in loadState so it no longer fires after the activity is
        // gone.
        this.getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The first back press ends the whole process, not just this activity; auto-repeat events
        // (repeat count above 0) are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        ActivityStackManager.getInstance().setContext(this);
        super.onResume();
        // 保存了密码且未标记多企业时自动登录
        if (savePwd && !moreEnt) {
            login();
        }
    }

    /**
     * 使用手机号登录请求
     */
    public class EntLoginThread extends Thread {
        @Override
        public void run() {
            // Resets loginDone, decides newUser from AuthDao data, then calls requestLogin
            // synchronously. LoginCallback may run before this returns, so it waits on loginDone
            // before reading needSync.
            loginDone = false;
            newUser = !loginInfoDao.existsByEntIdAndPhone(entInfo.getEntId(), phoneEdit.getText()
                    .toString());
            LoginCallback loginCallback = new LoginCallback();
            LoginRequest loginRequest = new LoginRequest(app, loginCallback);
            needSync = loginRequest.requestLogin(phoneEdit.getText().toString(), passwordEdit
                    .getText().toString(), loginType, entInfo.getEntId(), !newUser);
            Logger.debug(logTag, "<---------------login返回--------------->" + needSync);
            loginDone = true;
        }
    }

    /**
     * 登录请求回调
     */
    class LoginCallback extends ProgressTask {
        @Override
        public void run() {
            // Only a percent of 100 is handled; earlier progress reports are ignored. Status 1 is
            // success.
            if (getPercent() == 100) {
                dismissLoading();
                if (getStatus() == 1) {
                    // Persists the session. In password mode the stored password is the normalized
                    // this.password; in dynamic mode it is the password returned in the response.
                    SharedPreferences.Editor editor = configPrefs.edit();
                    LoginRsp loginRsp = (LoginRsp) getData();
                    app.setToken(loginRsp.getToken());
                    MainApplication.contactId = loginRsp.getContactId();
                    editor.putLong("contactId", loginRsp.getContactId());
                    editor.putString("mobile", AesUtil.encrypt("KEY_PLACEHOLDER",
                            phoneEdit.getText().toString()));
                    if (loginType == 0) {
                        editor.putString("password", AesUtil.encrypt("KEY_PLACEHOLDER", password));
                    } else if (loginType == 1) {
                        editor.putString("password",
                                AesUtil.encrypt("KEY_PLACEHOLDER", loginRsp.getPassword()));
                    }
                    editor.putLong("enterpriseID", loginRsp.getEntId());
                    editor.putString("entName", entInfo.getEntName());
                    editor.putLong("userId", loginRsp.getUserId());
                    editor.putLong("deptId", loginRsp.getDeptId());
                    editor.putBoolean("savePwd", true);
                    editor.putBoolean("autoSync", true);
                    editor.putBoolean("firstUsed", false);
                    editor.putInt("msgSoundPlayMode", 3); // 设置默认声音提醒
                    editor.putBoolean("positiveExit", false);
                    // moreEnt is set to true so onResume stops auto-logging in after this point.
                    editor.putBoolean("moreEnt", true);
                    editor.commit();
                    app.setEntId(loginRsp.getEntId());
                    EntLoginInfo loginInfo = new EntLoginInfo();
                    loginInfo.setEntId(loginRsp.getEntId());
                    loginInfo.setContactId(loginRsp.getContactId());
                    if (loginType == 0) {
                        loginInfo.setPassWord(password);
                    } else if (loginType == 1) {
                        loginInfo.setPassWord(loginRsp.getPassword());
                    }
                    loginInfo.setLoginStatus(1);
                    loginInfo.setPhone(phoneEdit.getText().toString());
                    loginInfo.setUserId(loginRsp.getUserId());
                    loginInfo.setUserName(entInfo.getUserName());
                    loginInfo.setEntName(entInfo.getEntName());
                    // newUser decides whether to insert or update, keeping one record per
                    // enterprise and phone.
                    if (newUser) {
                        loginInfoDao.insertLoginInfo(loginInfo);
                    } else {
                        loginInfoDao.updateLoginInfo(loginInfo);
                    }
                    // Waits in 500 ms steps for EntLoginThread to finish, so needSync holds
                    // requestLogin's result before it is read below.
                    while (!loginDone) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Logger.error(logTag, "InterruptedException:" + e);
                        }
                    }
                    app.setManualOffline(false);

                    // 首次登录或换号需要同步数据
                    if (OfficeTextUtil.isEmpty(savedPhone) || app.isClearDataFlag()) {
                        syncData();
                        return;
                    }

                    // Otherwise the file server URL, then settings, then the notify connection are
                    // requested in the background.
                    syncFileMap();

                    // 判断是否需要进行全量同步
                    if (dataPrefs.getBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY", true) || dataPrefs.getBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY", true)
                            || dataPrefs.getBoolean("NEED_PER_GROUP_FULL_SYNC_KEY", true)) {
                        if (needSync) {
                            syncData();
                        }
                        return;
                    }

                    enterMain();
                } else {
                    loginDone = false;
                    // getData must hold a decimal code string here, since parseInt throws on
                    // anything else. For example, "104" maps to the expired-dynamic-password
                    // message.
                    Integer errorCode = Integer.parseInt(getData().toString());
                    String message = "登录失败";
                    // 101 and 102 share one message; codes not listed keep the generic "登录失败".
                    if (errorCode == 101) {
                        message = "用户名或密码错误";
                    } else if (errorCode == 102) {
                        message = "用户名或密码错误";
                    } else if (errorCode == 103) {
                        message = "用户已被禁止登录";
                    } else if (errorCode == 104) {
                        message = "动态密码已过期";
                    } else if (errorCode == 185) {
                        message = "验证码错误";
                    }
                    DialogUtils.showToast((Context) LoginActivity.this, (Object) message);
                }
            }
        }
    }

    /**
     * 获取动态密码回调
     */
    class AuthCodeCallback extends ProgressTask {
        public void run() {
            // Every branch sets codeSent, so DialogDismissThread closes the verify dialog whatever
            // the outcome. Only code 0 starts the countdown.
            switch (getCode()) {
                case 0:
                    DialogUtils.showToast((Context) LoginActivity.this, (Object) "动态密码将以短信方式发送，请注意接收");
                    codeSent = true;
                    //设置获取按钮不可点击
                    authCodeView.setClickable(false);
                    new Thread() {
                        // Post-decrement sends the values 120 down to 0, one per second, which is
                        // 121 messages; the loop ends when count reaches -1.
                        private int count = 120;

                        @Override
                        public void run() {
                            while (count > -1) {
                                smsHandler.sendEmptyMessage(count--);

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    Logger.error(logTag, "InterruptedException:" + e);
                                }
                            }
                        }
                    }.start();
                    break;
                case 55:
                    DialogUtils.showToast((Context) LoginActivity.this, (Object) "动态密码获取失败");
                    codeSent = true;
                    break;
                case NO_EXIST_PHONE:
                    DialogUtils.showToast((Context) LoginActivity.this, (Object) "没有找到该号码的注册信息，请确认");
                    codeSent = true;
                    break;
                case DYNAMIC_FAST:
                    DialogUtils.showToast((Context) LoginActivity.this, (Object) "动态验证码获取过频，请30分钟后再试");
                    codeSent = true;
                    break;
                default:
                    DialogUtils.showToast((Context) LoginActivity.this, (Object) "动态密码获取失败");
                    codeSent = true;
                    break;
            }
        }
    }

    /**
     * 对话框结束线程
     */
    class DialogDismissThread extends Thread {
        @Override
        public void run() {
            // Checks every 2 seconds and leaves the loop only once codeSent is true and the dialog
            // is showing. It then resets codeSent for the next request.
            while (true) {
                try {
                    Thread.sleep(2000);
                    if (codeSent && verifyDialog != null && verifyDialog.isShowing()) {
                        dismissDialog(verifyDialogId);
                        codeSent = false;
                        break;
                    }
                } catch (InterruptedException e) {
                    Logger.error(logTag, "InterruptedException:" + e);
                }
            }
        }
    }

    /**
     * 服务地址请求回调
     */
    private class FileSyncCallback extends ProgressTask {
        @Override
        public void run() {
            // 请求成功后继续请求设置
            if (getStatus() == 1)
                syncSettings();
        }
    }

    /**
     * 设置请求回调
     */
    private class SettingsSyncCallback extends ProgressTask {
        @Override
        public void run() {
            // On status 1 it sets temp status 1 and opens the notify-service connection through
            // the manager set up in initManagers.
            super.run();
            if (getStatus() == 1) {
                app.setTempStatus((short) 1);
                loginManager.connectWithNotifyService();
            }
        }
    }

    /**
     * 企业列表请求回调
     */
    class EntListCallback extends ProgressTask {
        @Override
        public void run() {
            // Only a percent of 100 is handled. Status 1 carries a List of EntInfo.
            if (getPercent() == 100) {
                if (getStatus() == 1) {
                    List<EntInfo> contactEntList = (List<EntInfo>) getData();
                    // 登录企业无选择
                    if (contactEntList.size() == 1) {
                        entInfo = contactEntList.get(0);
                        new EntLoginThread().start();
                    } else {
                        dismissLoading();
                        // The list is handed over through the application. The intent carries the
                        // share data, phone, normalized password and loginType, and request code 1
                        // lets onActivityResult close this screen.
                        app.setTempEntInfo(contactEntList);
                        Intent intent = new Intent();
                        intent.putExtra("isOneFile", isOneFile);
                        if (isOneFile) {
                            intent.putExtra("shareUri", shareUri);
                        } else {
                            intent.putParcelableArrayListExtra("shareUris", shareUris);
                        }
                        intent.putExtra("phone", phoneEdit.getText().toString());
                        intent.putExtra("password", password);
                        intent.putExtra("loginType", loginType);
                        intent.setClass(LoginActivity.this, SelectEntActivity.class);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    // Every non-success status gets the same wrong-credentials toast.
                    dismissLoading();
                    Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * 使用手机号请求企业列表
     */
    public class LoginRequestThread extends Thread {
        @Override
        public void run() {
            // Normalizes the credential. For example, with the same saved number in password mode,
            // typed text equal to savedPassword is kept and "abc" becomes md5Hex("abc") in upper
            // case. For a new number, password mode always hashes, and dynamic mode lower-cases
            // the code.
            password = passwordEdit.getText().toString();
            if (savedPhone.equals(phoneEdit.getText().toString())) {
                if (loginType == 0) {
                    if (!password.equals(savedPassword)) {
                        password = OfficeTextUtil.md5Hex(password).toUpperCase();
                    }
                } else if (loginType == 1) {
                    password = password.toLowerCase();
                }
            } else {
                if (loginType == 0) {
                    password = OfficeTextUtil.md5Hex(password).toUpperCase();
                } else if (loginType == 1) {
                    password = password.toLowerCase();
                }
            }
            String mobile = phoneEdit.getText().toString();
            EntListRequest entListRequest = new EntListRequest(app, new EntListCallback(), mobile);
            // The enterprise list request gets md5Hex of the normalized value in upper case, while
            // this.password keeps the single-step form used for storage and forwarding.
            entListRequest.requestEntList(mobile, OfficeTextUtil.md5Hex(password).toUpperCase(), String.valueOf(loginType));
        }
    }

    /**
     * 动态获取短信验证码后监听短信输入
     */
    class SmsObserver extends ContentObserver {
        private Cursor cursor;

        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // Reads the newest inbox row first ("_id desc") and takes its body.
                cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"_id", "address", "read", "body"}, null, null, "_id desc");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToNext();
                    int smsBodyColumn = cursor.getColumnIndex("body");
                    final String smsBody = cursor.getString(smsBodyColumn);
                    // Runs on the main thread and fills the field only in dynamic mode, using the
                    // six-character code extracted from the body.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //获取验证码
                            if (loginType == 1) {
                                passwordEdit.setText(OfficeTextUtil.extractSixCharCode(smsBody));
                                passwordEdit.setSelection(passwordEdit.getText().length());
                            }
                        }
                    });
                }

            } catch (Exception e) {
                Logger.error(logTag, "Exception:" + e.getMessage());
            }
            // The cursor is closed after both normal runs and caught exceptions.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Positive values show the remaining seconds. The final 0 restores the button label
            // and clickability.
            if (msg.what > 0) {
                String text = msg.what + "秒";
                authCodeView.setText(text);
            } else {
                authCodeView.setText(R.string.get_dynamic_state_pwd);
                authCodeView.setClickable(true);
            }

        }
    };
}
