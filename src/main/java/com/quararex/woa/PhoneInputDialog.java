/*
 * Builds and shows a modal phone-number dialog when run, so run must execute on the UI thread with
 * a Context able to host a dialog. The layout is a table with a title row, an optional
 * country-code spinner and a prefilled phone field. run then attaches PhoneKeyListener,
 * LoginDialogParams and PhoneCancelListener, handing each this instance. The key listener and the
 * confirm listener also receive the whole table layout, where the spinner carries id 102 and the
 * phone field id 101.
 */
package com.quararex.woa;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quararex.woa.android.callback.CustomMobileLoginCallBack;

/**
 * 显示输入手机号码的对话框 
 *
 */
final class PhoneInputDialog implements Runnable {
    /**
     * These fields are package-private and final, so the listeners that receive this instance can
     * read them. showSpinner comes from internationalMobile and autoFill from canFillMobile, and
     * run itself never reads callback or autoFill.
     */
    final CustomMobileLoginCallBack callback;
    final Context context;
    final String serviceName;
    final boolean autoFill;
    final boolean showSpinner;
    final String mobileNumber;

    PhoneInputDialog(Context ctx,boolean internationalMobile,
    		String phoneNumber,CustomMobileLoginCallBack cb,
    		String serName,boolean canFillMobile) {
    	context = ctx;
    	callback = cb;
    	serviceName = serName;
    	autoFill = canFillMobile;
    	showSpinner = internationalMobile;
    	mobileNumber = phoneNumber;
    }
	
	@Override
	public void run() {
    	
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setStretchAllColumns(true);
        tableLayout.setPadding(10, 0, 10, 0);
        TableRow titleLayout = new TableRow(context);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView mobileTitleTextView = new TextView(context);
        mobileTitleTextView.setText("请输入手机号码");
        titleLayout.addView(mobileTitleTextView);
        tableLayout.addView(titleLayout,
                new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        
        if (showSpinner) {
            TableRow codeLayout = new TableRow(context);
            codeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // Any exception while building the spinner, including one from
            // LoginHelper.getCountryCodes, is logged. The dialog is still shown, just without the
            // country-code row.
            try {
                Spinner codeSpinner = new Spinner(context);
                ArrayAdapter countryCodeAdapter = new ArrayAdapter(
                        context, android.R.layout.simple_spinner_item,
                        LoginHelper.getCountryCodes(context));
                codeSpinner.setAdapter(countryCodeAdapter);
                codeSpinner.setId(102);
                codeLayout.addView(codeSpinner);
                tableLayout.addView(codeLayout,
                        new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            } catch (Exception e) {
                Logger.error("MobileLoginUI", "显示国家代码列表出错", e);
            }
        }
        TableRow phoneLayout = new TableRow(context);     
        phoneLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        EditText mobileField = new CodeInputField(context);
        mobileField.setOnKeyListener(new PhoneKeyListener(this,
                mobileField,tableLayout));
        mobileField.setId(101);        
        // When no number was given, DeviceInfo supplies the device's number. Only the last 11
        // characters are kept, so a 13-character value loses its first 2.
        String phone = (StringUtil.isBlank(mobileNumber) ? DeviceInfo
                .getPhoneNumber(context) : mobileNumber);
        if (phone != null && phone.length() > 11){
            phone = phone.substring(phone.length() - 11, phone.length());
        }
        mobileField.setText(phone);
        phoneLayout.addView(mobileField);       
        tableLayout.addView(phoneLayout,
                new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);        
        alertDialogBuilder.setTitle("请输入手机号码");
        alertDialogBuilder.setView(tableLayout);
        alertDialogBuilder.setPositiveButton("确定",
        		new LoginDialogParams(this,tableLayout));        
        alertDialogBuilder.setNegativeButton("取消",new PhoneCancelListener(this));
        // Not cancelable, so back presses and outside taps do not dismiss it; only the two button
        // listeners end the dialog.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();

	}
	
}
