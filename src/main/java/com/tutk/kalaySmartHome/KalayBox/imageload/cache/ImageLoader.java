package com.tutk.kalaySmartHome.KalayBox.imageload.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.tutk.kalaySmartHome.KalayBox.imageload.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the box's web server into ImageViews in the background, keeping them in
 * memory and in a file cache under {@link #FOLDER_NAME}, and tells the callback on the UI thread.
 */
public class ImageLoader {

	public static final String FOLDER_NAME = "KalayHome";

	public interface Callback {
		void onLoadImageViewOk(String url, ImageView imageView);

		void onLoadImageViewError(String errorCode, ImageView imageView);
	}

	private final Callback mCallback;
	private final File mCacheDir;
	/** Decoded images, up to an eighth of the heap; the least recently used go first. */
	private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final Map<ImageView, String> mRequested = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, Callback callback) {
		mCallback = callback;
		mCacheDir = new File(CommonUtil.getRootFilePath() + FOLDER_NAME + "/.cache");
		mCacheDir.mkdirs();
	}

	/** Shows the image at url in imageView; the flags leave out the memory or the file cache. */
	public void DisplayImage(final String url, final ImageView imageView, final boolean noMemoryCache, final boolean noFileCache) {
		mRequested.put(imageView, url);
		Bitmap cached = noMemoryCache ? null : mMemoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			mCallback.onLoadImageViewOk(url, imageView);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				String error = null;
				try {
					bitmap = load(url, noFileCache);
					if (bitmap == null) {
						error = "decode";
					} else {
						mMemoryCache.put(url, bitmap);
					}
				} catch (Exception e) {
					error = String.valueOf(e.getMessage());
				}
				final Bitmap result = bitmap;
				final String errorCode = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled view that now shows another url is left alone.
						if (!url.equals(mRequested.get(imageView))) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
							mCallback.onLoadImageViewOk(url, imageView);
						} else {
							mCallback.onLoadImageViewError(errorCode, imageView);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, boolean noFileCache) throws Exception {
		File file = getCacheFile(url);
		if (noFileCache || !file.exists()) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new Exception(String.valueOf(conn.getResponseCode()));
			}
			InputStream in = conn.getInputStream();
			OutputStream out = null;
			boolean complete = false;
			try {
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				complete = true;
			} finally {
				if (out != null) {
					out.close();
				}
				in.close();
				conn.disconnect();
				if (!complete) {
					file.delete();
				}
			}
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private File getCacheFile(String url) {
		return new File(mCacheDir, String.valueOf(url.hashCode()));
	}

	/** Forgets the images in memory and in the file cache. */
	public void clearCache() {
		mMemoryCache.evictAll();
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Forgets one image, after the file behind url was renamed, moved or deleted. */
	public void DeleteFileCache(String url) {
		mMemoryCache.remove(url);
		getCacheFile(url).delete();
	}
}
