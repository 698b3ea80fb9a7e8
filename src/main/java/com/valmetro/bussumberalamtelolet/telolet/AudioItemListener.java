/*
 * Connects playback events for one audio item to its activity: loaded stream metadata is posted
 * along with that item, and certain error codes save the failing URL on the activity.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class AudioItemListener implements PlaybackListener {
    final Audio111657 activity;
    final AudioItem item;

    AudioItemListener(Audio111657 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(StreamMetadata info) {
        Audio111657.postTrackInfoFor(this.activity, this.item, info);
    }

    @Override
    public final void onError(String url, int code) {
        // Only codes -3 and -1 store the URL in lastHtml; any other code leaves it unchanged.
        switch (code) {
            case -3:
            case -1:
                this.activity.lastHtml = url;
                break;
        }
    }
}
