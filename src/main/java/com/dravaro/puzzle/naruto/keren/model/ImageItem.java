/*
 * Plain holder with public fields, filled by its callers; ImageGridAdapter draws bitmap and forms
 * the flag key from number and mode.
 */
package com.dravaro.puzzle.naruto.keren.model;

import android.graphics.Bitmap;

import com.dravaro.puzzle.naruto.keren.activity.ModesActivity;

/**
 * One cell of the picture grid: its thumbnail, and the difficulty and picture number that name its
 * completion flag.
 */
public class ImageItem {
    public Bitmap bitmap;
    public ModesActivity.Difficulty mode;
    public int number;
}
