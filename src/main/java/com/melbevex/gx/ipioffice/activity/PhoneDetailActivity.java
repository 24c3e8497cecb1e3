/*
 * Shows the detail screen for one contact and offers message, call, SMS, forward and save actions
 * on it. The contact comes either from the group directory (srcType 2) or from the personal
 * contact store. onCreate runs initData to read the intent extras, then initViews, which queries
 * the matching DAO, fills the labels and sets phoneNumber, displayName and photoBitmap, the fields
 * that the later actions read. The share sheet and the full-screen photo are overlays added to
 * contentLayout on demand; a click or the back key removes them and resets their fields to null.
 * Forwarding may detour through NexusActivity, whose result returns through onActivityResult, and
 * saving turns the loaded data into a new Contact through buildContact.
 */
package com.melbevex.gx.ipioffice.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.model.Company;
import com.melbevex.gx.ipioffice.model.Contact;
import com.melbevex.gx.ipioffice.model.Email;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.Phone;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.receiver.PhoneCallReceiver;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.DensityUtil;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SmsThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact Details of Cell Phone Number
 *
 */
public class PhoneDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context activityContext = PhoneDetailActivity.this;
    private ViewGroup contentLayout;
    private TextView emailView;
    private ImageView photoView;
    /**
     * Id of the contact to show, defaulting to 0 when the extra is missing; it is also compared
     * with MainApplication.contactId to block messaging oneself and passed to MsgChatActivity as
     * the selected contact.
     */
    private long rawContactId;
    private long deptId;
    private String displayName;
    private String phoneNumber;
    private String[] phoneNumbers;
    private Bitmap photoBitmap;
    /**
     * The value 3, which is also the default when the extra is absent, makes the message action
     * refuse to open a chat.
     */
    private int accountStatus;
    private boolean isPartnerContact;
    /**
     * Both overlays are inflated lazily and set back to null when removed, so the next show
     * inflates a fresh view.
     */
    private View shareView;
    private View fullScreenView;
    private MainApplication application;
    /**
     * 2 selects the group-directory lookup by rawContactId and deptId into grpContact; any other
     * value loads a personal contact into contact, so initViews sets at most one of the two.
     */
    private int srcType;
    private Contact contact;
    private GrpContact grpContact;
    private DataLoadingDialog progressDialog;
    private DepartmentDao deptHelper;
    private boolean isNexus;

    /**
     * Shortens a dotted department path to the text before its third dot; null or empty input
     * gives "" and a path with fewer than three dots is returned unchanged.
     */
    private CharSequence formatDept(String dept) {
        CharSequence result = dept;
        if (OfficeTextUtil.isEmpty(dept)) {
            result = "";
        } else {
            // The first two dots become dashes of the same length, so the next dot found is the
            // third one at its original index: "A.B.C.D" becomes "A-B-C.D", j is 5, and the result
            // is "A.B.C".
            int j = dept.replaceFirst("\\.", "-").replaceFirst("\\.", "-").indexOf(".");
            if (j != -1) {
                result = dept.subSequence(0, j);
            }
        }
        return result;
    }

    /**
     * Must run before initViews, which reads every field set here; missing extras fall back to ids
     * 0, account status 3, not a partner, srcType 0 (the personal path) and isNexus true.
     */
    private void initData() {
        application = (MainApplication) getApplication();
        deptHelper = new DepartmentDao(activityContext);
        Intent intent = getIntent();
        rawContactId = intent.getLongExtra("raw_contact_id", 0);
        deptId = intent.getLongExtra("dept_id", 0);
        accountStatus = intent.getIntExtra("account_status", 3);
        isPartnerContact = intent.getBooleanExtra("is_partner_contact", false);
        srcType = intent.getIntExtra("src_type", 0);
        isNexus = intent.getBooleanExtra("isNexus", true);
    }

    /**
     * Wires every clickable view to onClick, then loads the contact chosen by srcType and fills
     * the labels; when the lookup returns null the labels keep their layout values and phoneNumber
     * and displayName stay null.
     */
    private void initViews() {
        contentLayout = (ViewGroup) this.findViewById(R.id.layContain);
        RelativeLayout rlRight = (RelativeLayout) findViewById(R.id.rl_right);
        rlRight.setOnClickListener(this);
        ImageView imgRight = (ImageView) findViewById(R.id.img_activity_right);
        imgRight.setImageResource(R.drawable.share_or_sava_selector);
        imgRight.setOnClickListener(this);
        ImageView imgLeft = (ImageView) findViewById(R.id.img_activity_left);
        imgLeft.setImageResource(R.drawable.back_selector);
        imgLeft.setOnClickListener(this);
        RelativeLayout rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
        rlLeft.setOnClickListener(this);
        TextView noticeTitle = (TextView) findViewById(R.id.tv_activity_title);
        noticeTitle.setText(getString(R.string.detail));
        RelativeLayout msgLayout = (RelativeLayout) super.findViewById(R.id.layout_msg);
        msgLayout.setOnClickListener(this);
        RelativeLayout phoneLayout = (RelativeLayout) super.findViewById(R.id.layout_phone);
        phoneLayout.setOnClickListener(this);
        RelativeLayout smsLayout = (RelativeLayout) super.findViewById(R.id.layout_sms);
        smsLayout.setOnClickListener(this);
        photoView = (ImageView) super.findViewById(R.id.iv_photo);
        photoView.setOnClickListener(this);
        TextView nameView = (TextView) super.findViewById(R.id.tv_name);
        TextView deptView = (TextView) super.findViewById(R.id.tv_dept);
        TextView titleView = (TextView) super.findViewById(R.id.tv_position);
        TextView phoneView = (TextView) super.findViewById(R.id.tv_phone);
        emailView = (TextView) super.findViewById(R.id.tv_email);

        //binding data
        if (srcType == 2) {
            grpContact = application.getGrpContactDao().getContactDetail(rawContactId, deptId);
            if (grpContact != null) {
                // The full department path is stored on grpContact so that formatDept here and
                // buildContact later can read it; a null path is stored as "", which formatDept
                // also turns into "".
                String deptName = deptHelper.getAllName(grpContact.getDept_id());
                grpContact.setDeptName(deptName == null ? "" : deptName);
                phoneNumber = grpContact.getPhone();
                displayName = grpContact.getName();
                nameView.setText(displayName);
                // Group photos come only from the application's in-memory cache keyed by the
                // contact id; on a miss photoBitmap is null and the ImageView is given no bitmap.
                photoBitmap =
                        application.getBitmapFromMemCache(grpContact.get_id());
                photoView.setImageBitmap(photoBitmap);
                deptView.setText(formatDept(grpContact.getDeptName()));
                titleView.setText(grpContact.getPosition());
                phoneView.setText(grpContact.getPhone());
                emailView.setText(grpContact.getEmail());
            }
        } else {
            contact = application.getPerDao().getContact(
                    rawContactId);
            if (contact != null) {
                displayName = contact.getDisplayName();

                // Moves the first phone whose type name equals the literal below to the front, so
                // index 0, which becomes phoneNumber, prefers it; the loop breaks right after the
                // move because the list was just reordered, e.g. [work, match, home] becomes
                // [match, work, home].
                List<Phone> phoneList = contact.getPhones();
                int size = phoneList.size();
                for (int i = 0; i < size; i++) {
                    if ("手机号码".equals(phoneList.get(i).getTypeName())) {
                        Phone phone = phoneList.get(i);
                        phoneList.remove(phone);
                        phoneList.add(0, phone);
                        break;
                    }
                }
                phoneNumber = phoneList.get(0).getNumber();
                nameView.setText(displayName);
                if (contact.getPhoto() != null) {
                    photoBitmap = BitmapUtils.bytesToBitmap(contact.getPhoto());
                    photoView.setImageBitmap(photoBitmap);
                } else {
                    // Without a stored photo, a bundled avatar resource that BitmapUtils picks
                    // from the phone number is decoded instead.
                    photoBitmap = BitmapFactory.decodeResource(activityContext.getResources(),
                            BitmapUtils.getAvatarResId(phoneNumber));
                    photoView.setImageBitmap(photoBitmap);
                }
                // Personal contacts carry no department or position, so both labels are cleared.
                deptView.setText("");
                titleView.setText("");
                phoneView.setText(phoneNumber);
                if (contact.getEmails().size() > 0) {
                    emailView.setText(contact.getEmails().get(0).getAddres());
                }
                // Collects every number of the contact in the order contact.getPhones() returns
                // them.
                phoneNumbers = new String[contact.getPhones().size()];
                for (int i = 0; i < contact.getPhones().size(); i++) {
                    phoneNumbers[i] = contact.getPhones().get(i).getNumber();
                }
            }
        }
        // Copies phoneNumber through the legacy text ClipboardManager; returning false reports the
        // long press as not consumed.
        phoneView.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager manager = (ClipboardManager) activityContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setText(phoneNumber);
                Toast.makeText(PhoneDetailActivity.this, "内容已复制", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

    }

    /**
     * Builds a new Contact for the personal store from the loaded data and the email label.
     */
    private Contact buildContact() {
        Contact c = new Contact();
        // The photo is copied only while the ImageView holds a drawable, taken from grpContact
        // when one was loaded and otherwise from contact.
        if (photoView.getDrawable() != null) {
            if (grpContact == null) {
                c.setPhoto(contact.getPhoto());
            } else {
                c.setPhoto(grpContact.getPhoto());
            }
        }
        c.setDisplayName(displayName);
        List<Phone> phoneList = new ArrayList<Phone>();
        // Numbers are added only for group contacts that have extension data, in the order mobile,
        // short number, office, home, with blank ones skipped; otherwise the phone list stays
        // empty.
        if (grpContact == null || grpContact.getContactExt() == null) {
            //联系人
        } else {
            //手机
            if (OfficeTextUtil.isNotBlank(phoneNumber)) {
                Phone p = new Phone();
                p.setType(ContactsContract.CommonDataKinds.
                        Phone.TYPE_MOBILE);
                p.setNumber(phoneNumber);
                phoneList.add(p);
            }
            //短号
            String shortNum = grpContact.getContactExt().getShortNum();
            if (OfficeTextUtil.isNotBlank(shortNum)) {
                Phone p = new Phone();
                p.setType(ContactsContract.CommonDataKinds.
                        Phone.TYPE_OTHER);
                p.setNumber(shortNum);
                phoneList.add(p);
            }
            //办公
            String officePhone = grpContact.getContactExt().getOfficePhone();
            if (OfficeTextUtil.isNotBlank(officePhone)) {
                Phone p = new Phone();
                p.setType(ContactsContract.CommonDataKinds.
                        Phone.TYPE_WORK);
                p.setNumber(officePhone);
                phoneList.add(p);
            }
            //家庭
            String homePhone = grpContact.getContactExt().getHomePhone();
            if (OfficeTextUtil.isNotBlank(homePhone)) {
                Phone p = new Phone();
                p.setType(ContactsContract.CommonDataKinds.
                        Phone.TYPE_HOME);
                p.setNumber(homePhone);
                phoneList.add(p);
            }
        }
        c.setPhones(phoneList);
        Company company = new Company();
        company.setType(Constants.typeDepartment);
        // The department title is the shortened path from formatDept, or "" for a personal
        // contact.
        company.setTitle(grpContact == null ? "" : formatDept(grpContact.getDeptName()).toString());
        ArrayList<Company> arrCompany = new ArrayList<Company>();
        arrCompany.add(company);
        c.setCompanies(arrCompany);

        // Exactly one email is always added, copied from the label text, so its address may be
        // empty.
        List<Email> emailList = new ArrayList<Email>();
        Email email = new Email();
        email.setAddres(emailView.getText().toString());
        emailList.add(email);
        c.setEmails(emailList);
        return c;
    }

    /**
     * Shows photoBitmap over the screen at full screen size, scaled to fit with its aspect ratio
     * kept, and centered.
     */
    private void showFullScreenPhoto() {
        int width = 0;
        int height = 0;
        int bitmapWidth = 0;
        int bitmapHeight = 0;
        if (fullScreenView == null) {
            width = DensityUtil.getScreenWidth(activityContext);
            height = DensityUtil.getScreenHeight(activityContext);
            fullScreenView = LayoutInflater.from(activityContext).inflate(R.layout.img_full_screen, null);
            ImageView imageView = (ImageView) fullScreenView.findViewById(R.id.iv_full_screen);
            RelativeLayout relativeLayout = (RelativeLayout) fullScreenView.findViewById(R.id.rl_layout);
            RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(width, height);
            // Without a bitmap the ImageView keeps the layout parameters from the layout file.
            if (photoBitmap != null) {
                bitmapWidth = photoBitmap.getWidth();
                bitmapHeight = photoBitmap.getHeight();
                RelativeLayout.LayoutParams lp1;
                // This compares the ratios by cross-multiplying. For a 1080x1920 screen and a
                // 540x540 bitmap: 1080*540 <= 1920*540, so the width limits and the image is 1080
                // by 1080*540/540=1080.
                if ((long) width * bitmapHeight <= (long) height * bitmapWidth) {
                    lp1 = new RelativeLayout.LayoutParams(width,
                            width * bitmapHeight / bitmapWidth);
                } else {
                    // When the bitmap is relatively taller, the height limits: for a 1080x1920
                    // screen and a 100x400 bitmap, 1080*400=432000 > 1920*100=192000, so the image
                    // is 1920*100/400=480 by 1920.
                    lp1 = new RelativeLayout.LayoutParams(height * bitmapWidth / bitmapHeight,
                            height);
                }
                lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                imageView.setLayoutParams(lp1);
            }

            imageView.setImageBitmap(photoBitmap);
            imageView.setOnClickListener(this);
            relativeLayout.setLayoutParams(lp0);
            relativeLayout.setOnClickListener(this);
        }
        // Attaching the overlay shows it; clicks on the image or its backdrop reach onClick, which
        // removes it.
        contentLayout.addView(fullScreenView);
    }

    /**
     * Shows the sheet whose top entry forwards the card and whose center entry saves it locally;
     * cancel and the gray backdrop close it, all through onClick.
     */
    private void showShareMenu() {
        if (shareView == null) {
            shareView = LayoutInflater.from(activityContext).inflate(R.layout.view_share_or_save, null);

            TextView viewCancel = (TextView) shareView.findViewById(R.id.tv_cancel);
            viewCancel.setOnClickListener(this);

            TextView topTv = (TextView) shareView.findViewById(R.id.tv_top);
            topTv.setText(getResources().getString(R.string.transpond));
            topTv.setOnClickListener(this);

            TextView centerTv = (TextView) shareView.findViewById(R.id.tv_center);
            centerTv.setText(getResources().getString(R.string.save_to_txl));
            centerTv.setOnClickListener(this);

            shareView.findViewById(R.id.view_gray).setOnClickListener(this);
        }
        contentLayout.addView(shareView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 104 is the one the forward action uses for NexusActivity; on result 105 the same
        // ChooseContactActivity share as the direct path is started, with the text "name number".
        switch (requestCode) {
            case 104:
                switch (resultCode) {
                    case 105:
                        Intent shareIntent = new Intent(this, ChooseContactActivity.class);
                        shareIntent.putExtra("choose_type", 3);
                        shareIntent.putExtra("msg_type", 1);
                        shareIntent.putExtra(Constants.isShare, true);
                        shareIntent.putExtra("msg_content", displayName
                                + " " + phoneNumber);
                        startActivity(shareIntent);
                        break;
                }
        }
    }

    /**
     * click listener
     */
    @Override
    public void onClick(View v) {
        // Handles every click registered in initViews, showShareMenu and showFullScreenPhoto.
        switch (v.getId()) {
            case R.id.img_activity_left:
            case R.id.rl_left:
                finish();
                break;
            case R.id.img_activity_right:
            case R.id.rl_right:
                showShareMenu();
                break;
            case R.id.iv_full_screen:
            case R.id.rl_layout:
                contentLayout.removeView(fullScreenView);
                fullScreenView = null;
                break;
            case R.id.iv_photo:
                showFullScreenPhoto();
                break;
            case R.id.layout_msg:
                // Guards run in order: partner contact, the signed-in user's own id, then account
                // status 3; the first one that matches shows a toast and returns without opening a
                // chat.
                if (isPartnerContact) {
                    Toast.makeText(activityContext, "关联企业联系人不能发送消息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (rawContactId == MainApplication.contactId) {
                    Toast.makeText(activityContext, "暂不支持向自己发送消息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (accountStatus == 3) {
                    Toast.makeText(activityContext, "不能给未开户的联系人发消息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // MsgChatActivity receives a one-element list holding only this contact's id.
                List<SelectedContact> sclist = new ArrayList<SelectedContact>();
                SelectedContact sc = new SelectedContact();
                sc.selected_contact_id = rawContactId;
                sclist.add(sc);
                Intent intentMsgChat = new Intent(activityContext,
                        MsgChatActivity.class);
                intentMsgChat.putParcelableArrayListExtra(
                        Constants.contactList,
                        (ArrayList<SelectedContact>) sclist);
                startActivity(intentMsgChat);
                break;
            // To dial a phone number
            case R.id.layout_phone:
                // add a flag for call out
                if (srcType == 2 && grpContact != null) {
                    // Before dialing a group contact, its id and department id are written to
                    // static fields of PhoneCallReceiver; personal contacts leave those fields
                    // untouched.
                    PhoneCallReceiver.pendingRangeStart = grpContact.get_id();
                    PhoneCallReceiver.pendingRangeEnd = grpContact.getDept_id();
                }
                Uri uri = Uri.parse("tel:" + phoneNumber);
                // ACTION_CALL places the call directly rather than opening the dialer, which needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                startActivity(intent);
                break;
            case R.id.layout_sms:
                // An IllegalArgumentException from any step here, such as the thread lookup, is
                // caught and shown as a toast, and SmsActivity is not started.
                try {
                    Intent smsIntent = new Intent(this, SmsActivity.class);
                    long thread_id = SmsThreadUtils.getThreadId(
                            activityContext, phoneNumber);
                    smsIntent.putExtra("thread_id", thread_id);
                    smsIntent.putExtra("address", phoneNumber);
                    smsIntent.putExtra("person", displayName);
                    startActivity(smsIntent);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(activityContext,
                            "无法获取短信会话，请检查是否给予短信权限",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_top:
                // Forwarding is refused when the stored number equals the marker string checked
                // here: for srcType 2 the check uses grpContact, and a null grpContact passes;
                // otherwise it uses the first phone of contact.
                if (srcType == 2) {
                    if (grpContact != null && "无权限".equals(grpContact.getPhone())) {
                        Toast.makeText(activityContext, "无权限，不能转发名片！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else if ("无权限".equals(contact.getPhones().get(0).getNumber())) {
                    Toast.makeText(activityContext, "无权限，不能转发名片！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // With AppConfig.safetyEnabled the share waits for NexusActivity's result under
                // request 104; otherwise ChooseContactActivity opens at once with the same extras
                // used in onActivityResult.
                if (AppConfig.safetyEnabled) {
                    Intent nexusIntent = new Intent(this, NexusActivity.class);
                    nexusIntent.putExtra("safety_sign", 104);
                    startActivityForResult(nexusIntent, 104);
                } else {
                    Intent shareIntent = new Intent(this, ChooseContactActivity.class);
                    shareIntent.putExtra("choose_type", 3);
                    shareIntent.putExtra("msg_type", 1);
                    shareIntent.putExtra(Constants.isShare, true);
                    shareIntent.putExtra("msg_content", displayName
                            + " " + phoneNumber);
                    startActivity(shareIntent);
                }
                // The sheet is removed and its field cleared on both paths, so the next menu press
                // inflates it again.
                contentLayout.removeView(shareView);
                shareView = null;
                break;
            case R.id.view_gray:
            case R.id.tv_cancel:
                contentLayout.removeView(shareView);
                shareView = null;
                break;
            case R.id.tv_center:
                // buildContact runs before the marker check, so its result is dropped when saving
                // is refused; that refusal also breaks before the removal and leaves the sheet
                // open.
                Contact c = buildContact();
                if (grpContact != null && "无权限".equals(grpContact.getPhone())) {
                    Toast.makeText(activityContext, "无权限，不能存到本地！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Saving runs synchronously on this thread, with the loading dialog shown and
                // dismissed within this call; a positive id means success and sends the broadcast
                // below, and a blank name skips saving without a message.
                if (OfficeTextUtil.isNotBlank(c.getDisplayName())) {
                    progressDialog = new DataLoadingDialog(activityContext,
                            "处理中...", false);
                    progressDialog.show();
                    long id = application.getPerDao().saveContact(c, false);
                    if (id > 0) {
                        DialogUtils.showToast(activityContext, "保存联系人到本地成功！");
                        c.set_id(id);
                        sendBroadcast(new Intent(
                                "com.melbevex.gx.ipioffice.action_action_flush_personcontact"));
                        progressDialog.dismiss();
                    } else {
                        DialogUtils.showToast(activityContext, "保存联系人到本地失败！");
                        progressDialog.dismiss();
                    }
                }
                contentLayout.removeView(shareView);
                shareView = null;
                break;
        }
    }

    /**
     * The layout must be set before initViews looks up views, and initData must run before
     * initViews; the activity registers with ActivityStackManager here and unregisters in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.phone_detail);
        ActivityStackManager.getInstance().pushActivity(this);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    /**
     * Back first closes the share sheet, then the full-screen photo, each only while it is
     * attached to contentLayout; with neither open the key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareView != null && contentLayout.indexOfChild(shareView) != -1) {
                contentLayout.removeView(shareView);
                shareView = null;
                return true;
            } else if (fullScreenView != null && contentLayout.indexOfChild(fullScreenView) != -1) {
                contentLayout.removeView(fullScreenView);
                fullScreenView = null;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls BaseActivity.resumeAndCheck with 1 when isNexus is set, which is the default, and with
     * 0 otherwise, then makes this activity the current context in ActivityStackManager.
     */
    @Override
    protected void onResume() {
        if (isNexus) {
            super.resumeAndCheck(1);
        } else {
            super.resumeAndCheck(0);
        }
        ActivityStackManager.getInstance().setContext(this);
    }

}
