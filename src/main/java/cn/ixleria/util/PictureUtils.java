/*
 * Loads a picture from a file path or a resource id, shrunk to about the screen's size, and frees
 * an ImageView's bitmap. Both loaders decode twice. The first pass reads only the bounds into
 * outWidth and outHeight. setSampleSize turns those into a power-of-two inSampleSize, and the
 * second pass decodes the pixels. toDrawable then wraps the bitmap and turns a null bitmap into a
 * null result.
 */
package cn.ixleria.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class PictureUtils {

	/**
	 * 按屏幕大小缩放加载图片文件，失败返回null
	 */
	public static BitmapDrawable getScaledDrawable(Activity a, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		setSampleSize(a, options);
		return toDrawable(a, BitmapFactory.decodeFile(path, options));
	}

	/**
	 * 按屏幕大小缩放加载图片资源，失败返回null
	 */
	public static BitmapDrawable getScaledDrawable(Activity a, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(a.getResources(), resId, options);
		setSampleSize(a, options);
		return toDrawable(a, BitmapFactory.decodeResource(a.getResources(), resId, options));
	}

	/**
	 * 回收ImageView中的图片
	 */
	public static void cleanImageView(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable d = imageView.getDrawable();
		// The view lets go of the drawable before its bitmap is recycled, so it never draws a
		// recycled bitmap; drawables other than BitmapDrawable are left alone.
		imageView.setImageDrawable(null);
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			((BitmapDrawable) d).getBitmap().recycle();
		}
	}

	// 图片比屏幕大时按2的幂缩小
	private static void setSampleSize(Activity a, BitmapFactory.Options options) {
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		int inSampleSize = 1;
		// Doubles while either side, halved once more, still reaches the screen's size; e.g. a
		// 4000x3000 image on a 1080x1920 screen stops at 2 (4000/4 = 1000 < 1080, 3000/4 = 750 <
		// 1920) and decodes at 2000x1500.
		while (options.outWidth / (inSampleSize * 2) >= dm.widthPixels
				|| options.outHeight / (inSampleSize * 2) >= dm.heightPixels) {
			inSampleSize *= 2;
		}
		// Without this the second decode would again return only the bounds and no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
	}

	private static BitmapDrawable toDrawable(Activity a, Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(a.getResources(), bitmap);
	}
}
