/*
 * Runs a password reset by phone verification. The user requests an SMS code, incoming messages
 * fill the code field, and the new password is sent as an uppercase MD5 hex digest. When opened
 * from login, a first step queries the enterprises for the phone number. It either takes the only
 * one or hands the list to SelectEntActivity and waits for its result before showing the password
 * fields. Network requests answer through ProgressTask subclasses, which set the static responded
 * flag that DialogWatcher threads poll to dismiss the progress dialogs. One Handler both hosts the
 * SMS content observer and drives the resend countdown shown on the code button.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.sync.EntListRequest;
import com.melbevex.gx.ipioffice.sync.PasswordModifyRequest;
import com.melbevex.gx.ipioffice.sync.VcodeRequest;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.AesUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.txl.protocol.message.tool.EntInfo;

import java.util.List;

public class ModifyPasswordActivity extends Activity implements View.OnClickListener {
    
    private MainApplication application;
    
    private VcodeRequest sendCodeRequest = null;
    private PasswordModifyRequest resetRequest = null;
    private CodeCallback codeCallback = null;
    private ResetCallback resetCallback = null;
    
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText mobileEdit;
    private TextView getCodeButton;
    private TextView finishButton;
    
    private SharedPreferences prefs;
    private String mobile;
    private CheckBox showPwdCheck;

    private boolean fromLogin;
    private DataLoadingDialog waitDialog;
    
    private RelativeLayout mobileLayout;
    private RelativeLayout pwdLayout;
    private long entId;
    
    private SmsReceiver smsReceiver;
    
    /**
     * Static, so it is shared by every instance of this screen. The callbacks and onDestroy set it
     * to true, and onCreate and DialogWatcher reset it to false after dismissing a dialog.
     */
    private static boolean responded;
    private DataLoadingDialog codeDialog;
    private DataLoadingDialog submitDialog;
    /**
     * Ids passed to showDialog and dismissDialog and matched in onCreateDialog to build the right
     * loading dialog.
     */
    private final int codeDialogId = 1;
    private final int submitDialogId = 2;

    private SmsObserver smsObserver;
    /**
     * The countdown thread in CodeCallback sends the remaining seconds as msg.what, so what=45
     * shows "45秒". The final 0 restores the button label and makes it clickable again. SmsObserver
     * callbacks also arrive on this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                final String string = msg.what + "秒";
                getCodeButton.setText(string);
            } else {
                getCodeButton.setText(R.string.get_dynamic_state_pwd);
                getCodeButton.setClickable(true);
            }
        }
    };
    
    /**
     * Must run after onCreate has set prefs and fromLogin, because it reads the saved mobile
     * number and uses fromLogin to choose which layout shows.
     */
    private void initViews() {
        showPwdCheck = (CheckBox)findViewById(R.id.cb_show);
        showPwdCheck.setChecked(false);
        RelativeLayout showLayout = (RelativeLayout) findViewById(R.id.rl_show);
        showLayout.setOnClickListener(this);
        
        finishButton = (TextView) findViewById(R.id.tv_finish);
        finishButton.setOnClickListener(this);
        
        // 手机号码
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        // Falls back to an empty string when no number has been saved, leaving the field empty for
        // manual entry.
        mobile = prefs.getString("mobile", "");
        // 导入号码
        mobile = OfficeTextUtil.pickPhoneNumber("KEY_PLACEHOLDER", mobile);
        mobileEdit.setText(mobile);
        // Puts the cursor after the prefilled number so the user can keep typing.
        mobileEdit.setSelection(mobileEdit.getText().length());
        
        codeEdit = (EditText) findViewById(R.id.et_code);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        
        // 点击获取验证码
        getCodeButton = (TextView) findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(this);
        
        // 返回
        final ImageView leftImageView = (ImageView) findViewById(R.id.img_activity_left);
        leftImageView.setImageResource(R.drawable.back_selector);
        leftImageView.setOnClickListener(this);
        RelativeLayout leftLayout = (RelativeLayout)findViewById(R.id.rl_left);
        leftLayout.setOnClickListener(this);
        TextView activityTitleTextView = (TextView)findViewById(R.id.tv_activity_title);
        // 重置密码
        activityTitleTextView.setText(getString(R.string.reset_password));

        mobileLayout = (RelativeLayout) findViewById(R.id.rl_mobile_and_code);
        pwdLayout = (RelativeLayout) findViewById(R.id.rl_pwd);

        // In the login flow the first step shows only the phone and code fields, and the password
        // layout stays hidden until an enterprise id is known. onClick compares against this "下一步"
        // label to tell the first step from the second.
        if (fromLogin) {
            mobileLayout.setVisibility(View.VISIBLE);
            pwdLayout.setVisibility(View.GONE);
            finishButton.setText("下一步");
        }

    }
    
    /**
     * Registered in onCreate and unregistered in onDestroy. The priority 1000 * 10 = 10000 is a
     * higher value, which places this receiver earlier in the ordered SMS broadcast.
     */
    private void registerSmsReceiver() {
        smsReceiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(1000 * 10);
        registerReceiver(smsReceiver, filter);
    }

    /**
     * Builds an SmsMessage from each PDU in the broadcast. For a message from the fixed sender
     * whose body starts with the fixed prefix, it writes the rest of the body into the code field.
     */
    class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // "pdus" is the extra under which the SMS_RECEIVED broadcast carries the raw
                    // message PDUs.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] msg = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                    for (SmsMessage message : msg) {
                        String body = message.getMessageBody();
                        String address = message.getOriginatingAddress();
                        // 如果该短信来自"10657007"且以"集团通讯录验证码"开头，则取出短信内容，解析验证码
                        if (OfficeTextUtil.isNotBlank(body) && "10657007".equalsIgnoreCase(address)) {
                            // Lowercasing only affects the text after the prefix, which has no
                            // letters, and the code itself is cut from the original body.
                            if (body.toLowerCase().startsWith("集团通讯录验证码")) {
                                
                                // Everything after the prefix becomes the code, including any
                                // trailing text. For example, the prefix followed by "123456"
                                // yields "123456".
                                final String code = body.substring("集团通讯录验证码".length());
                                // 开始赋值
                                codeEdit.setText(code);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 发送验证码
     */
    private boolean sendVerifyCode() {
    	// Returns true only when requestVcode accepted the request. A blank number, no network
    	// (type -1) or a rejected request each show a toast and return false.
    	boolean isSent = false;
        final String mobile = mobileEdit.getText().toString();
        //检查号码合法性
        if (OfficeTextUtil.isEmpty(mobile.trim())) {
            DialogUtils.showToast((Context) this, (Object) "请输入手机号码");
            mobileEdit.requestFocus();
        }else if(-1==NetworkUtil.getNetworkType(this)) {
        	DialogUtils.showToast((Context) this, (Object) "没有网络，请检查您的网络");
        }else{
            codeCallback = new CodeCallback();
            sendCodeRequest = new VcodeRequest(application, codeCallback);
            //请求发送失败
            if(!sendCodeRequest.requestVcode(mobile)){  
                DialogUtils.showToast((Context) this, (Object) "请求发送失败");
            }else{
                // The dialog stays up until CodeCallback sets responded; the DialogWatcher thread
                // then notices within about two seconds and dismisses it.
                showDialog(codeDialogId);
                new DialogWatcher().start();
                isSent = true;
            }
        }
        
        return isSent;
    }
    
    /**
     * 验证并提交
     */
    private void validateAndSubmit(){
        //检查验证码
        if(OfficeTextUtil.isEmpty(codeEdit.getText().toString())){
            // Checks run in order: code, mobile, password characters, then length between 8 and 20
            // inclusive. The first failure shows a toast, focuses that field and stops. For
            // example, a 7-character password fails the minimum and a 21-character one fails the
            // maximum.
            DialogUtils.showToast((Context) this, (Object) "请输入验证码");
            codeEdit.requestFocus();
        }
        //检查电话号码
        else if(OfficeTextUtil.isEmpty(mobileEdit.getText().toString())){
            DialogUtils.showToast((Context) this, (Object) "请输入手机号码");
            mobileEdit.requestFocus();
        }
        //检查密码合法性
        else if(!(OfficeTextUtil.isAlphanumeric(pwdEdit.getText().toString())) ){
            DialogUtils.showToast((Context) this, (Object) "密码不符合规则，须由数字+字母组成");
            pwdEdit.requestFocus();
        }
        //检查密码长度
        else if(pwdEdit.getText().toString().length()<8){
            DialogUtils.showToast((Context) this, (Object) "请输入最少八位数的密码");
            pwdEdit.requestFocus();
        }
        else if(pwdEdit.getText().toString().length()>20) {
            DialogUtils.showToast((Context) this, (Object) "密码不能超过20位数");
            pwdEdit.requestFocus();
        }
        else{
            submitReset();
        }
        
    }

    /**
     * 提交重置
     */
    private void submitReset() {
        // Only reached after validateAndSubmit passed, so every field here is non-empty.
        if(-1==NetworkUtil.getNetworkType(this)){
            DialogUtils.showToast((Context) this, (Object) "没有网络，请检查您的网络");
        }else{
            resetCallback = new ResetCallback();
            resetRequest = new PasswordModifyRequest(application, resetCallback);
            
            // Only the uppercase MD5 hex of the password is sent. entId comes from the intent,
            // EntQueryCallback or onActivityResult, and defaults to 0.
            String passwordMD5 = OfficeTextUtil.md5Hex(pwdEdit.getText().toString() ).toUpperCase();
            // A false result means nothing was sent, so no dialog or watcher is started.
            if(!resetRequest.requestPasswordModify( passwordMD5, codeEdit.getText().toString(), mobileEdit.getText().toString(), entId)){
                DialogUtils.showToast((Context) this, (Object) "请求发送失败");
            }else{
                showDialog(submitDialogId);
                new DialogWatcher().start();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in EntQueryCallback, and
        // resultCode 200 is the value that screen must return. If the extra is missing, entId
        // becomes 0. This then switches to the password step, just as a single-enterprise result
        // does.
        if (requestCode == 1 && resultCode == 200) {
            entId = data.getLongExtra("entId", 0);

            // 完成
            finishButton.setText("完成");
            mobileLayout.setVisibility(View.GONE);
            pwdLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_left:
            // Both the back icon and its surrounding row close the screen.
            case R.id.rl_left:
                finish();
                break;
            case R.id.tv_get_code:
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	        // Hides the keyboard for the phone field before the request starts.
    	        imm.hideSoftInputFromWindow(mobileEdit.getWindowToken(),0);
                sendVerifyCode();
                break;
            case R.id.rl_show:
                // The whole row toggles the checkbox, and the checkbox state picks plain or
                // password input.
                showPwdCheck.setChecked(!showPwdCheck.isChecked());
                if(showPwdCheck.isChecked()){
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Moves the cursor back to the end after the input type change.
                pwdEdit.setSelection(pwdEdit.getText().length());
                break;
            case R.id.tv_finish:
                if (fromLogin) {
                    // The step is told apart by the button label, which changes to "完成" once an
                    // enterprise id is known. After that, the same button validates and submits.
                    if (finishButton.getText().toString().equals("下一步")) {
                        waitDialog = new DataLoadingDialog(this, "请稍候...", false);
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                        
                        // 60秒后如果没有返回，则自动关闭等待对话框
                        handler.postDelayed(new Runnable(){  
                            @Override
                            public void run() {  
                                if (null != waitDialog && waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                    waitDialog = null;
                                }
                            }
                        }, 60000);
                        
                        // 获取企业列表
                        EntListRequest entListRequest = new EntListRequest(application, new EntQueryCallback(), mobileEdit.getText().toString());
                        // Here the code is lowercased before hashing, unlike the plain code text
                        // sent in submitReset.
                        entListRequest.requestEntList(mobileEdit.getText().toString(), OfficeTextUtil.md5Hex(codeEdit.getText().toString().toLowerCase()).toUpperCase(), String.valueOf(1));
                        
                    } else {
                        validateAndSubmit();
                    }
                } else {
                    validateAndSubmit();
                }
                break;
            default:
                break;
        }
    }
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Pushed onto ActivityStackManager here and popped in onDestroy.
        ActivityStackManager.getInstance().pushActivity(this);
        // 不需要标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modify_password);
        application = (MainApplication)this.getApplication();
        // The same private "config" preferences that ResetCallback writes the encrypted password
        // to.
        prefs = super.getSharedPreferences("config", Context.MODE_PRIVATE);

        // 获取传过来的参数
        Intent i = getIntent();
        fromLogin = i.getBooleanExtra("isFromLogin", false);
        entId = i.getLongExtra("entId", 0);
        
        // 监听短信数据库
        smsObserver = new SmsObserver(handler);
        Uri SMS_INBOX = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
        
        // initViews depends on prefs and fromLogin, which are both set above.
        initViews();
        registerSmsReceiver();

        // Resets the static flag, which an earlier instance or its onDestroy may have left true.
        responded = false;
    }

    /**
     * On any SMS provider change, it reads the newest inbox message and posts the six-character
     * code extracted from its body into the code field.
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
                // Sorting by _id descending puts the most recent message in the first row.
                cursor = managedQuery(Uri.parse("content://sms/inbox"),
                        new String[] { "_id", "address", "read", "body" }, null,
                        null, "_id desc");
                if (cursor != null && cursor.getCount() > 0) {
                    // Moves from the initial position -1 to the first row, which is the newest
                    // message.
                    cursor.moveToNext();

                    int body = cursor.getColumnIndex("body");

                    final String bodyStr = cursor.getString(body);

                    // 这里是获取手机上收到的短信，根据特定字符在搜索的短信内容，
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            codeEdit.setText(OfficeTextUtil.extractSixCharCode(bodyStr));
                            codeEdit.setSelection(codeEdit.getText().length());
                        }
                    });
                }
                   
            } catch (Exception e) {
                Logger.error("", "Exception:" + e.getMessage());
            }

            // Below ICE_CREAM_SANDWICH the cursor is closed here. On later versions managedQuery
            // leaves the cursor to the activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }
        }
    };

    /**
     * The Activity calls this the first time showDialog is used with an id. Later calls with the
     * same id reuse the cached dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case codeDialogId:
                codeDialog = new DataLoadingDialog(ModifyPasswordActivity.this, 
                        "正在验证手机号码，请稍候...", false);
                codeDialog.show();
                dialog = codeDialog;
                break;
                
            case submitDialogId:
                submitDialog = new DataLoadingDialog(ModifyPasswordActivity.this, 
                        "正在处理，请稍候...", false);
                submitDialog.show();
                dialog = submitDialog;
                break;
                
            default:
                break;
        }
        
        return dialog;
    }
    
    /**
     * Polls every 2000 ms until responded becomes true. It then dismisses whichever of the code or
     * submit dialogs is showing (code first) and clears the flag. If neither is showing, it exits
     * and leaves the flag set. An interrupt is swallowed and polling continues.
     */
    class DialogWatcher extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(2000);
                    if (responded) {
                        if (null != codeDialog && codeDialog.isShowing()) {
                            dismissDialog(codeDialogId);
                            responded = false;
                            break;
                        } else if (null != submitDialog && submitDialog.isShowing()) {
                            dismissDialog(submitDialogId);
                            responded = false;
                            break;
                        } else {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    };
    
    /**
     * Sets responded first so the watcher closes the submit dialog whatever the result. Codes
     * handled: 0 success, 55 failure, 185 wrong code, 186 expired code. Other codes only close the
     * dialog.
     */
    class ResetCallback extends ProgressTask {
        
        @Override
        public void run() {
            responded = true;
            switch(getCode()){
                case 0:
                    DialogUtils.showToast((Context) ModifyPasswordActivity.this, (Object) "密码修改成功");
                    //将加密后的密码保存下来
                    SharedPreferences.Editor editor = prefs.edit();
                    // The saved value is the AES-encrypted uppercase MD5 hex of the new password,
                    // the same digest that was sent to the server.
                    editor.putString("password", AesUtil.encrypt("KEY_PLACEHOLDER", // 密钥
                            OfficeTextUtil.md5Hex(pwdEdit.getText().toString()).toUpperCase()));
                    editor.commit();
                    
                    // 提示需要登录
                    if (application.getToken() == -1) {
                        startActivity(new Intent(ModifyPasswordActivity.this, LoginActivity.class));
                    }
                    
                    finish();
                    
                    break;
                case 55:
                    DialogUtils.showToast((Context) ModifyPasswordActivity.this, (Object) "密码修改失败，请重试");
                    break;
                case 185:
                    DialogUtils.showToast((Context) ModifyPasswordActivity.this, (Object) "验证码错误");
                    codeEdit.setText("");
                    codeEdit.requestFocus();
                    responded = true;
                    break;
                case 186:
                    DialogUtils.showToast((Context) ModifyPasswordActivity.this, (Object) "验证码已过期");
                    // An expired code clears both the password and the code so the user starts the
                    // reset again.
                    pwdEdit.setText("");
                    codeEdit.setText("");
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Every branch sets responded, so the code dialog is always dismissed. Only code 0 starts the
     * resend countdown.
     */
    class CodeCallback extends ProgressTask {

        @Override
        public void run() {
            switch(getCode()){
                case 0:
                    DialogUtils.showToast((Context) ModifyPasswordActivity.this, (Object) "请求发送成功，验证码将以短信方式发送，请注意接收");
                    responded = true;
                    
                    //验证码发送成功后，将发送验证码按钮设置为不可点击，120秒后再可点击
                    getCodeButton.setClickable(false);
                    new Thread() {
                        int countdown = 120 ;
                        public void run() {
                            while(countdown>-1){
                                handler.sendEmptyMessage(countdown--);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    
                                }
                            }                           
                        }
                    }.start();
                    break;
                    
                case 55:
                    DialogUtils.showToast((Context) ModifyPasswordActivity.this, (Object) "短信验证码获取失败");
                    responded = true;
                    break;
                case 180:
                    DialogUtils.showToast((Context) ModifyPasswordActivity.this, (Object) "没有找到该号码的注册信息，请确认");
                    responded = true;
                    break;
                // Any unlisted code gets the same failure toast as code 55.
                default:
                    DialogUtils.showToast((Context) ModifyPasswordActivity.this, (Object) "短信验证码获取失败");
                    responded = true;
            }
        }
    }
    
    @Override  
    protected void onDestroy() {  
        // Setting the flag lets any running DialogWatcher exit at its next poll instead of looping
        // after the screen is gone.
        responded = true;
        if (null != smsReceiver) {
            unregisterReceiver(smsReceiver);
        }
        
        ActivityStackManager.getInstance().popActivity(this);
        // 取消注册数据监听
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();  
    }
    
    class EntQueryCallback extends ProgressTask {
        @Override
        public void run() {
            // Ignores progress updates and acts only when the request reaches 100.
            if (getPercent() == 100) {
                
                // Nulling the field also makes the 60-second timeout in onClick do nothing.
                if (null != waitDialog && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
                
                // Status 1 is taken as success, and getData is then treated as the enterprise
                // list.
                if (getStatus() == 1) {
                    // data为企业列表
                    List<EntInfo> data = (List<EntInfo>) getData();
                    
                    // Exactly one enterprise goes straight to the password step. Any other size,
                    // including zero, opens the selection screen, whose answer arrives in
                    // onActivityResult with request code 1.
                    if (data.size() == 1) {
                        entId = data.get(0).getEntId();
                        
                        // 完成
                        finishButton.setText("完成");
                        mobileLayout.setVisibility(View.GONE);
                        pwdLayout.setVisibility(View.VISIBLE);
                    } else {
                        // 传递数据
                        application.setTempEntInfo(data);
                        
                        // 跳转到选择企业的页面
                        Intent intent = new Intent();
                        intent.putExtra("isFromPwd", true);
                        intent.setClass(ModifyPasswordActivity.this, SelectEntActivity.class);
                        startActivityForResult(intent, 1);
                    }
                    
                } else {
                    Toast.makeText(ModifyPasswordActivity.this, "验证失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
            
        }
    }

    @Override
    protected void onResume() {
        // Registers this screen as the current context each time it returns to the foreground.
        ActivityStackManager.getInstance().setContext((Context) this);
        super.onResume();
    }
}
