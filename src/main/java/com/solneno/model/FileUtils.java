/*
 * Keeps the app's output paths on external storage and the helpers that create and remove them.
 * IMAGE_DIR stays null until createImageDirectory runs, and each call replaces it.
 */
package com.solneno.model;

import android.os.Environment;

import java.io.File;

/**
 * The app's output folders: APP_DIRECTORY on external storage holds one folder of captured images
 * per video, and IMAGE_DIR is the folder of the video being captured.
 */
public class FileUtils {
    public static final File APP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "VideoToImage");
    public static File IMAGE_DIR;

    public static void createImageDirectory(String videoName) {
        IMAGE_DIR = new File(APP_DIRECTORY, videoName);
        IMAGE_DIR.mkdirs();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or an unlistable path, so the recursion stops
        // there and only the delete below runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
        file.delete();
    }
}
