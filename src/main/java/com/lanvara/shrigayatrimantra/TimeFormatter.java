package com.lanvara.shrigayatrimantra;

public class TimeFormatter {
    /**
     * Produces m:ss-style text with two-digit minutes and seconds, and hours only when there are
     * any: 3785000 ms gives 1:03:05, and 5000 gives 00:05.
     */
    public String formatDuration(long durationInMillis) { // e.g., 2555000 ms = 42:35
        long millisInHour = 60 * 60 * 1000;                        // Total milliseconds in one hour

        // Hours are not padded or capped; an int overflow would only occur for extremely large
        // durations.
        int hours = (int) (durationInMillis / millisInHour);                // Full hours
        long remainder = durationInMillis % millisInHour;                   // Remaining milliseconds after removing full hours

        // The cast applies to remainder before the division; this is fine because the remainder is
        // always below one hour.
        int minutes = (int) remainder / (1000 * 60);                        // Full minutes from remainder
        int seconds = (int) (remainder % (1000 * 60)) / 1000;               // Remaining seconds from remainder

        String hoursPart = "";
        String minutesPart = "";

        if (hours > 0)										// hours exist
            hoursPart = hours + ":";						// e.g., 1:

        String secondsPart = "";
        if(seconds < 10)									// 0<=seconds<10 then...
            secondsPart = "0" + seconds;					// e.g., 1 seconds -> 01
        else												// seconds>=10 then...
            secondsPart = "" + seconds;						// e.g., 13 seconds

        if(minutes < 10)									// 0<=minutes<10 then...
            minutesPart = "0" + minutes;					// e.g., 1 minutes -> 01
        else												// minutes>=10 then...
            minutesPart = "" + minutes;						// e.g., 13 minutes

        return hoursPart + minutesPart + ":" + secondsPart; // e.g., 1:13:05
    }
}
