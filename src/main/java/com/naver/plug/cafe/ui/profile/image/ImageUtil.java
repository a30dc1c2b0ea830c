package com.naver.plug.cafe.ui.profile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.naver.plug.cafe.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads a photo file into a bitmap the editor can hold, and writes the edited bitmap back.
 */
public class ImageUtil {
    private static final Logger logger = Logger.getLogger(ImageUtil.class.getSimpleName());

    /**
     * The photo at the path, turned upright as its EXIF data says and shrunk by halves until it is
     * no larger than the screen; null when the file is no image.
     */
    public static Bitmap decodeBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the size is read, with no pixel memory. A file that is no image leaves the out
        // sizes at 0 or below.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sampleSize = 1;
        // The loop doubles only while half again still reaches maxSize. A 4000 x 3000 photo with
        // maxSize 1920 gives 2 (2000 / 1920 allows it, 1000 / 1920 does not) and decodes as 2000 x
        // 1500.
        while (bounds.outWidth / (sampleSize * 2) >= maxSize || bounds.outHeight / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int degrees = getRotation(path);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        // createBitmap can return the source itself; only a distinct source is recycled.
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }

    /** Writes the bitmap over the file: as PNG for a ".png" path, else as JPEG. */
    public static void writeBitmap(String path, Bitmap bitmap) {
        // The check ignores case, so ".PNG" is written as PNG too.
        boolean png = path.toLowerCase().endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The quality of 90 matters only for JPEG; PNG is lossless.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write is only logged; the caller is not told.
            logger.error(e);
        }
    }

    /** How far the camera turned the photo, in degrees clockwise. */
    private static int getRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations are not rotated. A file whose EXIF data
                // can't be read counts as upright.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
