/*
 * Dialog for changing a password: it shows three text fields and sends taps on both the confirm
 * and the cancel button to one listener supplied by the caller. That listener tells the buttons
 * apart by the tapped view, and the caller reads the field text through the three getters.
 */
package com.elvalio.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.elvalio.R;

/**
 * 修改密码对话框；确定、取消交给 LeaveMyDialogListener 处理
 */
public class PasswordDialog extends Dialog {

    public interface LeaveMyDialogListener {
        void onClick(View view);
    }

    private final EditText oldPassword;
    private final EditText newPassword;
    private final EditText confirmPassword;

    public PasswordDialog(Context context, int theme, final LeaveMyDialogListener listener) {
        super(context, theme);
        setContentView(R.layout.dialog_password);
        oldPassword = findViewById(R.id.old_password);
        newPassword = findViewById(R.id.new_password);
        confirmPassword = findViewById(R.id.confirm_password);
        // Both buttons share this listener, which passes the tapped view through unchanged, so the
        // caller has to switch on the view's id to tell confirm from cancel.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        findViewById(R.id.myok).setOnClickListener(onClickListener);
        findViewById(R.id.mycancle).setOnClickListener(onClickListener);
    }

    public String getUserOldStr() {
        return oldPassword.getText().toString();
    }

    public String getUserNewStr() {
        return newPassword.getText().toString();
    }

    public String getUserNewConfirmStr() {
        return confirmPassword.getText().toString();
    }
}
