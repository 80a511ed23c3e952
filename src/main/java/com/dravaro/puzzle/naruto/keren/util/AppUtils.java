/*
 * Static helpers that need a Context: one decodes a bitmap from the app's assets, the other asks
 * the package manager whether a package is installed.
 */
package com.dravaro.puzzle.naruto.keren.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asset and package helpers: the pictures, thumbnails and other apps' icons, and which apps are
 * installed.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /** Decodes the asset at path, or returns null when it can't be read. */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        // try-with-resources closes the stream after decoding; decodeStream itself gives null for
        // data it can't decode.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Whether the package is installed on this device. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A lookup for a missing package throws NameNotFoundException, and that exception is
            // the "not installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
