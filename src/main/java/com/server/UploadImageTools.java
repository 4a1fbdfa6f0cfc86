/*
 * Picture helpers for uploads. They decode a content Uri at reduced size, stretch a bitmap to an
 * exact size, turn a bitmap into Base64 PNG or JPEG text, and save a bitmap as a PNG file.
 */
package com.server;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UploadImageTools {

	/** Decodes the picture at uri, halved until it fits maxWidth x maxHeight; null on failure. */
	public Bitmap getImgFromUri(Uri uri, int maxWidth, int maxHeight, Activity activity) {
		try {
			ContentResolver resolver = activity.getContentResolver();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// The first pass reads only the bounds. The stream is then used up, so the Uri is
			// opened again for the real decode.
			InputStream is = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			opts.inSampleSize = 1;
			// Unlike PictureServer, this loop halves while either side is too large. For 3000x2000
			// into 800x800: 2 gives 1500x1000, 4 gives 750x500, so the size is 4.
			while (opts.outWidth / opts.inSampleSize > maxWidth || opts.outHeight / opts.inSampleSize > maxHeight) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			is = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** Always a new bitmap: callers recycle bitmap afterwards. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Drawing into the full destination rectangle stretches the source and does not keep its
		// aspect ratio; the filter flag smooths the scaling.
		new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	public static String BitmapToBase64Str(Bitmap bitmap, int width, int height) {
		Bitmap small = zoomBitmap(bitmap, width, height);
		String result = toBase64(small, Bitmap.CompressFormat.PNG);
		// Only the scaled copy is recycled; the caller's bitmap is left alone.
		small.recycle();
		return result;
	}

	public static String BitmapToBase64Str2(Bitmap bitmap) {
		return toBase64(bitmap, Bitmap.CompressFormat.JPEG);
	}

	private static String toBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 matters only for JPEG, since PNG is lossless.
		bitmap.compress(format, 100, out);
		// Base64.DEFAULT inserts line breaks into long output.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static void savePhotoToSDCard(Bitmap bitmap, String path, String photoName) {
		try {
			File dir = new File(path);
			dir.mkdirs();
			// ".png" is always appended to photoName, and the directory is created first if it is
			// missing.
			FileOutputStream out = new FileOutputStream(new File(dir, photoName + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			// Failures are only printed, so the caller cannot tell whether the file was written.
			e.printStackTrace();
		}
	}
}
