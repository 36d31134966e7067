package com.cydero.io;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

/**
 * Stream copies that close both streams, stop when the thread is interrupted, and post progress
 * to the caller's handler.
 */
public class CopyUtils {

    public interface ProgressListener {
        void onUpdate(int transferred, int total);
    }

    public static void copy(InputStream in, OutputStream out, Handler handler) throws IOException {
        copy(in, out, null, handler, -1);
    }

    /**
     * @param total the expected byte count, or -1 when unknown
     */
    public static void copy(InputStream in, OutputStream out, @Nullable final ProgressListener listener,
                            Handler handler, final int total) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int transferred = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (Thread.interrupted()) {
                    throw new InterruptedIOException("copy interrupted");
                }
                out.write(buffer, 0, n);
                transferred += n;
                if (listener != null) {
                    final int sofar = transferred;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdate(sofar, total);
                        }
                    });
                }
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Moves a file over an existing destination; copies and deletes when a rename is not possible.
     */
    public static void move(File from, File to) throws IOException {
        to.delete();
        if (!from.renameTo(to)) {
            InputStream in = new FileInputStream(from);
            copy(in, openOutput(in, to), null, null, -1);
            from.delete();
        }
    }

    /**
     * Opens the file for writing. When it cannot be opened, the source is closed before the error
     * is thrown, so that no stream is left open.
     */
    public static OutputStream openOutput(InputStream in, File to) throws IOException {
        try {
            return new FileOutputStream(to);
        } catch (IOException e) {
            in.close();
            throw e;
        }
    }
}
