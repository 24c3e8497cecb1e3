/*
 * Settings screen with one master check box and eight category check boxes for the tanping remind
 * options. A box shows as checked when its stored value in app.getMsgRemind() is 0. Tapping a row
 * flips its box, then writes 0 for checked or 1 for unchecked to the MsgRemind held by
 * MainApplication and to MsgRemindDao under the field's name. The master box also shows or hides
 * parentTanpLayout. The activity registers itself with ActivityStackManager on create and removes
 * itself on destroy.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MsgRemindDao;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

public class TanpRemindActivity extends Activity implements View.OnClickListener {

    private MainApplication app;

    /**
     * Saves each change by field name, while the same value is also set on the application's
     * MsgRemind, so both copies stay equal after every tap.
     */
    private MsgRemindDao prefs;

    /**
     * Visible only while the master box is checked; hiding it leaves the stored category values
     * unchanged.
     */
    private LinearLayout parentTanpLayout;
    private CheckBox remindTanpingBox, msgTanpingBox, emailTanpingBox, gtasksTanpingBox, noticeTanpingBox, gzlistTanpingBox,
                    scheduleTanpingBox, voteTanpingBox, activityTanpingBox;

    private void initObjects() {
        // Must run before initViews, which reads app.getMsgRemind() for every box and would throw
        // while app is still null.
        prefs = new MsgRemindDao(this);
        app = (MainApplication) getApplication();
    }

    private void initViews() {
        ImageView bakImg = findViewById(R.id.img_activity_left);
        bakImg.setImageResource(R.drawable.back_selector);
        bakImg.setOnClickListener(this);
        RelativeLayout leftLayout = findViewById(R.id.rl_left);
        leftLayout.setOnClickListener(this);
        TextView titleText = findViewById(R.id.tv_activity_title);
        titleText.setText(getString(R.string.remind_tanping));

        parentTanpLayout = findViewById(R.id.layout_parent_tanping);

        LinearLayout remindTanping = findViewById(R.id.layout_remind_tanping);
        remindTanping.setOnClickListener(this);
        remindTanpingBox = findViewById(R.id.cb_remind_tanping);
        // A stored 0 means on and any other value means off, for this box and every box below.
        remindTanpingBox.setChecked(app.getMsgRemind().getRemindTanping() == 0);
        // The boxes are not clickable, so taps reach the row layout, whose listener saves the
        // change; the boxes have no listener of their own, so a direct toggle would change the
        // display without saving.
        remindTanpingBox.setClickable(false);
        // Initial visibility of the category rows follows the master box's stored state.
        if (remindTanpingBox.isChecked()) {
            parentTanpLayout.setVisibility(View.VISIBLE);
        } else {
            parentTanpLayout.setVisibility(View.GONE);
        }

        // Each category row below is wired the same way: the row gets the click listener and the
        // box only displays state.
        LinearLayout msgTanping = findViewById(R.id.layout_remind_msg_tanping);
        msgTanping.setOnClickListener(this);
        msgTanpingBox = findViewById(R.id.cb_remind_msg_tanping);
        msgTanpingBox.setChecked(app.getMsgRemind().getMsgTanping() == 0);
        msgTanpingBox.setClickable(false);

        LinearLayout emailTanping = findViewById(R.id.layout_remind_email_tanping);
        emailTanping.setOnClickListener(this);
        emailTanpingBox = findViewById(R.id.cb_remind_email_tanping);
        emailTanpingBox.setChecked(app.getMsgRemind().getEmailTanping() == 0);
        emailTanpingBox.setClickable(false);

        LinearLayout gtasksTanping = findViewById(R.id.layout_remind_gtasks_tanping);
        gtasksTanping.setOnClickListener(this);
        gtasksTanpingBox = findViewById(R.id.cb_remind_gtasks_tanping);
        gtasksTanpingBox.setChecked(app.getMsgRemind().getGtasksTanping() == 0);
        gtasksTanpingBox.setClickable(false);

        LinearLayout noticeTanping = findViewById(R.id.layout_remind_notice_tanping);
        noticeTanping.setOnClickListener(this);
        noticeTanpingBox = findViewById(R.id.cb_remind_notice_tanping);
        noticeTanpingBox.setChecked(app.getMsgRemind().getNoticeTanping() == 0);
        noticeTanpingBox.setClickable(false);

        LinearLayout gzlistTanping = findViewById(R.id.layout_remind_gzlist_tanping);
        gzlistTanping.setOnClickListener(this);
        gzlistTanpingBox = findViewById(R.id.cb_remind_gzlist_tanping);
        gzlistTanpingBox.setChecked(app.getMsgRemind().getGzlistTanping() == 0);
        gzlistTanpingBox.setClickable(false);

        LinearLayout scheduleTanping = findViewById(R.id.layout_remind_schedule_tanping);
        scheduleTanping.setOnClickListener(this);
        scheduleTanpingBox = findViewById(R.id.cb_remind_schedule_tanping);
        scheduleTanpingBox.setChecked(app.getMsgRemind().getScheduleTanping() == 0);
        scheduleTanpingBox.setClickable(false);

        LinearLayout voteTanping = findViewById(R.id.layout_remind_vote_tanping);
        voteTanping.setOnClickListener(this);
        voteTanpingBox = findViewById(R.id.cb_remind_vote_tanping);
        voteTanpingBox.setChecked(app.getMsgRemind().getVoteTanping() == 0);
        voteTanpingBox.setClickable(false);

        LinearLayout activityTanping = findViewById(R.id.layout_remind_activity_tanping);
        activityTanping.setOnClickListener(this);
        activityTanpingBox = findViewById(R.id.cb_remind_activity_tanping);
        activityTanpingBox.setChecked(app.getMsgRemind().getActivityTanping() == 0);
        activityTanpingBox.setClickable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy, so the manager's stack holds this screen only
        // while it exists.
        ActivityStackManager.getInstance().pushActivity(TanpRemindActivity.this);
        setContentView(R.layout.activity_tanp_remind);
        initObjects();
        initViews();
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume, so the manager points at this screen again after returning
        // from another one.
        ActivityStackManager.getInstance().setContext(TanpRemindActivity.this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_remind_tanping:
                // The box is flipped first and its new state then decides the value. For example,
                // a stored 1 shows as unchecked, and a tap checks the box and writes 0.
                remindTanpingBox.setChecked(!remindTanpingBox.isChecked());
                if (remindTanpingBox.isChecked()) {
                    app.getMsgRemind().setRemindTanping(0);
                    prefs.updateRemindField("remindTanping", 0);
                } else {
                    app.getMsgRemind().setRemindTanping(1);
                    prefs.updateRemindField("remindTanping", 1);
                }
                // Visibility follows the new state, so turning the master box off hides the
                // category rows at once.
                if (remindTanpingBox.isChecked()) {
                    parentTanpLayout.setVisibility(View.VISIBLE);
                } else {
                    parentTanpLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_remind_msg_tanping: // 第一个
                // Same flip-then-save rule as the master box, without the visibility change.
                msgTanpingBox.setChecked(!msgTanpingBox.isChecked());
                if (msgTanpingBox.isChecked()) {
                    app.getMsgRemind().setMsgTanping(0);
                    // The key string passed to updateRemindField has to match the field
                    // MsgRemindDao stores, because it is the only link between this row and the
                    // saved value.
                    prefs.updateRemindField("msgTanping", 0);
                } else {
                    app.getMsgRemind().setMsgTanping(1);
                    prefs.updateRemindField("msgTanping", 1);
                }
                break;
            case R.id.layout_remind_email_tanping: // 第二个
                emailTanpingBox.setChecked(!emailTanpingBox.isChecked());
                if (emailTanpingBox.isChecked()) {
                    app.getMsgRemind().setEmailTanping(0);
                    prefs.updateRemindField("emailTanping", 0);
                } else {
                    app.getMsgRemind().setEmailTanping(1);
                    prefs.updateRemindField("emailTanping", 1);
                }
                break;
            case R.id.layout_remind_gtasks_tanping: // 第三个
                gtasksTanpingBox.setChecked(!gtasksTanpingBox.isChecked());
                if (gtasksTanpingBox.isChecked()) {
                    app.getMsgRemind().setGtasksTanping(0);
                    prefs.updateRemindField("gtasksTanping", 0);
                } else {
                    app.getMsgRemind().setGtasksTanping(1);
                    prefs.updateRemindField("gtasksTanping", 1);
                }
                break;
            case R.id.layout_remind_notice_tanping: // 第四个
                noticeTanpingBox.setChecked(!noticeTanpingBox.isChecked());
                if (noticeTanpingBox.isChecked()) {
                    app.getMsgRemind().setNoticeTanping(0);
                    prefs.updateRemindField("noticeTanping", 0);
                } else {
                    app.getMsgRemind().setNoticeTanping(1);
                    prefs.updateRemindField("noticeTanping", 1);
                }
                break;
            case R.id.layout_remind_gzlist_tanping:
                // This row and the three after it follow the same flip-then-save rule with their
                // own keys.
                gzlistTanpingBox.setChecked(!gzlistTanpingBox.isChecked());
                if (gzlistTanpingBox.isChecked()) {
                    app.getMsgRemind().setGzlistTanping(0);
                    prefs.updateRemindField("gzlistTanping", 0);
                } else {
                    app.getMsgRemind().setGzlistTanping(1);
                    prefs.updateRemindField("gzlistTanping", 1);
                }
                break;
            case R.id.layout_remind_schedule_tanping:
                // Both the application copy and the stored copy change on every tap, so no
                // separate save step is needed on exit.
                scheduleTanpingBox.setChecked(!scheduleTanpingBox.isChecked());
                if (scheduleTanpingBox.isChecked()) {
                    app.getMsgRemind().setScheduleTanping(0);
                    prefs.updateRemindField("scheduleTanping", 0);
                } else {
                    app.getMsgRemind().setScheduleTanping(1);
                    prefs.updateRemindField("scheduleTanping", 1);
                }
                break;
            case R.id.layout_remind_vote_tanping:
                voteTanpingBox.setChecked(!voteTanpingBox.isChecked());
                if (voteTanpingBox.isChecked()) {
                    app.getMsgRemind().setVoteTanping(0);
                    prefs.updateRemindField("voteTanping", 0);
                } else {
                    app.getMsgRemind().setVoteTanping(1);
                    prefs.updateRemindField("voteTanping", 1);
                }
                break;
            case R.id.layout_remind_activity_tanping:
                activityTanpingBox.setChecked(!activityTanpingBox.isChecked());
                if (activityTanpingBox.isChecked()) {
                    app.getMsgRemind().setActivityTanping(0);
                    prefs.updateRemindField("activityTanping", 0);
                } else {
                    app.getMsgRemind().setActivityTanping(1);
                    prefs.updateRemindField("activityTanping", 1);
                }
                break;
            // The back button and its enclosing row both just close the screen, since every change
            // was already saved when it was tapped.
            case R.id.rl_left:
            case R.id.img_activity_left:
                finish();
                break;
            default:
                break;
        }
    }
}
