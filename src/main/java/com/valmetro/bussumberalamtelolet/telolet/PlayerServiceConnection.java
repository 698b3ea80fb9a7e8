/*
 * Once bound to the playback service, it stores the service in the activity, refreshes the seek
 * bar, and starts the blink if playback is paused. It then reconciles playlists. If the service
 * holds a non-empty playlist matching the activity's, the activity adopts the service's copy. If
 * the service holds none, the activity's playlist is handed to the service. Afterwards the list
 * may be rebound, and the play/pause control is set from the service state. Disconnecting only
 * clears serviceBound.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio111657 activity;

    PlayerServiceConnection(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            Audio111657.startBlinking(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist p = this.activity.audioService.getPlaylist();
            if (p != null && p.size() != 0) {
                // A non-empty service playlist that does not match is left alone, and the activity
                // keeps its own list.
                if (this.activity.playlist.matches(p)) {
                    this.activity.playlist = p;
                    this.activity.audioService.syncPlaylist();
                    // The service position is set to the adopted list's current index, and the
                    // adapter is pointed at the same list instance.
                    this.activity.audioService.setPlaylistPosition(this.activity.playlist.getCurrentIndex());
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setPlaylistPosition(this.activity.playlist.getCurrentIndex());
            }
            if (this.activity.listNeedsBinding) {
                Audio111657.updateModeIcons(this.activity);
                Audio111657.rebindList(this.activity, this.activity.getListView());
            }
        }
        Audio111657.refreshPlayPause(this.activity, this.activity.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
