/*
 * Builds the asset path for a picture number inside a folder and passes the decoding to AppUtils,
 * through one shared instance.
 */
package com.dravaro.puzzle.naruto.keren.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravaro.puzzle.naruto.keren.util.AppUtils;

/**
 * Loads the numbered pictures and thumbnails from the assets.
 */
public class BitmapLoader {
    private static final BitmapLoader instance = new BitmapLoader();

    public static BitmapLoader getInstance() {
        return instance;
    }

    /** The asset folder/number.png; the assets are plain, so encrypted asks for no decoding. */
    public Bitmap load(Context context, int number, String folder, boolean encrypted) {
        // For number 3 the path is folder + "/3.png"; the result is null when that asset can't be
        // read.
        return AppUtils.loadAssetBitmap(context, folder + "/" + number + ".png");
    }
}
