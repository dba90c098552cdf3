package com.quararex.woa;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quararex.woa.android.callback.PwdLoginCallBack;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Builds and shows a modal captcha prompt; run() creates views and a dialog, so it must execute on
 * a thread with a Looper, normally the UI thread.
 */
final class CaptchaDialog implements Runnable {
	final Context context;
	final String imageUrl;
	final String initialText;
	final String hint;
	final PwdLoginCallBack callback;
	final boolean flag;

	CaptchaDialog(Context paramContext, String paramString1,
			String paramString2, String paramString3,
			PwdLoginCallBack pwdLoginCallBack, boolean paramBoolean) {
		this.context = paramContext;
		this.imageUrl = paramString1;
		this.initialText = paramString2;
		this.hint = paramString3;
		this.callback = pwdLoginCallBack;
		this.flag = paramBoolean;
	}

	@Override
	public void run() {
		LinearLayout localLinearLayout = new LinearLayout(this.context);
		localLinearLayout.setOrientation(1);
		localLinearLayout.setPadding(10, 0, 10, 0);
		final ImageView localImageView = new ImageView(this.context);
		// Ids 10 and 20 let the confirm listener find the image and text field inside the layout
		// it receives.
		localImageView.setId(10);
		// The image is fetched on a worker thread, since run() is on the UI thread: the dialog
		// appears at once and the picture follows when the download finishes.
		new Thread(new Runnable() {
			public void run() {
				try {
					URLConnection localURLConnection = new URL(imageUrl)
							.openConnection();
					localURLConnection.connect();
					InputStream in = localURLConnection.getInputStream();
					try {
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						LoginState.mainHandler.post(new Runnable() {
							public void run() {
								localImageView.setImageBitmap(bitmap);
							}
						});
					} finally {
						in.close();
					}
				} catch (Exception localException1) {
					localException1.printStackTrace();
				}
			}
		}).start();
		localLinearLayout.addView(localImageView);
		EditText localEditText = new EditText(this.context);
		localEditText.setId(20);
		// A null initial text leaves the field empty rather than calling setText(null).
		if (this.initialText != null)
			localEditText.setText(this.initialText);
		localLinearLayout.addView(localEditText);
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
		localBuilder.setTitle("请输入验证码");
		localBuilder.setView(localLinearLayout);
		CaptchaConfirmListener confirmListener = new CaptchaConfirmListener(this, localLinearLayout);
		localBuilder.setPositiveButton("确定", confirmListener);
		CaptchaCancelListener cancelListener = new CaptchaCancelListener(this);
		localBuilder.setNegativeButton("取消", cancelListener);
		// Not cancelable, so back or outside taps cannot dismiss it; only the two buttons close
		// it.
		localBuilder.setCancelable(false);
		localBuilder.show();
	}
}
