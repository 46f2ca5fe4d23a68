/*
 * Decodes twice. The first pass reads only the size and picks a power-of-two sample size; the
 * second decodes at that size, then scales the result exactly to fit. The output goes under
 * "images" in the cache folder, named after the input with a .jpg extension.
 */
package com.fenretec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picked photo down to at most 612 x 816 pixels and recompresses it as JPEG into the
 * app's cache folder, returning that file. A file that can't be read or written is returned as it
 * was.
 */
public class Compressor {

    private static final int MAX_WIDTH = 612;
    private static final int MAX_HEIGHT = 816;
    private static final int QUALITY = 80;

    private final File cacheDir;

    private Compressor(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
    }

    public static Compressor getDefault(Context context) {
        return new Compressor(context);
    }

    public File compressToFile(File imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        int sampleSize = 1;
        // Doubles the sample size while one more halving would still leave a side at or above its
        // limit. For example, 4000 x 3000 stops at 4 (1000 x 750), because 8 would give 500 x 375.
        while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH || options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) {
            return imageFile;
        }
        // Taking the min with 1f means a bitmap already within both limits is never enlarged. In
        // the example, 612/1000 = 0.612 beats 816/750, giving 612 x 459.
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / bitmap.getWidth(), (float) MAX_HEIGHT / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        String name = imageFile.getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot's extension is cut, and a dot at the start counts as none, so
        // photo.v2.png becomes photo.v2.jpg. Inputs with the same base name write the same cached
        // file.
        File compressed = new File(cacheDir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        // Creates the folder on first use and changes nothing once it exists.
        cacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            return imageFile;
        }
        return compressed;
    }
}
