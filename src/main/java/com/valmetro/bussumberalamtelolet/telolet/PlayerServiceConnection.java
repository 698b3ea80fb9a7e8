package com.valmetro.bussumberalamtelolet.telolet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio111657 activity;

    PlayerServiceConnection(Audio111657 activity) {
        this.activity = activity;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio111657 audio111657 = this.activity;
        Audio111657.refreshStatus();
        if (this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.activity.restorePlaybackState();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist p = this.activity.audioService.getPlaylist();
            if (p != null && p.size() != 0) {
                if (this.activity.playlist.isSameAs(p)) {
                    this.activity.playlist = p;
                    this.activity.audioService.preparePlaylist();
                    this.activity.audioService.setPlaylistPosition(Audio111657.getPlaylistPosition());
                    Audio111657 audio1116572 = this.activity;
                    Audio111657.getPlaylistPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.preparePlaylist();
                this.activity.audioService.setPlaylistPosition(Audio111657.getPlaylistPosition());
            }
            Audio111657 audio1116573 = this.activity;
            Audio111657.getPlaylistPosition();
            if (this.activity.listNeedsBinding) {
                this.activity.updateControlIcons();
                this.activity.updateTrackList();
            }
        }
        this.activity.refreshPlaybackControls();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
