/*
 * Shows a modal captcha prompt when run. run() builds a vertical layout holding an image
 * downloaded from imageUrl and a text field prefilled with initialText, then shows an alert
 * dialog. Its confirm and cancel buttons go to separate listeners that are given this object, and
 * through it the session, callback and force flag stored in the fields. run() creates views and a
 * dialog, so it has to be called on a thread with a Looper.
 */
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

final class CaptchaDialog implements Runnable {
	final Context context;
	final String imageUrl;
	final String initialText;
	final String captchaSession;
	final PwdLoginCallBack callback;
	final boolean force;

	CaptchaDialog(Context context, String imageUrl,
			String initialText, String captchaSession,
			PwdLoginCallBack pwdLoginCallBack, boolean force) {
		this.context = context;
		this.imageUrl = imageUrl;
		this.initialText = initialText;
		this.captchaSession = captchaSession;
		this.callback = pwdLoginCallBack;
		this.force = force;
	}

	@Override
	public void run() {
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 0, 10, 0);
		final ImageView imageView = new ImageView(this.context);
		imageView.setId(10);
		// The image is fetched on a worker thread, since run() is on the UI thread: the dialog
		// appears at once and the picture follows when the download finishes.
		new Thread(new Runnable() {
			public void run() {
				try {
					URLConnection connection = new URL(imageUrl)
							.openConnection();
					connection.connect();
					InputStream in = connection.getInputStream();
					try {
						// decodeStream returns null for data it cannot decode, and that null is
						// still posted, leaving the image empty.
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						// The bitmap is set through LoginState.mainHandler rather than here, so
						// the ImageView is never touched from the worker thread.
						LoginState.mainHandler.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		layout.addView(imageView);
		EditText captchaField = new EditText(this.context);
		// The field gets a fixed id inside the layout that is handed to the confirm listener.
		captchaField.setId(20);
		// With a null initialText the field starts empty.
		if (this.initialText != null)
			captchaField.setText(this.initialText);
		layout.addView(captchaField);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("请输入验证码");
		builder.setView(layout);
		CaptchaConfirmListener confirmListener = new CaptchaConfirmListener(this, layout);
		builder.setPositiveButton("确定", confirmListener);
		CaptchaCancelListener cancelListener = new CaptchaCancelListener(this);
		builder.setNegativeButton("取消", cancelListener);
		// The back key and outside taps do not close the dialog, so only the two buttons end it.
		builder.setCancelable(false);
		builder.show();
	}
}
