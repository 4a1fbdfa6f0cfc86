/*
 * Downloads a file over HTTP into "updata.apk" at the root of external storage, updating a
 * progress dialog as bytes arrive. It returns the written file, and any I/O error propagates to
 * the caller.
 */
package com.server;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

	/** Downloads the APK at path to external storage, reporting progress into pd. */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		InputStream is = conn.getInputStream();
		// getContentLength returns -1 when the server sends no length, and the dialog's maximum is
		// set to that value.
		pd.setMax(conn.getContentLength());
		// The fixed name means each download overwrites the previous file.
		File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		int total = 0;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			// Progress is counted in bytes, matching the maximum set from the content length.
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		return file;
	}
}
