/*
 * Test double for the device, plus a user's path through the app. device() fills VIDEOS, which the
 * VideoProvider registered by launch() serves as MediaStore rows. launch and grant replay the
 * permission round trip. open and next follow each started intent into a freshly built activity.
 * idle and waitUntil run the main looper so that posted work lands before the asserts. VIDEOS is
 * static and shared by every test in the run, so each setup calls device() first.
 */
package com.solneno;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solneno.model.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: plays the device (its MediaStore videos, the storage permission) and drives the app
 * from its launcher as a user would.
 */
class AppDriver {
    /**
     * Each entry is {album, absolute file path, duration in ms}, built by device().
     */
    static final List<Object[]> VIDEOS = new ArrayList<>();
    static String lastSelection;

    /** The device's MediaStore: one row per added video, with the queried columns. */
    public static class VideoProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            lastSelection = selection;
            // The cursor takes the caller's projection. Each row fills only the four known columns
            // by name, and any other column stays null. DISPLAY_NAME is derived from the path:
            // …/a.mp4 gives a.mp4.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] video : VIDEOS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Video.Media.BUCKET_DISPLAY_NAME: row[i] = video[0]; break;
                        case MediaStore.Video.Media.DATA: row[i] = video[1]; break;
                        case MediaStore.Video.Media.DISPLAY_NAME: row[i] = new File((String) video[1]).getName(); break;
                        case MediaStore.Video.Media.DURATION: row[i] = video[2]; break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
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

    /** Sets the device's videos: album, file name and duration in ms for each; each file holds a
     * JPEG frame, so it has a thumbnail to show. */
    static void device(Object... videos) throws IOException {
        // Removes output folders left by an earlier test so their images don't appear in this one.
        FileUtils.deleteFile(FileUtils.APP_DIRECTORY.getAbsolutePath());
        VIDEOS.clear();
        // Arguments come in triples, so ("Movies", "a.mp4", 3000L) becomes one video. A count not
        // divisible by three fails at the videos[i + 1] or videos[i + 2] read.
        for (int i = 0; i < videos.length; i += 3) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), (String) videos[i + 1]);
            writeJpeg(file);
            VIDEOS.add(new Object[]{videos[i], file.getAbsolutePath(), videos[i + 2]});
        }
    }

    static void writeJpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 bitmap compressed to JPEG gives each file real image bytes that can be
            // decoded into a thumbnail.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Starts the app at its launcher, which asks for the storage permission. */
    static NewLauncherActivity launch() {
        // The edit-mode flag is static and outlives activities, so it is reset here before each
        // launch.
        ShowCapturedImages.isEditModeOn = false;
        // Registering under MediaStore's authority routes the app's MediaStore queries to
        // VideoProvider.
        Robolectric.setupContentProvider(VideoProvider.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(NewLauncherActivity.class).setup().get();
    }

    static void grant(NewLauncherActivity launcher) {
        // Checks that the launcher really asked, with request code 1, before answering it.
        assertEquals(1, shadowOf(launcher).getLastRequestedPermission().requestCode);
        // Empties the started-activity queue so that next() later sees only the intent the button
        // starts.
        shadowOf(launcher).clearNextStartedActivities();
        // Both steps are needed. The shadow grant makes later permission checks pass, and the
        // callback below is what starts the scan.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Starts the app with the storage permission granted and opens the screen of a launcher button. */
    static <T extends Activity> ActivityController<T> open(int button, Class<T> type) {
        NewLauncherActivity launcher = launch();
        grant(launcher);
        launcher.findViewById(button).performClick();
        return next(launcher, type);
    }

    /** Builds the activity that the given one started last, from the intent it started it with. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Setup runs onCreate through onResume, and idling afterwards delivers whatever those
        // steps posted.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The wait gives up after 10 seconds. It polls every 20 ms and idles the main looper on
        // each pass, so results posted back from background threads are delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    static View item(View recyclerView, int position) {
        // Only laid-out positions work here: for any other position
        // findViewHolderForAdapterPosition returns null and this line throws.
        return ((RecyclerView) recyclerView).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether a view under root shows the text (a Snackbar's message, say). */
    static boolean shows(View root, String text) {
        // Depth-first search that stops at the first TextView whose whole text matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
