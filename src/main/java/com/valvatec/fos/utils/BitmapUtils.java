package com.valvatec.fos.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final int THUMBNAIL_SAMPLE_SIZE = 4;

    /**
     * A frame of the video, or null when none can be read.
     */
    public static Bitmap createVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The picture decoded at about the given size (never smaller), or null when the file is
     * missing or not a picture.
     */
    public static Bitmap getImage(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap as JPEG; false when there is none or it can't be written.
     */
    public static boolean saveBitmap2file(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the bitmap scaled down by scale (4 gives a quarter of the width and height).
     */
    public static boolean saveThumbnailImage(Bitmap bitmap, File file, int scale) {
        if (bitmap == null) {
            return false;
        }
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / scale),
                Math.max(1, bitmap.getHeight() / scale), true);
        return saveBitmap2file(thumbnail, file);
    }

    /**
     * Saves the encoded picture scaled down to a quarter of its width and height.
     */
    public static boolean saveThumbnailImage(byte[] data, File file) {
        if (data == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = THUMBNAIL_SAMPLE_SIZE;
        return saveBitmap2file(BitmapFactory.decodeByteArray(data, 0, data.length, options), file);
    }
}
