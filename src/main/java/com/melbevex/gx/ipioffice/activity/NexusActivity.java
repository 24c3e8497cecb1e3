/*
 * Shows a pattern-password screen whose job is picked by the integer extra "safety_sign": setting,
 * clearing or resetting the stored pattern, or checking it before something else goes ahead.
 * onCreate reads the intent extras and the "SHARED_SAFETY" preferences in initParams, then
 * initViews builds a ContentView from the stored pattern and a callback. The callback drives the
 * tip TextView and, on a match, hands the pattern string to onPasswordEntered. That method saves
 * or clears the pattern, clears pending-check flags in AppConfig, sets a result code for the sign,
 * and finishes.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.util.DensityUtil;
import com.melbevex.gx.ipioffice.view.ContentView;
import com.melbevex.gx.ipioffice.view.Drawl;

public class NexusActivity extends Activity implements OnClickListener {
    private TextView titleView;
    private Context context = this;
    private TextView safetyTipView;
    /**
     * Mode selector from the intent, default 0; onPasswordEntered has cases only for 1–8, 104,
     * 106, 108 and 110, and any other value just finishes.
     */
    private int safetySign;
    /**
     * When true the screen has no way out: the back arrow is hidden and onKeyDown consumes every
     * key.
     */
    private boolean safetyRun;
    private int screenWidth;
    private int screenHeight;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nexus);
        initParams();
        initViews();
    }

    private void initParams() {
        // AppConfig.safetyCanceled is shared static state, so it is cleared on each open; only a
        // back press on this screen sets it again.
        AppConfig.safetyCanceled = false;
        safetySign = getIntent().getIntExtra("safety_sign", 0);
        safetyRun = getIntent().getBooleanExtra("safety_run", false);
        screenWidth = DensityUtil.getScreenWidth(context);
        screenHeight = DensityUtil.getScreenHeight(context);

        // This preferences file holds the SAFETY_SIGN boolean and the SAFETY_PASS string written
        // by saveSafetyPass.
        prefs = getSharedPreferences("SHARED_SAFETY",
                Context.MODE_PRIVATE);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_activity_title);

        // Only sign 1 gets the gesture-password title; every other sign, including the default 0,
        // gets the enter-password title.
        switch (safetySign) {
        case 1:
            titleView.setText("手势密码");
            break;

        default:
            titleView.setText("请输入密码");
            break;
        }
        safetyTipView = (TextView) findViewById(R.id.tv_safety);
        safetyTipView
                .setTextColor(getResources().getColor(R.color.nexus_pwd_errow));
        ImageView mImageView = (ImageView) findViewById(R.id.img_activity_left);
        mImageView.setImageResource(R.drawable.back_selector);
        // With safetyRun, rl_left gets no listener, and the arrow's listener cannot fire because
        // the arrow is invisible.
        if (safetyRun) {
            mImageView.setVisibility(View.INVISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.rl_left)).setOnClickListener(this);
        }
        mImageView.setOnClickListener(this);

        FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.body_layout);
        // Null when no pattern was ever saved or after sign 2 cleared it; ContentView gets it
        // together with safetySign.
        String localPass = prefs.getString("SAFETY_PASS", null);
        Drawl.PatternCallback mPatternCallback = new Drawl.PatternCallback() {

            @Override
            public void onTooShort() {
                // 少于4位
                safetyTipView.setVisibility(View.VISIBLE);
                safetyTipView.setTextColor(getResources().getColor(
                        R.color.nexus_pwd_errow));
                safetyTipView.setText("手势密码至少4位");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // In reset mode (sign 3) the tip goes back to the reset prompt after 1000
                        // ms instead of hiding.
                        if (safetySign == 3) {
                            showSafetyTip("请输入重置密码");
                        } else {
                            safetyTipView.setText(null);
                            safetyTipView.setVisibility(View.GONE);
                        }
                    }
                }, 1 * 1000);
            }

            @Override
            public void onFirstDrawn() {
                // 重复提示第一次密码
                showSafetyTip("请再次确认密码");
            }

            @Override
            public void onMismatch() {
                safetyTipView.setVisibility(View.VISIBLE);
                safetyTipView.setTextColor(getResources().getColor(
                        R.color.nexus_pwd_errow));
                safetyTipView.setText("手势密码与上一次不一致");
                Handler handler = new Handler();
                // After 1000 ms the mismatch error is replaced by the confirm prompt again, so the
                // user redraws the second pattern.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showSafetyTip("请再次确认密码");
                    }
                }, 1 * 1000);

            }

            @Override
            public void onMatched(String passwordStr) {
                onPasswordEntered(passwordStr);
            }

            @Override
            public void onError() {
                // 密码错误
                safetyTipView.setVisibility(View.VISIBLE);
                safetyTipView.setTextColor(getResources().getColor(
                        R.color.nexus_pwd_errow));
                safetyTipView.setText("密码错误，请重试");
                Handler handler = new Handler();
                // The wrong-pattern message is cleared and hidden 1000 ms later.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        safetyTipView.setText(null);
                        safetyTipView.setVisibility(View.GONE);
                    }
                }, 1 * 1000);

            }
        };

        // ContentView gets the full screen size, the mode, the stored pattern and the callback,
        // and is given body_layout through setParentView.
        ContentView mContentView = new ContentView(this, screenWidth,
                screenHeight, safetySign, localPass, mPatternCallback);
        mContentView.setParentView(mFrameLayout);
    }

    /**
     * Every path, including an unknown sign, ends in finish(). Example: sign 7 clears
     * safetyOaPending and safetyPending, then returns result 115.
     */
    private void onPasswordEntered(String passwordStr) {
        Intent mIntent = null;
        switch (safetySign) {
        case 1:
            // Sign 1 stores the pattern with SAFETY_SIGN true, broadcasts action_update_open and
            // returns 101.
            saveSafetyPass(true, passwordStr);
            mIntent = new Intent("com.melbevex.gx.ipioffice.action_update_open");
            sendBroadcast(mIntent);
            setResult(101);
            break;
        case 2:

            // Sign 2 writes SAFETY_SIGN false; putString with null removes SAFETY_PASS from the
            // preferences.
            saveSafetyPass(false, null);
            mIntent = new Intent("com.melbevex.gx.ipioffice.action_update_show");
            sendBroadcast(mIntent);
            break;
        case 3:

            // Sign 3 stores the new pattern without broadcasting or setting a result.
            saveSafetyPass(true, passwordStr);
            break;
        case 4:

            // Sign 4 opens SafetyManagerActivity with isNexus false and returns 101 to the caller.
            mIntent = new Intent(this, SafetyManagerActivity.class);
            mIntent.putExtra("isNexus", false);
            startActivity(mIntent);
            setResult(101);
            break;
        case 5:

            // Signs 5–8 and 104–110 only clear flags; 6 and 110 set no result here.
            resetSafetyFlags(safetySign);
            setResult(103);
            break;
        case 6:

            resetSafetyFlags(safetySign);
            break;

        case 7:

            resetSafetyFlags(safetySign);
            setResult(115);
            break;

        case 8:

            resetSafetyFlags(safetySign);
            setResult(117);
            break;

        case 104:

            resetSafetyFlags(safetySign);
            setResult(105);

            break;

        case 106:

            resetSafetyFlags(safetySign);
            setResult(107);
            break;

        case 108:

            resetSafetyFlags(safetySign);
            setResult(109);

            break;

        case 110:

            resetSafetyFlags(safetySign);
            break;
        }
        finish();
    }

    private void saveSafetyPass(boolean isSave, String passwordStr) {
        Editor mEditor = prefs.edit();
        mEditor.putBoolean("SAFETY_SIGN", isSave);
        mEditor.putString("SAFETY_PASS", passwordStr);
        // commit() writes synchronously, so the values are stored before finish() runs.
        mEditor.commit();
    }

    private void showSafetyTip(String safetyTips) {
        safetyTipView.setVisibility(View.VISIBLE);
        safetyTipView.setTextColor(Color.BLACK);
        safetyTipView.setText(safetyTips);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_activity_left:
        case R.id.rl_left:
            // For every sign except 1, 2 and 4, backing out marks the shared check as canceled;
            // the result is 101 either way.
            if ((safetySign != 1)
                    && (safetySign != 2)
                    && (safetySign != 4)) {
                AppConfig.safetyCanceled = true;
            }
            setResult(101);
            finish();
            break;
        }

    }

    // 验证通过后清除与该标记对应的待验证状态
    private void resetSafetyFlags(int flag) {
        // Only signs 5, 7 and 8 clear a flag of their own; safetyPending is cleared for every flag
        // passed in.
        switch (flag) {
        case 5:

            AppConfig.safetyGroupPending = false;
            break;

        case 7:

            AppConfig.safetyOaPending = false;
            break;

        case 8:

            AppConfig.safetyPersonPending = false;
            break;
        }
        AppConfig.safetyPending = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(101);
        prefs = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so back cannot close the screen while safetyRun is set.
        if (safetyRun) {
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            // Same rule as the back arrow in onClick: cancel is flagged except for signs 1, 2 and
            // 4.
            if ((safetySign != 1)
                    && (safetySign != 2)
                    && (safetySign != 4)) {
                AppConfig.safetyCanceled = true;
            }
            setResult(101);
            return super.onKeyDown(keyCode, event);
        }
    }
}
