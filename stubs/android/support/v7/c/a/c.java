/*
 * Stand-in for the support library's growing-array helper under its shrunk name, which no served
 * package holds.
 */
package android.support.v7.c.a;

import java.util.Arrays;

final class c {
    private c() {
    }

    /** Puts element at index size, growing the array first when it is full. */
    static int[] a(int[] array, int size, int element) {
        if (size + 1 > array.length) {
            array = Arrays.copyOf(array, size <= 4 ? 8 : size * 2);
        }
        array[size] = element;
        return array;
    }

    static <T> T[] a(T[] array, int size, T element) {
        if (size + 1 > array.length) {
            array = Arrays.copyOf(array, size <= 4 ? 8 : size * 2);
        }
        array[size] = element;
        return array;
    }
}
