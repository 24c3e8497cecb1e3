/*
 * Finds the MediaStore content URI for a local file by looking up its absolute path in the Files
 * table. It tries the "external" volume first and the "internal" volume second. Before the lookup,
 * the path is rewritten using emulated-storage roots that are read from environment variables
 * once, when the class loads. A URI comes back only when the matching row's media type is
 * something other than none; otherwise the result is null.
 */
package com.melbevex.gx.ipioffice.fileopen;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public final class MediaStoreHelper {
	/**
	 * Read once in the static block below. Path remapping is applied only when all three values
	 * are non-empty.
	 */
	private static final String emulatedSource;
	private static final String emulatedTarget;
	private static final String externalStorage;

	static {
		emulatedSource = System.getenv("EMULATED_STORAGE_SOURCE");
		emulatedTarget = System.getenv("EMULATED_STORAGE_TARGET");
		externalStorage = System.getenv("EXTERNAL_STORAGE");
	}

	public static final Uri[] mediaContentUris = {
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI };

	public static Uri getMediaUri(final ContentResolver resolver,
			final File file) {
		// The path is remapped first so that it has the same form as the paths stored in the DATA
		// column.
		final String path = MediaStoreHelper.remapStoragePath(file
				.getAbsolutePath());
		Uri uri = MediaStoreHelper.queryMediaUri(resolver, path, "external");

		if (uri == null) {
			uri = MediaStoreHelper.queryMediaUri(resolver, path, "internal");

			if (uri == null) {
				uri = null;
			}
		}

		return uri;
	}

	private static Uri queryMediaUri(final ContentResolver resolver,
			final String path, final String volName) {
		Uri uri = null;
		final String[] projection = { MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.MEDIA_TYPE };
		final Uri mediaUri = MediaStore.Files.getContentUri(volName);
		// The path is bound as a selection argument, so only rows whose DATA equals it exactly can
		// match.
		final Cursor cursor = resolver.query(mediaUri, projection,
				MediaStore.Files.FileColumns.DATA + " = ?",
				new String[] { path }, null);

		try {
			if (cursor != null) {
				// Only the first matching row is read.
				if (cursor.moveToNext()) {
					final int type = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));

					// Rows typed MEDIA_TYPE_NONE give no URI, so files that are not media fall
					// through to null.
					if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
						final long id = cursor.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));

						// For example, row id 42 on the external volume gives the volume's files
						// URI with "/42" appended.
						uri = Uri.withAppendedPath(mediaUri, String.valueOf(id));
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return uri;
	}

	public static String remapStoragePath(String path) {
		if (!TextUtils.isEmpty(emulatedSource)
				&& !TextUtils.isEmpty(emulatedTarget)
				&& !TextUtils.isEmpty(externalStorage)) {
			if (path.startsWith(emulatedSource)) {
				path = path.replace(emulatedSource, emulatedTarget);
			}

			// This runs after the source-to-target step. A path under EXTERNAL_STORAGE gets that
			// prefix swapped for EMULATED_STORAGE_TARGET plus the process uid, so with uid 10057,
			// "<EXTERNAL_STORAGE>/a.mp3" becomes "<EMULATED_STORAGE_TARGET>/10057/a.mp3".
			if (path.startsWith(externalStorage)) {
				final String uid = String
						.valueOf(android.os.Process.myUid());
				final String externalTarget = new File(emulatedTarget, uid)
						.getAbsolutePath();
				path = path.replace(externalStorage, externalTarget);
			}
		}

		return path;
	}
}
