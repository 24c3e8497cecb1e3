/*
 * Shows a rename prompt built from dialog_rename, with a title and confirm and cancel labels
 * supplied by the caller. initView runs from onCreate on first show. It fills the three labels,
 * attaches RenameClickListener to the confirm and cancle views and sizes the window. A tap is
 * passed by view id to onConfirm or onCancel of the RenameListener set through setListener.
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
import android.widget.EditText;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;

public class RenameDialog extends Dialog {

    private Context context;
    private String title;
    private String confirmText;
    private String cancelText;
    private RenameListener listener;

    /**
     * The arguments run title, confirm label, cancel label. They are applied only when the view is
     * first built, so later changes to the caller's strings have no effect.
     */
    public RenameDialog(Context context, String title, String confirmText, String cancelText) {
        super(context, R.style.VerifyDialogStyle);
        this.context = context;
        this.title = title;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        setContentView(view);
        EditText etNumber = view.findViewById(R.id.et_dialog_number);
        TextView tvConfirm = view.findViewById(R.id.confirm);
        TextView tvTitle = view.findViewById(R.id.title);
        TextView tvCancel = view.findViewById(R.id.cancle);
        tvTitle.setText(title);
        tvConfirm.setText(confirmText);
        tvCancel.setText(cancelText);
        tvCancel.setOnClickListener(new RenameClickListener());
        tvConfirm.setOnClickListener(new RenameClickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.9F);
        // Both sizes come from screen width: a 1080-pixel-wide screen gives a 972 by 432 window.
        lp.height = (int) (d.widthPixels * 0.4F);
        dialogWindow.setAttributes(lp);
    }

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private class RenameClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so setListener must precede any tap on
            // confirm or cancle.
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

    public interface RenameListener {
        void onConfirm();

        void onCancel();
    }
}
