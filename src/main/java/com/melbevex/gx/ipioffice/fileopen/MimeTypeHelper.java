/*
 * Maps a file path's extension to a MIME type using a table that is loaded lazily from a raw
 * properties resource. getMimeType loads the table on first use. lookupMimeType then takes the
 * extension from getExtension, lowercases it and reads the cached entry. Each property value is a
 * "|"-separated triple of category, MIME type and drawable name, and entries that fail to parse
 * are skipped. The map is assigned to a volatile field only after it is fully built, and loading
 * is synchronized and rechecks that field, so concurrent first calls load it once.
 */
package com.melbevex.gx.ipioffice.fileopen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.melbevex.gx.ipioffice.R;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class MimeTypeHelper {

    /**
     * Stays null until a load succeeds. It is assigned only with a finished map, so readers never
     * see one that is partly filled.
     */
    private static volatile Map<String, MimeTypeInfo> infoCache;
    
    /**
     * Holds one parsed resource entry. equals and hashCode compare all three fields.
     */
    private static class MimeTypeInfo {
    	public MimeTypeCategory category;
    	public String mimeType;
    	public String drawable;

		@Override
		public String toString() {
			return "MimeTypeInfo [mCategory=" + category + ", mMimeType="
					+ mimeType + ", mDrawable=" + drawable + "]";
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((category == null) ? 0 : category.hashCode());
			result = prime * result
					+ ((drawable == null) ? 0 : drawable.hashCode());
			result = prime * result
					+ ((mimeType == null) ? 0 : mimeType.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			MimeTypeInfo other = (MimeTypeInfo) obj;
			if (category != other.category)
				return false;
			if (drawable == null) {
				if (other.drawable != null)
					return false;
			} else if (!drawable.equals(other.drawable))
				return false;
			if (mimeType == null) {
				if (other.mimeType != null)
					return false;
			} else if (!mimeType.equals(other.mimeType))
				return false;
			return true;
		}
    }

    public enum MimeTypeCategory {
        NONE, SYSTEM, APP, BINARY, TEXT, DOCUMENT, EBOOK, MAIL, COMPRESS, EXEC, DATABASE, FONT,
        IMAGE, AUDIO, VIDEO, SECURITY
    }
    
    /**
     * These multi-part suffixes are tested before falling back to the text after the last dot, so
     * "a.tar.gz" yields "tar.gz" rather than "gz".
     */
    private static final String[] compressedExtensions = { "tar.gz", "tar.bz2", "tar.lzma" };

    /**
     * Get an identifier for a mime type for a specified url.
     * 
     * @param url An URL to a file with a some extension.
     * @return A common mime type or null for unknown extensions
     */
    public static final String getMimeType(final Context context, final String url) {
        // This unlocked null check is the fast path. loadMimeTypes checks again under its lock.
        if (infoCache == null) {
            loadMimeTypes(context);
        }

        return lookupMimeType(url);
    }

    /**
     * Get a file extension with TAR magic support
     * 
     * @param url An path to extract file extension
     * @return A file extension without leading dot
     */
    public static String getExtension(final String url) {
        final int dotPosition = url.lastIndexOf('.');

        // A dot at index 0 means a name such as ".profile", which is treated as having no
        // extension. A trailing dot, as in "file.", gets past this check and yields the empty
        // string.
        if (dotPosition == -1 || dotPosition == 0) {
            return null;
        }

        for (int i = 0, length = compressedExtensions.length; i < length; i++) {
            if (url.endsWith("." + compressedExtensions[i])) {
                return compressedExtensions[i];
            }
        }

        // Case is kept here, so "Report.DOCX" gives "DOCX"; lookupMimeType lowercases it before
        // reading the map.
        return url.substring(dotPosition + 1);
    }

    /**
     * Read MIME type information from resources
     * 
     * @param context An application context
     */
    public static synchronized void loadMimeTypes(final Context context) {
        // Rechecked under the lock so that a thread that waited here does not load the table a
        // second time.
        if (infoCache != null)
            return;
        try {
            final Properties properties = new Properties();

            final InputStream in = context.getResources().openRawResource(R.raw.mime_types);
            try {
                // The stream is closed in the finally block even when load throws.
                properties.load(in);
            } finally {
                in.close();
            }

            // The entries are built into a local map so that the shared field never points at a
            // map still being filled.
            final Map<String, MimeTypeInfo> cache = new HashMap<String, MimeTypeInfo>(properties.size());

            for (final Enumeration<Object> keys = properties.keys(); keys.hasMoreElements();) {
                try {
                    final String key = (String) keys.nextElement();
                    final String value = properties.getProperty(key);
                    // For example, the value "DOCUMENT | application/pdf | icon" splits and trims
                    // to category DOCUMENT, mimeType "application/pdf" and drawable "icon". The
                    // key is the lowercase extension used for lookups.
                    final String[] values = value.split("\\|");
                    final MimeTypeInfo typeInfo = new MimeTypeInfo();

                    typeInfo.category = MimeTypeCategory.valueOf(values[0].trim());
                    typeInfo.mimeType = values[1].trim();
                    typeInfo.drawable = values[2].trim();

                    cache.put(key, typeInfo);
                } catch (final Exception ex) {
                    // An unknown category name, which makes valueOf throw, or fewer than three
                    // parts, which causes an index error, drops only that entry.
                    continue;
                }
            }
            infoCache = cache;
        } catch (final Exception ex) {
            // On failure infoCache stays null, so the next getMimeType call tries the load again.
            Log.e("MimeTypeHelper", "Fail to load mime types raw file.", ex);
        }
    }

    @SuppressLint("NewApi")
    private static final String lookupMimeType(final String url) {
        String mimeType = null;
        final String extension = getExtension(url);

        if (extension != null) {
            // Lowercasing with Locale.ROOT keeps locale-specific case rules, such as Turkish
            // dotted and dotless i, from changing the key.
            final MimeTypeInfo info = infoCache.get(extension.toLowerCase(Locale.ROOT));
            if (info == null) {
                mimeType = null;
            } else {
                mimeType = info.mimeType;
            }
        }

        return mimeType;
    }
}
