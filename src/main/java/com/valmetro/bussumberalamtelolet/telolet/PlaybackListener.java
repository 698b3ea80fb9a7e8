/*
 * Receives loaded stream metadata, or an error's URL and integer code.
 */
package com.valmetro.bussumberalamtelolet.telolet;

interface PlaybackListener {
    void onInfoLoaded(StreamMetadata info);

    void onError(String url, int code);
}
