/*
 * Picks an inSampleSize for BitmapFactory. The Options must already carry outWidth and outHeight,
 * for example from a bounds-only decode. A pixel budget sets the smallest allowed factor, a
 * minimum side length sets the largest, and -1 turns either limit off. The raw factor is then
 * rounded up to a power of two if it is at most 8, or else to a multiple of 8.
 */
package com.hl.util;

import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        // Doubles from 1 until it reaches initialSize; for example 3 becomes 4 and 5 becomes 8.
        if (initialSize <= 8) {
            for (int sampleSize = 1;; sampleSize <<= 1) {
                if (sampleSize >= initialSize)
                    return sampleSize;
            }
        }
        // Rounds up to a multiple of 8; for example 10 gives 8 * (17 / 8) = 16.
        return 8 * ((initialSize + 7) / 8);
    }

    private static int computeInitialSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        int lowerBound;
        // ceil of sqrt(pixels / budget) keeps the decoded image within the budget. For 4000x3000
        // and 1,000,000 pixels: sqrt(12) ≈ 3.46, so the factor is 4.
        if (maxNumOfPixels == -1)
            lowerBound = 1;
        else
            lowerBound = (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels));
        int upperBound;
        if (minSideLength == -1)
            upperBound = 128;
        else
            upperBound = ((int) Math.min(Math.floor(width / minSideLength), Math.floor(height / minSideLength)));
        // When the two limits conflict, the pixel budget wins over the minimum side.
        if (upperBound < lowerBound)
            return lowerBound;
        if ((maxNumOfPixels == -1) && (minSideLength == -1))
            return 1;
        if (minSideLength == -1)
            return lowerBound;
        return upperBound;
    }
}
