/*
 * Builds ACTION_VIEW intents that open a local file path with a fixed MIME type for Word,
 * PowerPoint, PDF, image, Excel or plain-text files. All of them go through getFileIntent.
 */
package com.server;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class GetIntent {

	public Intent getWordFileIntent(String path) {
		return getFileIntent(path, "application/msword");
	}

	public Intent getPptFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-powerpoint");
	}

	public Intent getPdfFileIntent(String path) {
		return getFileIntent(path, "application/pdf");
	}

	public Intent getImageFileIntent(String path) {
		return getFileIntent(path, "image/*");
	}

	public Intent getExcelFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-excel");
	}

	public Intent getTextFileIntent(String path) {
		return getFileIntent(path, "text/plain");
	}

	private Intent getFileIntent(String path, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a non-Activity context, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}
}
