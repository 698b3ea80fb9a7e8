/*
 * Collects the settings of a playlist and builds a Playlist from them. Tracks are either given
 * directly or, in automatic expand mode with a context, read from four parallel string-array
 * resources. build() expands first, then returns null if the builder was cancelled meanwhile;
 * otherwise it marks itself done and applies play order, shuffle and repeat mode to the new
 * playlist.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

final class PlaylistBuilder {
    private Context context;
    private String id;
    private String url;
    private String fileUrl;
    private String parentUrl;
    private List<AudioItem> tracks = new ArrayList<AudioItem>();
    private long timestamp;
    private ExpandMode expandMode;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String activityClass;
    /**
     * Volatile because cancel() may be called on another thread than the one running expand() and
     * build().
     */
    private volatile TaskState state = TaskState.PENDING;

    PlaylistBuilder(Context context) {
        this.context = context;
    }

    PlaylistBuilder(String id, String url) {
        this.id = id;
        this.url = url;
    }

    // The path is the asset folder of the tracks; its last part is the playlist id
    PlaylistBuilder setPath(String path) {
        // For "audio/bus" lastIndexOf gives 5, so the id is "bus"; a path with no slash gives -1 +
        // 1 = 0, and the whole path becomes the id.
        this.id = path.substring(path.lastIndexOf('/') + 1);
        this.url = path;
        return this;
    }

    PlaylistBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    PlaylistBuilder setExpandMode(ExpandMode expandMode) {
        this.expandMode = expandMode;
        return this;
    }

    PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setActivityClass(String activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    PlaylistBuilder setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        return this;
    }

    PlaylistBuilder setParentUrl(String parentUrl) {
        this.parentUrl = parentUrl;
        return this;
    }

    PlaylistBuilder setTracks(List<AudioItem> tracks) {
        // Copied into a new list, so later changes to the caller's list do not alter the tracks.
        this.tracks = new ArrayList<AudioItem>(tracks);
        return this;
    }

    PlaylistBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    // Turns the four resource arrays into the tracks
    PlaylistBuilder expand(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only a pending builder moves to running; a cancelled one stays cancelled, so the loop
        // below adds nothing.
        if (this.state == TaskState.PENDING) {
            this.state = TaskState.RUNNING;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        // The arrays are read by the same index, so titles, descriptions and types must be at
        // least as long as files. A cancel stops the loop at the next track, leaving a partial
        // list that build() then discards by returning null.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            items.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.parse(types[i]), null, null, null));
        }
        // Replaces whatever tracks were set before, as a whole.
        this.tracks = items;
        return this;
    }

    Playlist build() {
        // Without a context, or in any other mode, the tracks from setTracks or the initial empty
        // list are kept.
        if (this.context != null && this.expandMode == ExpandMode.AUTOMATIC) {
            Resources resources = this.context.getResources();
            expand(resources.getStringArray(R.array.Audio111657_track_files), resources.getStringArray(R.array.Audio111657_track_titles),
                    resources.getStringArray(R.array.Audio111657_track_descriptions), resources.getStringArray(R.array.Audio111657_track_types));
        }
        if (isCancelled()) {
            return null;
        }
        this.state = TaskState.DONE;
        Playlist playlist = new Playlist(this.id, this.url, this.fileUrl, this.parentUrl, this.tracks,
                this.timestamp != 0 ? this.timestamp : System.currentTimeMillis());
        playlist.setPlayOrder(this.playOrder);
        // Shuffle runs after the order is set, on the tracks just handed to the playlist.
        if (this.playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        playlist.setRepeatMode(this.repeatMode);
        playlist.activityClass = this.activityClass;
        return playlist;
    }

    boolean isPending() {
        return this.state == TaskState.PENDING;
    }

    boolean isRunning() {
        return this.state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return this.state == TaskState.CANCELLED;
    }

    /**
     * Only sets the flag; a running expand stops at its next track and build() returns null.
     */
    void cancel() {
        this.state = TaskState.CANCELLED;
    }
}
