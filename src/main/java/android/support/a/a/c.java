package android.support.a.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asset and package helpers used by the start screens.
 */
public final class c {
    private c() {
    }

    public static final class a {
        private a() {
        }

        /** Decodes the asset at path, or returns null when it can't be read. */
        public static Bitmap a(Context context, String path) {
            try (InputStream in = context.getAssets().open(path)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }

        /** Whether the package is installed on this device. */
        public static boolean b(Context context, String packageName) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
