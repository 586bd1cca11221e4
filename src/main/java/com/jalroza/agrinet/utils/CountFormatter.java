/*
 * Shortens a count by dividing it by the largest power of 1000 that fits, up to a billion, and
 * truncating the result to tenths.
 */
package com.jalroza.agrinet.utils;

/**
 * Short counts for labels: below 1000 as they are, above with K, M or B and at most one decimal,
 * cut rather than rounded. For example 950 gives "950", 1500 gives "1.5K" and 2000000 gives "2M".
 */
public class CountFormatter {
    private static final String[] SUFFIXES = {"K", "M", "B"};

    public static String abbreviate(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        int unit = 0;
        long divisor = 1000;
        // The loop stops at B, so Integer.MAX_VALUE, which is 2147483647, gives "2.1B".
        while (unit < SUFFIXES.length - 1 && count >= divisor * 1000) {
            divisor *= 1000;
            unit++;
        }
        // The multiplication uses long, so ten times a large int cannot overflow. For 1999 this
        // gives 19 tenths, shown as "1.9K" rather than rounded up to 2K.
        long tenths = count * 10L / divisor;
        String number = tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
        return number + SUFFIXES[unit];
    }
}
