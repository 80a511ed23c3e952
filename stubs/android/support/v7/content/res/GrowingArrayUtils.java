/*
 * Stand-in for appcompat's package-private growing-array helper. appcompat's AAR would bring its
 * own copy of AppCompatColorStateListInflater beside this project's one.
 */
package android.support.v7.content.res;

import java.util.Arrays;

final class GrowingArrayUtils {
    private GrowingArrayUtils() {
    }

    /** Puts element at index size, growing the array first when it is full. */
    static int[] append(int[] array, int size, int element) {
        if (size + 1 > array.length) {
            array = Arrays.copyOf(array, size <= 4 ? 8 : size * 2);
        }
        array[size] = element;
        return array;
    }

    static <T> T[] append(T[] array, int size, T element) {
        if (size + 1 > array.length) {
            array = Arrays.copyOf(array, size <= 4 ? 8 : size * 2);
        }
        array[size] = element;
        return array;
    }
}
