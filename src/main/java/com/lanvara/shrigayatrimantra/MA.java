package com.lanvara.shrigayatrimantra;

/**
 * Once-only markers of the interstitials, kept for the life of the process: shown1 for the one
 * before the options dialog, shown3 and shown2 for those before the English and Hindi lyrics
 * screens.
 */
public class MA {
    /**
     * Static, so they clear only when the process ends; tests reset them first.
     */
    public static boolean shown1, shown2, shown3;
}
