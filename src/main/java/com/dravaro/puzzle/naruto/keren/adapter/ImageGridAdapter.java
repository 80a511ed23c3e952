/*
 * Feeds the picture grid from a caller-owned list: the count and items come straight from that
 * list, and ids are simply the positions. getView reuses a recycled cell or inflates a new one. It
 * then sets the thumbnail and shows or hides the solved mark from the default-named preferences.
 * The key joins the picture number and difficulty, so picture 1 on Easy reads "Imgv21modeEasy",
 * the same key the puzzle tests write.
 */
package com.dravaro.puzzle.naruto.keren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravaro.puzzle.naruto.keren.R;
import com.dravaro.puzzle.naruto.keren.model.ImageItem;

import java.util.ArrayList;

/**
 * Thumbnails of the picture grid, each marked when ImagePuzzle has stored its completion flag for
 * that picture and difficulty.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ImageItem> items;

    public ImageGridAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        // Inflating without attaching leaves adding the cell to the grid.
        if (cell == null) {
            cell = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        }
        ImageItem item = items.get(position);
        ((ImageView) cell.findViewById(R.id.imageViewThumb)).setImageBitmap(item.bitmap);
        boolean solved = context.getApplicationContext().getSharedPreferences((String) null, 0)
                .getBoolean("Imgv2" + item.number + "mode" + item.mode.toString(), false);
        // Both branches set the visibility, so a recycled cell never keeps the previous picture's
        // mark.
        cell.findViewById(R.id.imageViewSolved).setVisibility(solved ? View.VISIBLE : View.GONE);
        return cell;
    }
}
