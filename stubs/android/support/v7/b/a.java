/*
 * Stand-in for the support library's styleable table under its shrunk name, which no served
 * package holds: the attributes of a colour state list item.
 */
package android.support.v7.b;

import com.dravaro.puzzle.naruto.keren.R;

public final class a {
    private a() {
    }

    /** android:color, android:alpha and the app's alpha, in ascending id order. */
    public static final int[] N = {android.R.attr.color, android.R.attr.alpha, R.attr.alpha};
    public static final int O = 2;
    public static final int P = 1;
    public static final int Q = 0;
}
