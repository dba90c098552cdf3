/*
 * Builds and shows a name/password dialog. Confirm sends both fields as a customLogin under
 * LoginApi.NAME_FIELDS through LoginHelper.runLogin; Cancel reports -10801020 straight to the
 * callback.
 */
package com.quararex.woa;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.PwdLoginCallBack;

/**
 * 用户名密码登录框. Confirm logs in by name (skipSecurity is sent as the force flag); the callback runs
 * on the main thread only when runOnMainThread is set. Must run on the UI thread.
 */
final class LoginScreen implements Runnable {
    private final Context context;
    private final boolean runOnMainThread;
    private final PwdLoginCallBack callback;
    private final boolean skipSecurity;
    private final String serviceName;

    LoginScreen(Context context, boolean runOnMainThread, PwdLoginCallBack callback, boolean skipSecurity,
            String serviceName) {
        this.context = context;
        this.runOnMainThread = runOnMainThread;
        this.callback = callback;
        this.skipSecurity = skipSecurity;
        this.serviceName = serviceName;
    }

    @Override
    public void run() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 0, 10, 0);
        final EditText userName = new EditText(context);
        userName.setHint("用户名");
        layout.addView(userName);
        final EditText password = new EditText(context);
        password.setHint("密码");
        // The combined flags make the field mask typed characters as a password.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(password);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("登录");
        builder.setView(layout);
        builder.setPositiveButton("确定", (dialog, which) -> {
            // Values are read only when the button is pressed, in NAME_FIELDS order: userName
            // first, then password.
            final String[] values = {userName.getText().toString(), password.getText().toString()};
            // skipSecurity goes to runLogin, which carries it into any captcha dialog, and to
            // customLogin as the force flag.
            LoginHelper.runLogin(context, callback, skipSecurity, runOnMainThread,
                    () -> LoginApi.customLogin(context, LoginApi.NAME_FIELDS, values, serviceName, skipSecurity));
        });
        // Cancel calls back directly on the UI thread, whatever runOnMainThread says.
        builder.setNegativeButton("取消",
                (dialog, which) -> callback.callBack(-10801020, OpenAPI.getStatusText(-10801020), null));
        // Back and an outside touch cannot dismiss the dialog, so it closes only through one of
        // the two buttons.
        builder.setCancelable(false);
        builder.show();
    }
}
