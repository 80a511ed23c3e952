/*
 * Stand-in for the support library's colour helper under its shrunk name, which no served package
 * holds.
 */
package android.support.v4.b;

public final class a_2 {
    private a_2() {
    }

    /** The colour with its alpha replaced by the given one (0 to 255). */
    public static int b(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
