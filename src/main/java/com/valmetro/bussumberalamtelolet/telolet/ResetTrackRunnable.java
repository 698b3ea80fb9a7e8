package com.valmetro.bussumberalamtelolet.telolet;

final class ResetTrackRunnable implements Runnable {
    final Audio111657 activity;
    final AudioItem item;

    ResetTrackRunnable(Audio111657 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfoTask();
        this.activity.clearTrackInfoFields();
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        this.activity.updateTrackInfoViews();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
