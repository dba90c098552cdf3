/*
 * Shows a modal dialog asking for a verification code when run, so run must execute on the UI
 * thread with a Context able to host a dialog. It builds a title row and a CodeInputField with id
 * 111, then wires VerifyCodeKeyListener, VerifyCodeConfirmListener and VerifyCodeCancelListener,
 * each handed this instance. The dialog itself never calls the callback; it leaves that to those
 * listeners.
 */
package com.quararex.woa;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quararex.woa.android.callback.CustomMobileLoginCallBack;

/** 
 * 显示输入验证码的对话框
 *
 */
final class VerifyCodeDialog implements Runnable {
    /**
     * These fields are package-private and final, so the listeners that receive this instance can
     * read the callback, context and service name.
     */
    final CustomMobileLoginCallBack callback;
    final Context context;
    final String serviceName;

    VerifyCodeDialog(Context ctx, CustomMobileLoginCallBack cb,
            String serName) {
        context = ctx;
        callback = cb;
        serviceName = serName;        
    }

    @Override
    public void run() {

        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setStretchAllColumns(true);
        tableLayout.setPadding(10, 0, 10, 0);
        TableRow titleLayout = new TableRow(context);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView mobileTitleTextView = new TextView(context);
        mobileTitleTextView.setText("请输入验证码");
        titleLayout.addView(mobileTitleTextView);
        tableLayout.addView(titleLayout,
                new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));      
        TableRow fieldLayout = new TableRow(context);     
        fieldLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        EditText codeField = new CodeInputField(context);
        // The key listener receives both the field and the whole table layout.
        codeField.setOnKeyListener(new VerifyCodeKeyListener(this,
                codeField, tableLayout));
        codeField.setId(111);       
        fieldLayout.addView(codeField);       
        tableLayout.addView(fieldLayout,
                new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);        
        alertDialogBuilder.setTitle("请输入验证码");
        alertDialogBuilder.setView(tableLayout);
        // Unlike the phone dialog, which passes its table layout, this confirm listener gets the
        // code field directly.
        alertDialogBuilder.setPositiveButton("确定",new VerifyCodeConfirmListener(this, codeField));        
        alertDialogBuilder.setNegativeButton("取消",new VerifyCodeCancelListener(this));
        // Not cancelable, so back presses and outside taps are ignored; only the two buttons close
        // the dialog.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

}
