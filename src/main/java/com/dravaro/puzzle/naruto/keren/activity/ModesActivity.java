/*
 * Main menu that lets the player pick a difficulty and then opens the image selector with that
 * difficulty's name in the "mode" extra. The image selector turns that name back into a constant
 * with valueOf. It also shows up to four promoted apps, picked at random from a resource list, as
 * store links. It can open the publisher's store page and share this app's store link.
 */
package com.dravaro.puzzle.naruto.keren.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dravaro.puzzle.naruto.keren.R;
import com.dravaro.puzzle.naruto.keren.util.AppUtils;

import java.util.ArrayList;
import java.util.Random;

public class ModesActivity extends Activity {
    private String[] packages;
    private ImageView imageViewApp1, imageViewApp2, imageViewApp3, imageViewApp4;
    private Difficulty mode = Difficulty.Easy;
    private int selectedIndex = 0;

    /**
     * Constant names travel between screens as strings, so renaming one breaks parsing of any
     * "mode" extra that carries the old name.
     */
    public enum Difficulty {
        Easy,
        Medium,
        Hard,
        XHard,
        XXHard,
        XXXHard,
    }

    /**
     * Only slots that have a package get a click handler. The market scheme is tried first, and if
     * no activity handles it the web store page opens instead.
     */
    private void bindMarketLink(View v, final int index) {
        if(index < packages.length) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String packageName = packages[index];
                    try {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            });
        }
    }

    /**
     * Loads the icon from the asset "OtherApps/<package>.png". Slots with no package are hidden,
     * so with two packages the third and fourth views are GONE.
     */
    private void loadAppIcon(ImageView iv, int index) {
        if (index < packages.length) {
            Bitmap bitmap = AppUtils.loadAssetBitmap(this, "OtherApps/" + packages[index] + ".png");
            iv.setImageBitmap(bitmap);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modes);

        packages = getResources().getStringArray(R.array.app_packages);
        
        // Drops this app's own package and any package that is installed.
        ArrayList<String> filteredPackages = new ArrayList<>();
        final String packageName = getApplicationContext().getPackageName();
        for(int i = 0; i < packages.length; i++) {
            // Keeps only packages that are not this app and are not installed on the device.
            if (!packages[i].equals(packageName) && !AppUtils.isPackageInstalled(this, packages[i])) {
                filteredPackages.add(packages[i]);
            }
        }

        // take only 4 random packages
        final int MAX_APPS = 4;
        // For example, 6 candidates give 4 picks and 2 candidates give 2.
        int count = Math.min(MAX_APPS, filteredPackages.size());
        // The array now holds only the chosen packages, and the slot binding below reads this
        // shortened array.
        packages = new String[count];
        for (int i = 0; i < count && !filteredPackages.isEmpty(); i++) {
            int index = new Random().nextInt(filteredPackages.size());
            packages[i] = filteredPackages.get(index);
            // Removing each pick means no entry of the filtered list is chosen twice.
            filteredPackages.remove(index);
        }

        imageViewApp1 = findViewById(R.id.imageViewApp1Image);
        imageViewApp2 = findViewById(R.id.imageViewApp2Image);
        imageViewApp3 = findViewById(R.id.imageViewApp3Image);
        imageViewApp4 = findViewById(R.id.imageViewApp4Image);

        // Slot indices 0 to 3 are the same ones used for the icons, so each icon opens its own
        // package.
        bindMarketLink(imageViewApp1, 0);
        bindMarketLink(imageViewApp2, 1);
        bindMarketLink(imageViewApp3, 2);
        bindMarketLink(imageViewApp4, 3);
        loadAppIcon(imageViewApp1, 0);
        loadAppIcon(imageViewApp2, 1);
        loadAppIcon(imageViewApp3, 2);
        loadAppIcon(imageViewApp4, 3);
    }

    /**
     * Tries the market search for the publisher's name and falls back to the web developer page
     * when no activity handles the market scheme.
     */
    public void openPlayStoreForOtherApps(View view) {
        final String publisherName = getResources().getString(R.string.publisher_name);
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + publisherName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/developer?id=" + publisherName)));
        }
    }

    /**
     * An id that matches no button keeps the previous mode, which starts as Easy. The image
     * selector reads only "mode" from these extras.
     */
    public void play(View v) {
        switch (v.getId()) {
            case R.id.btnEasy:
                mode = Difficulty.Easy;
                break;
            case R.id.btnMedium:
                mode = Difficulty.Medium;
                break;
            case R.id.btnHard:
                mode = Difficulty.Hard;
                break;
            case R.id.btnXHard:
                mode = Difficulty.XHard;
                break;
            case R.id.btnXXHard:
                mode = Difficulty.XXHard;
                break;
            case R.id.btnXXXHard:
                mode = Difficulty.XXXHard;
                break;
        }
        Intent i = new Intent(ModesActivity.this, ImageSelectorActivity.class);
        Bundle b = new Bundle();
        b.putString("mode", mode.toString());
        b.putInt("imageNum", 0);
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * Any exception while building or starting the chooser is caught and ignored, so a failure
     * shows nothing.
     */
    public void shareApp(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n\n");
            startActivity(Intent.createChooser(intent, "choose one"));
        } catch (Exception e) {
        }
    }
}
