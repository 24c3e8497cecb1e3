/*
 * Asks the user to confirm or cancel, with the title and both button labels supplied by the
 * caller. The constructor only stores the strings. initView runs from onCreate on first show: it
 * inflates dialog_ok_cancle, sets the three texts and hooks both buttons to OkCancelClickListener.
 * That listener maps the confirm id to onConfirm and the cancle id to onCancel on the
 * OkCancelListener given through setListener. Neither branch dismisses the dialog.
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

public class OkCancelDialog extends Dialog {

    private Context context;
    private String title;
    private String confirmText;
    private String cancelText;
    private OkCancelListener listener;

    /**
     * The third argument is the confirm label and the fourth the cancel label. They are read only
     * when the view is built, so they are fixed once the dialog has been shown.
     */
    public OkCancelDialog(Context context, String title, String confirmText, String cancelText) {
        super(context, R.style.VerifyDialogStyle);
        this.context = context;
        this.title = title;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ok_cancle, null);
        setContentView(view);
        TextView tvTitle = view.findViewById(R.id.title);
        TextView tvConfirm = view.findViewById(R.id.confirm);
        TextView tvCancel = view.findViewById(R.id.cancle);
        tvTitle.setText(title);
        tvConfirm.setText(confirmText);
        tvCancel.setText(cancelText);
        tvConfirm.setOnClickListener(new OkCancelClickListener());
        tvCancel.setOnClickListener(new OkCancelClickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.9F);
        // Height is 40% of screen width, not of screen height: a 1080-pixel-wide screen gives a
        // 972 by 432 window.
        lp.height = (int) (d.widthPixels * 0.4F);
        dialogWindow.setAttributes(lp);
    }

    public void setListener(OkCancelListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private class OkCancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both cases call listener without a check, so it must be set before either button is
            // tapped.
            switch (v.getId()) {
                case R.id.confirm:
                    listener.onConfirm();
                    break;
                case R.id.cancle:
                    listener.onCancel();
                    break;
            }
        }
    }

    public interface OkCancelListener {
        void onConfirm();

        void onCancel();
    }
}
