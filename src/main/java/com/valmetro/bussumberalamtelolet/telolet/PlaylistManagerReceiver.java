/*
 * Applies the playlist manager's broadcasts to the player screen. A loaded or expanded playlist
 * gets the screen's play order and repeat mode copied in. It is then installed as the activity's
 * playlist and pushed to the audio service, and the list, the mode icons and the refresh spinner
 * are updated. A playlist that did not load triggers an expansion, and an error shows a message.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Each action name is this prefix plus a suffix, compared in full below.
     */
    private static final String PREFIX = "com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.broadcast.";
    final Audio111657 activity;

    PlaylistManagerReceiver(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((PREFIX + "PLAYLIST_LOADED").equals(action) || (PREFIX + "PLAYLIST_EXPANDED").equals(action)) {
            // The manager's playlist keeps no modes: give it the ones the activity shows
            Playlist playlist = Audio111657_PlaylistManager.getCurrentPlaylist();
            // The order must be set before shuffling, because setPlayOrder(SEQUENTIAL) rebuilds
            // the order and SHUFFLE leaves it unshuffled until shuffle() runs.
            playlist.setPlayOrder(this.activity.getPlaylistMode());
            if (playlist.getPlayOrder() == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
            playlist.setRepeatMode(this.activity.getRepeatMode());
            // The activity's field is set before the service, the list and the icons are
            // refreshed.
            this.activity.playlist = playlist;
            Audio111657.updateServicePlaylist(this.activity, playlist);
            Audio111657.rebindList(this.activity, this.activity.getListView());
            Audio111657.updateModeIcons(this.activity);
            this.activity.hideRefreshSpinner();
        } else if ((PREFIX + "PLAYLIST_NOT_LOADED").equals(action)) {
            // A playlist with nothing loaded falls back to expanding one, which ends in one of the
            // broadcasts above.
            this.activity.expandPlaylist();
        } else if ((PREFIX + "ERROR").equals(action)) {
            Toast.makeText(this.activity, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // The spinner is hidden on failure as well, so it does not keep spinning after the
            // message.
            this.activity.hideRefreshSpinner();
        }
    }
}
