/*
 * Small numeric helpers: a shuffled pick of distinct ints, half-up rounding to a set number of
 * places, and mapping one letter to a 1-based index.
 */
package com.jalroza.agrinet.utils;

import java.util.ArrayList;
import java.util.Collections;

public class MathUtils {
    /**
     * Number of decimal places that roundTo keeps.
     */
    public enum DecimalPlaces {
        TWO(2);

        final int places;

        DecimalPlaces(int places) {
            this.places = places;
        }
    }

    /**
     * Picks count distinct ints from 0 to maxInclusive, in random order. For example (4, 3) may
     * give [3, 0, 4].
     */
    public static ArrayList<Integer> randomDistinct(int maxInclusive, int count) {
        ArrayList<Integer> numbers = new ArrayList<>();
        // Builds all maxInclusive + 1 candidates. count must not be more than that, or subList
        // throws. A negative maxInclusive leaves the list empty.
        for (int i = 0; i <= maxInclusive; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers);
        // Copying out of subList means the result is not a view of the full shuffled list.
        return new ArrayList<>(numbers.subList(0, count));
    }

    /**
     * Rounds half up to the given places, for example 37.456 with TWO gives 37.46.
     */
    public static double roundTo(double value, DecimalPlaces decimalPlaces) {
        double factor = Math.pow(10, decimalPlaces.places);
        // Ties go toward positive infinity, so -2.345 gives -2.34. Binary doubles can miss by a
        // hair: 1.005 times 100 is just under 100.5, so 1.005 gives 1.0.
        return Math.round(value * factor) / factor;
    }

    /**
     * The inverse of AppInfoUtils.toLetter, ignoring case: "A" gives 1 up to "N" giving 14, and
     * anything else gives 15.
     */
    public static int letterToIndex(String letter) {
        if (letter != null && letter.length() == 1) {
            // Subtracting 'A' gives 0 for A, so adding 1 makes A map to 1. "c" gives 3, while "O"
            // gives 15, the same as a digit or any other character out of range.
            int index = Character.toUpperCase(letter.charAt(0)) - 'A' + 1;
            if (index >= 1 && index <= 14) {
                return index;
            }
        }
        return 15;
    }
}
