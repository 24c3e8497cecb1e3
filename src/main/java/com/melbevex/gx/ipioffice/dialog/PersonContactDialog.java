/*
 * Offers edit, delete, collect and move actions in a dialog built from dialog_person_contact_l_c.
 * initView is called from onCreate when the dialog is first shown. It inflates the layout,
 * attaches a PersonContactClickListener to each of the four views and sizes the window. The click
 * listener switches on the view id and calls the matching PersonContactListener method, so the
 * listener must be set with setListener before any tap. Nothing here dismisses the dialog after a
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

public class PersonContactDialog extends Dialog {

    private Context context;
    private PersonContactListener listener;

    public PersonContactDialog(Context context) {
        super(context, R.style.VerifyDialogStyle);
        this.context = context;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_person_contact_l_c, null);
        setContentView(view);
        TextView tvEdit = view.findViewById(R.id.p_c_l_c_edit);
        TextView tvDelete = view.findViewById(R.id.p_c_l_c_delete);
        TextView tvCollect = view.findViewById(R.id.p_c_l_c_collect);
        TextView tvMove = view.findViewById(R.id.p_c_l_c_move);
        tvEdit.setOnClickListener(new PersonContactClickListener());
        tvDelete.setOnClickListener(new PersonContactClickListener());
        tvCollect.setOnClickListener(new PersonContactClickListener());
        tvMove.setOnClickListener(new PersonContactClickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.9F);
        // Both sizes are derived from screen width: on a 1080-pixel-wide screen the window is 972
        // by 432 pixels.
        lp.height = (int) (d.widthPixels * 0.4F);
        dialogWindow.setAttributes(lp);
    }

    public void setListener(PersonContactListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private class PersonContactClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // An id outside the four cases falls through with no call. Each matched case needs a
            // non-null listener.
            switch (v.getId()) {
                case R.id.p_c_l_c_edit:
                    listener.onEdit();
                    break;
                case R.id.p_c_l_c_delete:
                    listener.onDelete();
                    break;
                case R.id.p_c_l_c_collect:
                    listener.onCollect();
                    break;
                case R.id.p_c_l_c_move:
                    listener.onMove();
                    break;
            }
        }
    }

    public interface PersonContactListener {
        void onEdit();

        void onDelete();

        void onCollect();

        void onMove();
    }
}
