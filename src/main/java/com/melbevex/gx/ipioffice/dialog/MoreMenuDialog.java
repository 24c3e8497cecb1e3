/*
 * Offers four actions in a dialog built from dialog_show_more: attribute, rename, move and delete.
 * initView inflates and wires the layout, and onCreate calls it when the dialog is first shown.
 * Each of the four views gets its own MoreMenuClickListener. All of them route a tap by view id to
 * the matching method of the MoreMenuListener set through setListener. Nothing in this class
 * dismisses the dialog after a tap.
 */
package com.melbevex.gx.ipioffice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;

public class MoreMenuDialog extends Dialog {

    private Context context;
    private MoreMenuListener listener;

    public MoreMenuDialog(Context context) {
        super(context, R.style.VerifyDialogStyle);
        this.context = context;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_more, null);
        setContentView(view);
        TextView tvAttribute = view.findViewById(R.id.tv_attribute);
        TextView tvRename = view.findViewById(R.id.tv_rename);
        TextView tvMove = view.findViewById(R.id.tv_move);
        TextView tvDelete = view.findViewById(R.id.tv_delete);
        tvAttribute.setOnClickListener(new MoreMenuClickListener());
        tvRename.setOnClickListener(new MoreMenuClickListener());
        tvMove.setOnClickListener(new MoreMenuClickListener());
        tvDelete.setOnClickListener(new MoreMenuClickListener());
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 90% of screen width, e.g. 972 pixels on a 1080-pixel screen. Height follows the
        // content, unlike the fixed heights the other dialogs in this package set.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void setListener(MoreMenuListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private class MoreMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // An id outside the four cases is ignored. A matched case calls listener directly, so
            // setListener must come first or the tap throws a NullPointerException.
            switch (v.getId()) {
                case R.id.tv_attribute:
                    listener.onAttribute();
                    break;
                case R.id.tv_rename:
                    listener.onRename();
                    break;
                case R.id.tv_move:
                    listener.onMove();
                    break;
                case R.id.tv_delete:
                    listener.onDelete();
                    break;
            }
        }
    }

    public interface MoreMenuListener {
        void onAttribute();

        void onRename();

        void onMove();

        void onDelete();
    }
}
