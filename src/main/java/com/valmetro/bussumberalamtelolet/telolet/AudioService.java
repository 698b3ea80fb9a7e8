/*
 * Bound and started service that plays one Playlist through a single MediaPlayer. Start intents
 * carry play, pause, stop, previous and next actions. Play and the track moves go through
 * playCurrent, which resets the player, loads an asset or a URI and prepares it asynchronously;
 * onPrepared then starts playback. Every state change goes through setState, which mirrors the
 * state into the playlist and broadcasts it, and track, text, position and error changes are
 * broadcast too. A playlist must be set through setPlaylist before previous, next or completion
 * handling run.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String PREFIX = "com.valmetro.bussumberalamtelolet.telolet.";
    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_POSITION = PREFIX + "extra.POSITION";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";

    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * When true, a play request while Paused resumes the current track instead of switching to the
     * requested index. setResumable can clear it for one play call, and play sets it back to true
     * afterwards.
     */
    private boolean resumable = true;

    @Override
    public void onCreate() {
        this.player = new MediaPlayer();
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
    }

    @Override
    public void onDestroy() {
        this.player.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (getPlayAction().equals(action)) {
            // A missing index gives -1, which no playlist accepts, so such an intent only resumes
            // a paused track.
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPrevAction().equals(action)) {
            this.playlist.moveToPrevious();
            playCurrent();
        } else if (getNextAction().equals(action)) {
            this.playlist.moveToNext(AdvanceReason.MANUAL);
            playCurrent();
        }
        // The service is not recreated to replay lost intents if the system kills it.
        return START_NOT_STICKY;
    }

    String getPlayAction() {
        return PREFIX + "audio.action.PLAY";
    }

    String getPauseAction() {
        return PREFIX + "audio.action.PAUSE";
    }

    String getStopAction() {
        return PREFIX + "audio.action.STOP";
    }

    String getPrevAction() {
        return PREFIX + "audio.action.PREV";
    }

    String getNextAction() {
        return PREFIX + "audio.action.NEXT";
    }

    private void play(int index) {
        if (this.resumable && this.state == PlaybackState.Paused) {
            this.player.start();
            setState(PlaybackState.Playing);
        } else if (this.playlist != null && this.playlist.isValidIndex(index)) {
            this.playlist.setCurrentIndex(index);
            playCurrent();
        }
        this.resumable = true;
    }

    private void playCurrent() {
        AudioItem item = this.playlist.getCurrentItem();
        this.currentItem = item;
        // The player must be back in its idle state before a new data source is set. The change
        // broadcasts go out before loading, so the new title shows even if loading throws.
        this.player.reset();
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_TEXT, getNowPlayingText()));
        try {
            if (item.isAsset()) {
                // Asset path is folder, slash, uri. For example, folder "songs" and uri "a.mp3"
                // give "songs/a.mp3".
                AssetFileDescriptor fd = getAssets().openFd(this.playlist.getFolder() + "/" + item.getUri());
                this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                this.player.setDataSource(item.getUri());
            }
            // Preparation finishes later in onPrepared; until then the state is Preparing, and
            // position and duration read -1.
            this.player.prepareAsync();
            setState(PlaybackState.Preparing);
        } catch (IOException e) {
            fail();
        }
    }

    private void pause() {
        // Only a Playing track pauses; a request during Preparing or Stopped is ignored.
        if (this.state == PlaybackState.Playing) {
            this.player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        this.player.reset();
        setState(PlaybackState.Stopped);
    }

    private void setState(PlaybackState state) {
        // The state is stored first, so the playlist and broadcast receivers both see the new
        // value.
        this.state = state;
        syncPlaylist();
        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name()));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // moveToNext returns false when the playlist has no further track, and playback then
        // stops.
        if (this.playlist.moveToNext(AdvanceReason.COMPLETED)) {
            playCurrent();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void fail() {
        // Stop first, so receivers get Stopped before the error text.
        stop();
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_TEXT, getNowPlayingText()));
    }

    Playlist getPlaylist() {
        return this.playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    void syncPlaylist() {
        if (this.playlist != null) {
            this.playlist.setPlayerState(this.state);
        }
    }

    void setPlaylistPosition(int index) {
        this.playlist.setCurrentIndex(index);
    }

    void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    void seekTo(int millis) {
        // Seeks only while Playing or Paused; otherwise it does nothing and broadcasts nothing.
        if (isPrepared()) {
            this.player.seekTo(millis);
            broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_POSITION, millis));
        }
    }

    int getPosition() {
        // -1 means no prepared track.
        return isPrepared() ? this.player.getCurrentPosition() : -1;
    }

    int getDuration() {
        return isPrepared() ? this.player.getDuration() : -1;
    }

    boolean isPlaying() {
        return this.state == PlaybackState.Playing;
    }

    boolean isPrepared() {
        return isPlaying() || this.state == PlaybackState.Paused;
    }

    boolean isIdle() {
        // True until the first playCurrent; stop does not clear the current item.
        return this.currentItem == null;
    }

    boolean isActive() {
        return this.state != PlaybackState.Stopped;
    }

    PlaybackState getPlaybackState() {
        return this.state;
    }

    String getNowPlayingText() {
        return this.currentItem != null ? this.currentItem.getTitle() : getString(R.string.no_track);
    }

    AudioItem getCurrentItem() {
        return this.currentItem;
    }

    void setRepeatMode(RepeatMode mode) {
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
    }

    RepeatMode getRepeatMode() {
        return this.playlist.getRepeatMode();
    }

    PlayOrder getPlayOrder() {
        return this.playlist.getPlayOrder();
    }
}
