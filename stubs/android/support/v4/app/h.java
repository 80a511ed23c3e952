/*
 * Stand-in for the support library's activity under its shrunk name, which no served package
 * holds. Nothing of it is called beyond Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class h extends Activity {
}
