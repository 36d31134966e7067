/*
 * Fetches content from an app asset path or an http(s) URL into files/remoteContent, then unzips
 * or moves it into files/unzipped/<hash of URL>. Listener callbacks are posted back to the thread
 * that called acquire. Configuration methods must come before acquire, because acquire reads the
 * dialog, progress listener and hashing settings. acquire then hands work to a background
 * DownloadThread through shared fields (destination, downloadedFile, handler, listener). Those
 * fields are overwritten by each acquire, redownload or remove call on the same instance. Finished
 * content is reused if its destination already exists. A leftover raw download is reprocessed
 * without fetching again.
 */
package com.cydero.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cydero.functional.Endomorphism;
import com.cydero.io.CopyUtils;
import com.cydero.io.FileUtils;
import com.cydero.io.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class ContentDownloader {

    public static final String DESTINATION_FOLDER_NAME = "unzipped";

    /**
     * Filled from whichever Context first calls getDestinationFolderAbsolutePath and returned for
     * all later calls.
     */
    private static String destinationFolderAbsolutePath = null;

    /**
     * String resource shown in a toast when the progress dialog is cancelled.
     */
    private final int downloadCanceledResId;

    /**
     * Callbacks run on the acquiring thread's Looper. onDownloading fires only for http(s) URLs,
     * not for asset paths.
     */
    public interface ContentDownloadListener {
        void onDownloading();

        void onFailure();

        void onReceived(File assetDir);
    }

    private final int titleResId;

    /**
     * Turns the content URL into the destination folder name. Switching functions after content
     * has been stored means the old folder is no longer found.
     */
    public static enum HashingFunction {
        MD5(new Endomorphism<String>() {
            @NotNull
            @Override
            public String evaluate(@NotNull String string) {
                return StringUtils.md5(string);
            }
        }), SHA_1(new Endomorphism<String>() {
            @NotNull
            @Override
            public String evaluate(@NotNull String string) {
                return StringUtils.sha1(string);
            }
        });

        Endomorphism<String> underlyingStringEndomorphism;

        HashingFunction(Endomorphism<String> underlyingStringEndomorphism) {
            this.underlyingStringEndomorphism = underlyingStringEndomorphism;
        }

        String hash(String string) {
            return underlyingStringEndomorphism.evaluate(string);
        }
    }


    /**
     * MD5 unless withHashingFunction picks otherwise.
     */
    private HashingFunction hashingFunction = HashingFunction.MD5;

    private String contentUrl;
    private Context context;
    private Activity activity;
    private DialogInterface.OnCancelListener onCancelListener;
    private ContentDownloadListener listener;
    private CopyUtils.ProgressListener progressListener;
    /**
     * True when acquire built progressListener itself to drive its dialog. A later acquire then
     * replaces it with one bound to the new dialog. withProgressListener resets it so a caller's
     * listener is kept.
     */
    private boolean dialogProgressListener;
    private Handler handler;
    private File downloadedFile;
    private File destination;
    private boolean prompt;

    public ContentDownloader(Context context, String url, int titleResId,
                             int downloadCanceledResId) {
        contentUrl = url;
        this.context = context;
        this.titleResId = titleResId;
        this.downloadCanceledResId = downloadCanceledResId;
    }

    /**
     * The dialog is shown only if activity is non-null. It is cancelable only when
     * onCancelListener is non-null.
     */
    public ContentDownloader withProgressDialog(Activity activity,
                                                DialogInterface.OnCancelListener onCancelListener) {

        this.activity = activity;
        this.onCancelListener = onCancelListener;
        prompt = true;

        return this;
    }

    public ContentDownloader withProgressListener(
            CopyUtils.ProgressListener progressListener) {

        this.progressListener = progressListener;
        dialogProgressListener = false;

        return this;
    }

    public ContentDownloader withHashingFunction(HashingFunction hashingFunction) {
        setHashingFunction(hashingFunction);
        return this;
    }

    private void setHashingFunction(HashingFunction hashingFunction) {
        this.hashingFunction = hashingFunction;
    }

    /**
     * Creates files/unzipped on demand; mkdir's result is not checked.
     */
    public static File getDestinationFolder(Context context) {
        File destinationFolder = new File(context.getFilesDir(), DESTINATION_FOLDER_NAME);
        if (!destinationFolder.exists()) {
            destinationFolder.mkdir();
        }
        return destinationFolder;
    }

    private File getDestination(String contentUrl) {
        String destinationFolderName = hashingFunction.hash(contentUrl);
        File destinationFolder = getDestinationFolder(context);
        return new File(destinationFolder, destinationFolderName);
    }

    /**
     * Uses the URL's last path segment as the file name. A URL ending in /a/pack.zip maps to
     * remoteContent/pack.zip, so URLs sharing a last segment share one file. A URL with no path
     * segment throws IllegalArgumentException.
     */
    private File getDownloadedFile(@NotNull String contentUrl) {
        Uri uri = Uri.parse(contentUrl);
        String fileName = uri.getLastPathSegment();

        if (fileName == null) {
            throw new IllegalArgumentException("Invalid Url");
        }

        File defaultDirectory = new File(context.getFilesDir(), "remoteContent");

        if (!defaultDirectory.exists()) {
            defaultDirectory.mkdir();
        }

        return new File(defaultDirectory, fileName);
    }

    public static String getDestinationFolderAbsolutePath(Context context) {
        if (destinationFolderAbsolutePath == null) {
            destinationFolderAbsolutePath = getDestinationFolder(context).getAbsolutePath();
        }
        return destinationFolderAbsolutePath;
    }

    /**
     * Deletes only the processed destination before acquiring. A raw file still in remoteContent
     * is picked up by DownloadThread.run instead of being fetched again.
     */
    public void redownload(ContentDownloadListener listener) {
        destination = getDestination(contentUrl);

        if (destination.exists()) {
            try {
                FileUtils.delete(destination);
            } catch (IOException e) {
                Timber.e(e, "Caught exception clearing downloaded file");
            }
        }

        acquire(listener);
    }

    /**
     * Must run on a thread with a Looper, because callbacks are posted through the Handler created
     * here.
     */
    public void acquire(final ContentDownloadListener listener) {
        Timber.v("Downloading %s", contentUrl);

        downloadedFile = getDownloadedFile(contentUrl);
        destination = getDestination(contentUrl);

        // Checked after the file fields are set, so a bad URL throws IllegalArgumentException
        // before this check.
        if (Looper.myLooper() == null) {
            throw new IllegalStateException();
        }

        handler = new Handler();
        this.listener = listener;

        DownloadProgressDialog progressDialog = null;

        if (prompt && activity != null) {
            final DownloadProgressDialog dialog = new DownloadProgressDialog(activity,
                    activity.getString(titleResId));
            progressDialog = dialog;
            dialog.setOnCancelListener(onCancelListener);
            dialog.setCancelable(onCancelListener != null);

            // Replaces the listener only when none was given or the current one was made for an
            // earlier dialog, so a caller's listener is never overwritten.
            if (progressListener == null || dialogProgressListener) {
                dialogProgressListener = true;
                progressListener = new CopyUtils.ProgressListener() {
                    @Override
                    public void onUpdate(int transfered, int total) {
                        dialog.update(transfered, total);
                    }
                };
            }

            progressDialog.show();
        }

        // Returns at once; completion, failure and progress arrive later through handler posts.
        new DownloadThread(progressDialog, onCancelListener, downloadCanceledResId).start();
    }

    /**
     * Deletes only the processed destination, not the raw file in remoteContent.
     */
    public void remove() {
        destination = getDestination(contentUrl);

        if ((destination != null) && destination.exists()) {
            try {
                FileUtils.delete(destination);
            } catch (IOException e) {
                Timber.e(e, "Could not delete %s", destination);
            }
        }
    }

    /**
     * Background worker for one acquire. It reads the outer instance's destination and
     * downloadedFile fields, which a later acquire on the same instance can overwrite.
     */
    private class DownloadThread extends Thread {
        private DownloadProgressDialog dialog;

        private DownloadThread(DownloadProgressDialog dialog,
                               final DialogInterface.OnCancelListener outerCancel,
                               final int downloadCanceledResId) {
            // Replaces the listener acquire set on the dialog with one that stops the thread,
            // removes files and shows a toast, then calls the caller's listener.
            if (dialog != null) {
                this.dialog = dialog;
                this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        interrupt();
                        // File.delete removes only a file or an empty directory, so a partly
                        // unzipped folder stays.
                        destination.delete();
                        downloadedFile.delete();
                        Toast.makeText(DownloadThread.this.dialog.getDialogContext(),
                                downloadCanceledResId, Toast.LENGTH_SHORT).show();
                        if (outerCancel != null) {
                            outerCancel.onCancel(dialog);
                        }
                    }
                });
            }
        }

        /**
         * Order matters: finished content wins, then a raw download already on disk, and only then
         * a new fetch.
         */
        public void run() {
            if (destination.exists()) {
                dismissDialog();
                onReceived(destination);
            } else if (downloadedFile.exists()) {
                dismissDialog();
                onDownloaded(downloadedFile);
            } else {
                download();
            }
        }

        /**
         * Only IOException is turned into onFailure; other exceptions end the thread with no
         * listener callback.
         */
        private void download() {
            try {
                downloadFile(contentUrl, downloadedFile);
                dismissDialog();
                onDownloaded(downloadedFile);
            } catch (IOException e) {
                dismissDialog();
                Timber.e(e, "TEXT");
                onFailure();
            }
        }

        private void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Asset copies get no progress listener. For remote copies the content length may be -1 when
     * the server does not report it.
     */
    private void downloadFile(String contentUrl, File downloadedFile)
            throws IOException {
        if (isLocal(contentUrl)) {
            AssetManager am = context.getAssets();
            InputStream in = am.open(contentUrl);
            OutputStream out = CopyUtils.openOutput(in, downloadedFile);
            CopyUtils.copy(in, out, handler);
        } else {
            if (listener != null) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onDownloading();
                    }
                });
            }
            URL url = new URL(contentUrl);
            URLConnection connection = url.openConnection();
            int contentLength = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = CopyUtils.openOutput(in, downloadedFile);
            CopyUtils.copy(in, out, progressListener, handler, contentLength);
        }
    }

    private boolean isLocal(String contentUrl) {
        return !contentUrl.contains("http://") && !contentUrl.contains("https://");
    }

    /**
     * Appending the separator means an entry such as ../x, or one resolving to the destination
     * folder itself, fails the check. One such entry aborts the whole extraction with an
     * IOException.
     */
    private File unzipFile(ZipFile zipSource, File destination)
            throws IOException {
        destination.mkdirs();

        Enumeration<? extends ZipEntry> entries = zipSource.entries();

        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            File destinationFile = new File(destination, entry.getName());

            // Reject entries whose names would escape the destination folder
            if (!destinationFile.getCanonicalPath().startsWith(
                    destination.getCanonicalPath() + File.separator)) {
                throw new IOException("Zip entry outside of destination: " + entry.getName());
            }

            if (!entry.isDirectory()) {
                extractFile(zipSource, entry, destinationFile);
            } else {
                destinationFile.mkdir();
            }
        }
        return destination;
    }

    private void extractFile(ZipFile zipSource, ZipEntry entry,
                             File destinationFile) throws IOException {
        // Parent folders are created here because a file entry may come before its directory
        // entry, or have none.
        destinationFile.getParentFile().mkdirs();
        destinationFile.createNewFile();

        InputStream in = zipSource.getInputStream(entry);
        OutputStream out = new FileOutputStream(destinationFile);

        CopyUtils.copy(in, out, handler);
    }

    /**
     * Removes both the raw file and any partial destination, so the next acquire starts a clean
     * fetch.
     */
    private void onFailure() {
        Timber.e("Download Failed");
        downloadedFile.delete();
        try {
            FileUtils.delete(destination);
        } catch (IOException e) {
            Timber.e(e, "Could not delete %s", destination);
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onFailure();
            }
        });
    }

    /**
     * Any IOException while unzipping or moving is routed to onFailure, which clears both files.
     */
    private void onDownloaded(File assetFile) {
        try {
            if (isZipFile(assetFile)) {
                unzip(assetFile, destination);
            } else {
                destination.createNewFile();
                CopyUtils.move(assetFile, destination);
            }
            onReceived(destination);
        } catch (IOException e) {
            Timber.e("IO Exception handling downloaded file");
            onFailure();
        }
    }

    /**
     * Matches .zip anywhere in the absolute path, so a name like pack.zipped is also treated as an
     * archive.
     */
    private boolean isZipFile(File assetFile) {
        return assetFile.getAbsolutePath().contains(".zip");
    }

    /**
     * The archive is closed even if extraction fails. It is deleted only after success, so a
     * failed unzip leaves it for onFailure to remove.
     */
    private void unzip(File assetFile, File destination)
            throws IOException {
        ZipFile assetZip = new ZipFile(assetFile);
        try {
            unzipFile(assetZip, destination);
        } finally {
            assetZip.close();
        }
        assetFile.delete();
        Timber.v("%s deleted", assetFile);
    }

    private void onReceived(final File assetDir) {
        handler.post(new Runnable() {
            public void run() {
                listener.onReceived(assetDir);
            }
        });
    }

    public static long getDownloadedAssetsSize(Context context) {
        return getFolderSize(getDestinationFolder(context));
    }

    /**
     * Sums file lengths recursively; listFiles returns null for a non-directory or an I/O error,
     * which counts as 0.
     */
    private static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isFile()) {
                size += file.length();
            } else {
                size += getFolderSize(file);
            }
        }
        return size;
    }
}
