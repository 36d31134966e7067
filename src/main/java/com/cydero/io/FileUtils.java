package com.cydero.io;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (f.exists() && !f.delete()) {
            throw new IOException("Could not delete " + f);
        }
    }

    /**
     * The absolute path of name in the app's files folder.
     */
    public static String getFilesDirUrl(Context c, String name) {
        return new File(c.getFilesDir(), name).getAbsolutePath();
    }

    /**
     * Copies a raw resource to the files folder and returns its path; a failure is logged.
     */
    public static String copyRawResourceToFilesDir(Context c, int rawResId, String name) {
        String path = getFilesDirUrl(c, name);
        try {
            InputStream in = c.getResources().openRawResource(rawResId);
            CopyUtils.copy(in, CopyUtils.openOutput(in, new File(path)), null, null, -1);
        } catch (IOException e) {
            Timber.e(e, "Could not copy raw resource to %s", path);
        }
        return path;
    }
}
