/*
 * Holds one immutable snapshot of a stream's listener counts, status, bitrate and current song
 * title, the type handed to PlaybackListener.onInfoLoaded. empty() returns a single shared
 * instance with every number zero and an empty title.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class StreamMetadata {
    /**
     * One shared instance is enough, because every field is final and nothing can change it after
     * construction.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");
    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static StreamMetadata empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return this.currentListeners;
    }

    int getStatus() {
        return this.status;
    }

    int getPeakListeners() {
        return this.peakListeners;
    }

    int getMaxListeners() {
        return this.maxListeners;
    }

    int getUniqueListeners() {
        return this.uniqueListeners;
    }

    int getBitrate() {
        return this.bitrate;
    }

    String getSongTitle() {
        return this.songTitle;
    }
}
