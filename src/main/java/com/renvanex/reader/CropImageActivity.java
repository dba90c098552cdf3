/*
 * onCreate decodes and crops into the cropped field, which onClick later compresses. Any read or
 * decode failure finishes the activity before the confirm listener is set, so onClick runs only
 * with a bitmap.
 */
package com.renvanex.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.utils.ELog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 头像裁剪: 取所给图片中间的正方形, 确定后写入缓存文件, 以该文件的绝对路径作为结果 Intent 的 action 返回.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			Bitmap source = BitmapFactory.decodeStream(in);
			in.close();
			// The side is the shorter edge and the offsets centre it: a 400x300 image gives size
			// 300 and origin (50, 0).
			int size = Math.min(source.getWidth(), source.getHeight());
			cropped = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
					(source.getHeight() - size) / 2, size, size);
		} catch (Exception e) {
			ELog.e("读取图片失败," + e.getMessage());
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
		findViewById(R.id.crop_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		File out = new File(getCacheDir(), "avatar_crop.jpg");
		try {
			// The file name is fixed, so each confirm overwrites the previous crop.
			FileOutputStream os = new FileOutputStream(out);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
			os.close();
			setResult(RESULT_OK, new Intent(out.getAbsolutePath()));
		} catch (Exception e) {
			ELog.e("保存裁剪图片失败," + e.getMessage());
		}
		// finish runs even when saving fails, leaving no result set, so the caller sees the
		// default RESULT_CANCELED.
		finish();
	}
}
