/*
 * Turns a millisecond count into a clock-style duration string.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class TimeFormatter {
    /** m:ss, or h:mm:ss from an hour on. */
    static String format(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        // For 3,725,000 ms: 3725 s, 1 hour, 62 % 60 = 2 minutes and 5 seconds, giving 1:02:05.
        int minutes = seconds / 60 % 60;
        return hours > 0
                ? String.format("%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format("%d:%02d", minutes, seconds % 60);
    }
}
