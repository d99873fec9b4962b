/*
 * In-place ascending bubble sorts for int and long arrays. Each outer pass i swaps adjacent pairs
 * that are out of order, which carries the largest value left in array[0..i] up to index i. A
 * strict comparison keeps equal values in their order. A null array throws.
 */
package com.hl.util;

public class BubbleSort {

    /**
     * 供外部调用的排序用法
     */
    public static void sort(int array[]) {
        int tmp = 0;
        int length = array.length;
        // With no early exit, every call makes n(n-1)/2 comparisons, even on sorted input; lengths
        // 0 and 1 skip the loop.
        for (int i = length - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (array[j + 1] < array[j]) {
                    tmp = array[j];
                    array[j] = array[j + 1];
                    array[j + 1] = tmp;
                }
            }
        }
    }

    public static void sort(long array[]) {
        long tmp = 0;
        int length = array.length;
        for (int i = length - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (array[j + 1] < array[j]) {
                    tmp = array[j];
                    array[j] = array[j + 1];
                    array[j + 1] = tmp;
                }
            }
        }
    }
}
