/*
 * Shows one message with a confirm control in a dialog styled by R.style.VerifyDialogStyle. The
 * constructor only stores the context and the text. onCreate, which Dialog runs on first show,
 * calls initView to build the view from dialog_ok and size the window. A tap on confirm goes to
 * the MessageListener given through setListener, so that listener must be set before the user can
 * tap.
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

public class MessageDialog extends Dialog {

    private Context context;
    private MessageListener listener;
    private String message;

    public MessageDialog(Context context, String message) {
        super(context, R.style.VerifyDialogStyle);
        this.context = context;
        this.message = message;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ok, null);
        setContentView(view);
        TextView tvTitle = findViewById(R.id.title);
        TextView tvConfirm = findViewById(R.id.confirm);
        // The message is placed in the title view, the only text this dialog fills.
        tvTitle.setText(message);
        tvConfirm.setOnClickListener(new MessageClickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Both sizes come from screen width: a 1080-pixel-wide screen gives a window of 972 by 432
        // pixels.
        lp.width = (int) (d.widthPixels * 0.9F);
        lp.height = (int) (d.widthPixels * 0.4F);
        dialogWindow.setAttributes(lp);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private class MessageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm:
                    // listener is read at tap time, so it can be set after construction, but it
                    // must not be null when confirm is tapped.
                    listener.onConfirm();
                    break;
            }
        }
    }

    public interface MessageListener {
        void onConfirm();
    }
}
