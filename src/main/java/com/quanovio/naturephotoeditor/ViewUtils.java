package com.quanovio.naturephotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class ViewUtils {
    public static Bitmap decodeUri(Uri uri, Context context, int max) {
        return BitmapUtils.decodeUri(uri, context, max);
    }

    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        return BitmapUtils.scaleBitmap(bitmap, width, height);
    }

    public static int dpToPx(Context context, int dp) {
        return BitmapUtils.dpToPx(context, dp);
    }

    /**
     * Crops the capture to the bounds of its non-transparent pixels; a wholly transparent one is
     * returned as it is.
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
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
