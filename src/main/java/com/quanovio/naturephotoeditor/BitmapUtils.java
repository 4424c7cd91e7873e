package com.quanovio.naturephotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class BitmapUtils {
    /**
     * Decodes the picture through the content resolver, sampled by powers of two while the longer
     * side stays at least max. Null when it cannot be read.
     */
    public static Bitmap decodeUri(Uri uri, Context context, int max) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= max) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The photo decoded and scaled to the given width, keeping its aspect ratio.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context, int width) {
        Bitmap bitmap = decodeUri(uri, context, width);
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth())), true);
    }

    /**
     * Scales up or down to the largest size that fits inside width by height, keeping the aspect
     * ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A drawable decoded and scaled to fit inside width by height.
     */
    public static Bitmap decodeResource(Context context, int resId, int width, int height) {
        return scaleBitmap(BitmapFactory.decodeResource(context.getResources(), resId), width, height);
    }

    /**
     * Crops the capture to the bounds of its non-transparent pixels; a wholly transparent one is
     * returned as it is.
     */
    public static Bitmap cropToContent(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
