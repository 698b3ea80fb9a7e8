package com.valmetro.bussumberalamtelolet.telolet;

import java.util.Locale;

enum TrackType {
    ASSET,
    REMOTE,
    STREAM;

    // The words of R.array.Audio111657_track_types: "asset", "remote", "stream"
    static TrackType parse(String word) {
        return valueOf(word.toUpperCase(Locale.US));
    }

    boolean isLiveStream() {
        return this == STREAM;
    }
}
