package com.melbevex.gx.ipioffice.fileopen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Opens a file in another app with ACTION_VIEW: its MediaStore content URI when the media store
 * has it, else its file URI, typed by the MIME type that MimeTypeHelper gives for its extension.
 */
public final class FileOpener {

	/**
	 * @param chooser  true to let the user pick the app every time, under the given title
	 * @param mimeType the type to open the file as; null looks it up by the file's extension
	 */
	public static void open(Context context, File file, boolean chooser, String mimeType, String title) {
		if (mimeType == null) {
			mimeType = MimeTypeHelper.getMimeType(context, file.getName());
		}
		Uri uri = MediaStoreHelper.getMediaUri(context.getContentResolver(), file);
		if (uri == null) {
			uri = Uri.fromFile(file);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (chooser) {
			intent = Intent.createChooser(intent, title);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
