/*
 * Process-wide loader for local image files. A cache hit returns the bitmap at once. A miss
 * returns null and decodes a downscaled copy on a two-thread pool. The copy is stored in an LRU
 * cache keyed by path, and the result is posted to the callback on the main thread.
 */
package cn.ixleria.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片异步加载，带内存缓存
 */
public class NativeImageLoader {
	private static final NativeImageLoader mInstance = new NativeImageLoader();
	private final LruCache<String, Bitmap> mMemoryCache;
	private final ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// 缓存大小为最大内存的1/8（KB）
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are in KB to match cacheSize, so a bitmap under 1 KB counts as 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 有缓存则直接返回；否则返回null，在后台按size缩放加载后在主线程回调
	 */
	public Bitmap loadNativeImage(final String path, final Point size, final NativeImageCallBack callBack) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		// The size is copied now, so later changes to the Point do not affect this load.
		final int width = size.x;
		final int height = size.y;
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = decodeThumbBitmap(path, width, height);
				if (bm != null) {
					mMemoryCache.put(path, bm);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs even when decoding failed, with a null bitmap.
						callBack.onImageLoader(bm, path);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decodeThumbBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (width > 0 && height > 0) {
			// Doubles the sample while both halved sides still reach the target. For 4000x3000 and
			// a 200x200 target it stops at 8 and decodes 500x375.
			while (options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
