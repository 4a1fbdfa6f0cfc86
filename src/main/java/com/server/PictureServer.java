/*
 * Loads pictures from URLs into ImageViews off the main thread, caching each download as a file. A
 * shared three-thread pool fetches and decodes, and a main-looper handler posts the bitmap back.
 * Stale results are dropped by comparing the view's tag with the URL.
 */
package com.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureServer {
	/**
	 * Static, so every PictureServer instance shares the same three download threads and the same
	 * main-thread handler.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(3);
	private static Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private File cacheDir;

	public PictureServer(Context context, File cacheDir) {
		this.context = context;
		this.cacheDir = cacheDir;
	}

	public void asyncDownPic(ImageView iv, String url, File cacheDir, int width, int height, Object a, Object b) {
		asyncDownPic2(iv, url, cacheDir, width, height, a, b, null);
	}

	/** Shows the picture only if iv's tag still equals url when it arrives. */
	public void asyncDownPic2(final ImageView iv, final String url, final File cacheDir, final int width,
			final int height, Object a, Object b, final ImageView.ScaleType scaleType) {
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url, cacheDir, width, height);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						// Recycled list rows change their tag, so a late bitmap for an earlier URL
						// is ignored.
						if (url.equals(iv.getTag())) {
							if (scaleType != null) {
								iv.setScaleType(scaleType);
							}
							iv.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url, File dir, int width, int height) {
		try {
			if (dir == null) {
				// The directory falls back from the argument, to the constructor's cacheDir, to
				// the app cache directory.
				dir = cacheDir != null ? cacheDir : context.getCacheDir();
			}
			dir.mkdirs();
			File file = new File(dir, url.replaceAll("[^\\w.]", "_"));
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				InputStream is = conn.getInputStream();
				// Writing to a temporary file and renaming it afterwards means an interrupted
				// download never sits under the cache name that the exists() check trusts.
				File tmp = new File(dir, file.getName() + ".tmp");
				OutputStream os = new FileOutputStream(tmp);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.close();
				is.close();
				tmp.renameTo(file);
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			opts.inSampleSize = 1;
			// The loop halves only while both sides stay above twice the target. For an 800x600
			// file and an 80x80 target: 2 gives 400x300, 4 gives 200x150, and 150 is not above
			// 160, so the size is 4.
			while (opts.outWidth / opts.inSampleSize > width * 2 && opts.outHeight / opts.inSampleSize > height * 2) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (Exception e) {
			// Any failure yields null, and asyncDownPic2 then leaves the view unchanged.
			return null;
		}
	}
}
