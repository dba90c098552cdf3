/*
 * Draws a one-pixel dashed divider line into a bitmap as wide as the screen, optionally with a
 * V-shaped notch dipping down from the top edge. The first getArrowLine builds a density-scaled
 * dash pattern and passes it to the second, which does all the drawing in the divider colour.
 */
package com.renvanex.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.renvanex.reader.R;

/**
 * 自定义工具类
 */
public final class BitmapUtils {

	/**
	 * 创建切角背景
	 * 
	 * @param context
	 * @param width
	 *            夹角宽度
	 * @param height
	 *            夹角高度
	 * @param start
	 *            夹角开始位置
	 */
	public static Bitmap getArrowLine(Context context, int width, int height,
			int start) {
		final float scale = context.getResources().getDisplayMetrics().density;

		// create the effect
		float[] intervals = { 2.7f * scale, 1.4f * scale, 2.7f * scale,
				1.4f * scale };
		// Dashes and gaps are multiplied by screen density so they keep the same physical length
		// on any screen, and phase 1 shifts where the pattern starts by one pixel.
		PathEffect effect = new DashPathEffect(intervals, 1);

		return getArrowLine(context, width, height, start, effect);
	}

	/**
	 * 创建切角背景
	 * 
	 * @param context
	 * @param width
	 *            夹角宽度
	 * @param height
	 *            夹角高度
	 * @param start
	 *            夹角开始位置
	 * @param effect
	 *            线条样式
	 */
	public static Bitmap getArrowLine(Context context, int width, int height,
			int start, PathEffect effect) {
		int w = ResourceReader.getDisplay(context).widthPixels;
		// The bitmap is always as wide as the display, whatever width is passed; width only sizes
		// the notch.
		Bitmap bitmap = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// To draw a series of point
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(context.getResources().getColor(R.color.divider));
		p.setStyle(Paint.Style.STROKE);
		p.setPathEffect(effect);
		p.setStrokeWidth(1);

		if (width != 0) {
			canvas.drawLine(0, 0, start, 0, p);
			// Example: start 100, width 40, height 20 gives segments along the top from 0 to 100,
			// down to (120,20), back up to (140,0), then on to the right edge. width / 2 is
			// integer division.
			canvas.drawLine(start, 0, start + width / 2, height, p);
			canvas.drawLine(start + width / 2, height, start + width, 0, p);
			canvas.drawLine(start + width, 0, w, 0, p);
		} else {
			canvas.drawLine(0, 0, w, 0, p);
		}
		return bitmap;
	}

}
