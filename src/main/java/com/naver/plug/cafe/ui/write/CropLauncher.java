package com.naver.plug.cafe.ui.write;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Brings a picked image (or file) into the SDK's own cache before it is cropped, edited or
 * uploaded, since what a picker hands back may be a content Uri with no readable file behind it.
 * The copies stay until {@link #release(Context)}.
 */
public class CropLauncher {
    private static final Logger logger = Logger.getLogger(CropLauncher.class.getSimpleName());
    /**
     * Under the app's cache directory, which the system may also clear when storage runs low.
     */
    private static final String CROP_DIR = "plug_crop";

    /** Hears where the copy is. */
    public interface UriCallback {
        void onUri(Uri uri);
    }

    private CropLauncher() {
    }

    /**
     * Copies the source off the main thread and hands the copy's file Uri to the callback on the
     * main thread. An image is saved again as a JPEG of the quality (0-100); with keepOriginal the
     * bytes are copied as they are, so a GIF stays animated and a video stays a video. A source that
     * can't be read gives a message instead of a callback.
     */
    public static void startCrop(final Context context, final Uri source, final UriCallback callback,
            final int quality, final boolean keepOriginal) {
        // Bound to the main looper whichever thread calls, so the callback and the Toast always
        // run on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // One thread per call. Nothing orders the callbacks of two calls made close together.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File copy = copy(context, source, quality, keepOriginal);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (copy != null) {
                            callback.onUri(Uri.fromFile(copy));
                        } else {
                            // On failure the callback is never called, only the message is shown.
                            Toast.makeText(context, R.string.crop_read_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, "plug-crop").start();
    }

    /**
     * Deletes the copies made so far.
     */
    public static void release(Context context) {
        File[] files = getCropDir(context).listFiles();
        // Null when the directory was never made or cannot be listed.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only the files go; the directory stays. A failed delete is logged and the rest are
            // still tried.
            if (!file.delete()) {
                logger.log("could not delete " + file);
            }
        }
    }

    private static File getCropDir(Context context) {
        return new File(context.getCacheDir(), CROP_DIR);
    }

    /** The copy, or null when the source could not be read. */
    private static File copy(Context context, Uri source, int quality, boolean keepOriginal) {
        File dir = getCropDir(context);
        // A directory that cannot be made is reported like an unreadable source.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String name = source.getLastPathSegment();
        File copy = new File(dir, System.currentTimeMillis() + "_"
                + (keepOriginal && name != null ? name.replaceAll("[^\\w.-]", "_") : "image.jpg"));
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(copy)) {
            // A resolver that gives no stream counts as unreadable.
            if (in == null) {
                return null;
            }
            if (keepOriginal) {
                // Raw bytes are copied in 8 KB blocks; the quality is not used on this path.
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } else {
                // The whole image is decoded at full size. Null means the bytes are not an image
                // the platform can decode.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    return null;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                // Frees the pixels at once; the bitmap must not be used after this.
                bitmap.recycle();
            }
            return copy;
        } catch (IOException e) {
            logger.log("could not copy " + source + ": " + e);
            return null;
        }
    }
}
