/*
 * Holds the interstitial tap counter in static fields, so every caller in the process shares and
 * changes the same count.
 */
package com.brineno.decorateface.photoeditor;

public class BrineNoUtils {

    /**
     * Counts the taps that lead to an interstitial: the count starts at 1, and the tap that finds
     * it at the limit shows the ad and sets it back to 1.
     */
    public static class AdCounter {
        public static int limit = 3;
        public static int count = 1;
    }
}
