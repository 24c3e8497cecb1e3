package standin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's camera app and its media provider, for the tests. The provider (MediaStore's
 * authority) lists the gallery's pictures (those saved with save) in the columns of the images
 * table, and answers the scan that Android runs on a file URI handed to the camera (an app
 * targeting below SDK 30): the file keeps its own URI. shoot answers a screen's
 * ACTION_IMAGE_CAPTURE as the camera app does, with a JPEG of what it sees at the output asked for.
 */
public class CameraApp extends ContentProvider {

    private static final List<File> GALLERY = new ArrayList<>();

    /** Installs the provider, with an empty gallery. */
    public static void install() {
        GALLERY.clear();
        Robolectric.setupContentProvider(CameraApp.class, MediaStore.AUTHORITY);
    }

    /** Saves a picture to the gallery, as a screenshot is saved: a JPEG in the pictures folder. */
    public static void save(Bitmap picture) throws IOException {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(folder, "Screenshot_" + GALLERY.size() + ".jpg");
        write(picture, file);
        add(file);
    }

    /** Adds a picture file already written to the gallery. */
    public static void add(File picture) {
        GALLERY.add(picture);
    }

    private static void write(Bitmap picture, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** Takes the capture the screen started, writes the photo of what the camera sees and hands the screen RESULT_OK. */
    public static void shoot(Activity screen, Bitmap seen) throws IOException {
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(seen, new File(out.getPath()));
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle scanned = new Bundle();
        scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return scanned;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor pictures = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME});
        for (int i = 0; i < GALLERY.size(); i++) {
            File file = GALLERY.get(i);
            pictures.addRow(new Object[]{i + 1, file.getPath(), file.length(), file.getName()});
        }
        return pictures;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
