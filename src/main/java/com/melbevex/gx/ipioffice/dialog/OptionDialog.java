/*
 * Presents three actions in a dialog built from dialog_option: join black number, join white
 * number and delete. One constructor keeps the labels from the layout. The other supplies
 * replacement labels, and initView applies only the ones that are non-null. initView runs from
 * onCreate on first show, hooks all three views to OptionClickListener and sizes the window. Each
 * tap is routed by view id to the matching OptionListener method set through setListener.
 */
package com.melbevex.gx.ipioffice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;

public class OptionDialog extends Dialog {

    private Context context;
    private OptionListener listener;
    private String blackNumberText;
    private String whiteNumberText;
    private String deleteText;

    /**
     * The three labels stay null here. initView then leaves the text the layout gives them.
     */
    public OptionDialog(Context context) {
        super(context, R.style.VerifyDialogStyle);
        this.context = context;
    }

    /**
     * Any of the three labels may be null, which keeps the layout text for that item while the
     * others are replaced.
     */
    public OptionDialog(Context context, String blackNumberText, String whiteNumberText, String deleteText) {
        super(context, R.style.VerifyDialogStyle);
        this.context = context;
        this.blackNumberText = blackNumberText;
        this.whiteNumberText = whiteNumberText;
        this.deleteText = deleteText;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_option, null);
        setContentView(view);
        TextView tvJoinBlackNumber = findViewById(R.id.tv_join_black_number);
        TextView tvJoinWhiteNumber = findViewById(R.id.tv_join_white_number);
        TextView tvDelete = findViewById(R.id.tv_delete);
        // A null label skips setText, so that view keeps the text from dialog_option.
        if (blackNumberText != null) tvJoinBlackNumber.setText(blackNumberText);
        if (whiteNumberText != null) tvJoinWhiteNumber.setText(whiteNumberText);
        if (deleteText != null) tvDelete.setText(deleteText);
        tvJoinBlackNumber.setOnClickListener(new OptionClickListener());
        tvJoinWhiteNumber.setOnClickListener(new OptionClickListener());
        tvDelete.setOnClickListener(new OptionClickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.9F);
        // Unlike the width, the height uses screen height: a 1080 by 1920 screen gives a 972 by
        // 480 window.
        lp.height = (int) (d.heightPixels * 0.25);
        dialogWindow.setAttributes(lp);
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private class OptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each case calls listener directly, so setListener must come before the user can tap.
            switch (v.getId()) {
                case R.id.tv_join_black_number:
                    listener.onJoinBlackNumber();
                    break;
                case R.id.tv_join_white_number:
                    listener.onJoinWhiteNumber();
                    break;
                case R.id.tv_delete:
                    listener.onDelete();
                    break;
            }
        }
    }

    public interface OptionListener {
        void onJoinBlackNumber();

        void onJoinWhiteNumber();

        void onDelete();
    }
}
