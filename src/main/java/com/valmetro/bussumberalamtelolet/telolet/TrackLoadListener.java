/*
 * Takes tag metadata for one item and shows it in the track info dialog. It drops the progress
 * dialog and task, takes title and description from the item, and takes artist, album and year
 * from the metadata. It then resets the scroll offset and marks the dialog as showing.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class TrackLoadListener implements MetadataListener {
    final Audio111657 activity;
    final AudioItem item;

    TrackLoadListener(Audio111657 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(Metadata metadata) {
        this.activity.removeDialog(Audio111657.DIALOG_GETTING_INFO);
        Audio111657.clearInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year blank, matching the fields that
        // ResetTrackRunnable fills.
        if (metadata != null) {
            this.activity.trackInfoArtist = metadata.getArtist();
            this.activity.trackInfoAlbum = metadata.getAlbum();
            this.activity.trackInfoYear = metadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio111657.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        Audio111657.clearInfoItem(this.activity);
        this.activity.showDialog(Audio111657.DIALOG_TRACK_INFO);
    }
}
