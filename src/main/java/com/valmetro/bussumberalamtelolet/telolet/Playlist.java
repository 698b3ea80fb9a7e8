package com.valmetro.bussumberalamtelolet.telolet;

import android.content.Context;

import java.util.List;
import java.util.Random;

/**
 * Holds one playlist: its identity, its tracks and the playback position, with the order tracks
 * are played in. The order array maps each play position to a track index. It is the identity
 * while sequential and a permutation after shuffle(). moveToNext and moveToPrevious find the
 * current track's place in that array and step through it, obeying the repeat mode. Modes and
 * state live only in the instance, so receivers copy them in from the screen.
 */
final class Playlist {
    /**
     * One generator shared by every playlist, made lazily by ensureInitialized.
     */
    private static Random random;
    private final String id;
    private final String url;
    private final String fileUrl;
    private final String parentUrl;
    private final List<AudioItem> tracks;
    private final long timestamp;
    String activityClass;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playerState = PlaybackState.Stopped;
    /**
     * -1 means no track is selected yet, and the first moveToNext then starts at play position 0.
     */
    private int currentIndex = -1;
    // order[i] is the index of the track played i-th
    private int[] order;

    Playlist(String id, String url, String fileUrl, String parentUrl, List<AudioItem> tracks, long timestamp) {
        this.id = id;
        this.url = url;
        this.fileUrl = fileUrl;
        this.parentUrl = parentUrl;
        this.tracks = tracks;
        this.timestamp = timestamp;
        // Without this the order array would be null, and every move would fail until a play order
        // was set.
        resetOrder();
    }

    Playlist(PlaylistFile file, Context context) {
        this(file.id, file.url, file.fileUrl, file.parentUrl, file.tracks, file.timestamp);
    }

    /**
     * True as soon as any configured track-type word parses to something other than ASSET. A word
     * that is not a TrackType name makes valueOf throw.
     */
    static boolean isExpandable(Context context) {
        for (String word : context.getResources().getStringArray(R.array.Audio111657_track_types)) {
            if (TrackType.parse(word) != TrackType.ASSET) {
                return true;
            }
        }
        return false;
    }

    static Random ensureInitialized() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    String getId() {
        return this.id;
    }

    String getUrl() {
        return this.url;
    }

    String getFileUrl() {
        return this.fileUrl;
    }

    String getParentUrl() {
        return this.parentUrl;
    }

    List<AudioItem> getTracks() {
        return this.tracks;
    }

    long getTimestamp() {
        return this.timestamp;
    }

    // The asset folder of the bundled tracks
    String getFolder() {
        return this.url;
    }

    int size() {
        return this.tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < this.tracks.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? this.tracks.get(index) : null;
    }

    int indexOf(AudioItem item) {
        return this.tracks.indexOf(item);
    }

    /**
     * Returns the first track whose URI equals the argument, or -1 when none does.
     */
    int indexOfUri(String uri) {
        for (int i = 0; i < this.tracks.size(); i++) {
            if (this.tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    String getTrackKey(int index) {
        return getItem(index).getUri();
    }

    /**
     * Compares ids only, so a freshly loaded copy of the same playlist matches, whereas sameAs
     * requires the very same object.
     */
    boolean matches(Playlist playlist) {
        return playlist != null && this.id.equals(playlist.id);
    }

    boolean sameAs(Playlist playlist) {
        return this == playlist;
    }

    int getCurrentIndex() {
        return this.currentIndex;
    }

    void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return this.currentIndex == index;
    }

    AudioItem getCurrentItem() {
        return getItem(this.currentIndex);
    }

    PlaybackState getPlayerState() {
        return this.playerState;
    }

    void setPlayerState(PlaybackState state) {
        this.playerState = state;
    }

    RepeatMode getRepeatMode() {
        return this.repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
    }

    PlayOrder getPlayOrder() {
        return this.playOrder;
    }

    void setPlayOrder(PlayOrder playOrder) {
        // Only SEQUENTIAL rebuilds the order here. Choosing SHUFFLE keeps the old order until
        // shuffle() is called, so callers must call it themselves.
        this.playOrder = playOrder;
        if (playOrder == PlayOrder.SEQUENTIAL) {
            resetOrder();
        }
    }

    private void resetOrder() {
        this.order = new int[this.tracks.size()];
        for (int i = 0; i < this.order.length; i++) {
            this.order[i] = i;
        }
    }

    /**
     * Fisher–Yates on a fresh identity order. Each slot i, from the end down to 1, swaps with a
     * random slot in 0..i. For three tracks, i=2 picks j in 0..2 and i=1 picks j in 0..1, so every
     * permutation is equally likely.
     */
    void shuffle() {
        resetOrder();
        Random random = ensureInitialized();
        for (int i = this.order.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = this.order[i];
            this.order[i] = this.order[j];
            this.order[j] = swap;
        }
    }

    boolean copyOrderFrom(Playlist playlist) {
        // Refused when the ids differ or the track counts differ, since an order of another length
        // would index outside this list.
        if (!matches(playlist) || playlist.order.length != this.order.length) {
            return false;
        }
        // Cloned, so later shuffles of either playlist leave the other's order alone.
        this.order = playlist.order.clone();
        return true;
    }

    /**
     * Linear search for the current track's play position. It returns -1 when no track is current
     * or the index is absent from the order.
     */
    private int orderPosition() {
        for (int i = 0; i < this.order.length; i++) {
            if (this.order[i] == this.currentIndex) {
                return i;
            }
        }
        return -1;
    }

    void moveToPrevious() {
        if (this.order.length > 0) {
            int position = orderPosition();
            // Wraps from the first position to the last. When no track is current, position is -1
            // and the last track is chosen: with 4 tracks that is order[3].
            this.currentIndex = this.order[position > 0 ? position - 1 : this.order.length - 1];
        }
    }

    // False when there is no next track: the list is empty, or repeat is OFF after the last track ended
    boolean moveToNext(AdvanceReason reason) {
        if (this.order.length == 0) {
            return false;
        }
        // On an automatic advance with ONE_TRACK and a current track, the index stays put so the
        // same track plays again. A manual skip still moves on.
        if (reason != AdvanceReason.MANUAL && this.repeatMode == RepeatMode.ONE_TRACK && this.currentIndex != -1) {
            return true;
        }
        // From no current track (-1) this gives position 0, the first track in play order.
        int position = orderPosition() + 1;
        if (position == this.order.length) {
            // Past the end, only an automatic advance with repeat OFF stops. A manual skip, or
            // ALL_TRACKS, wraps to position 0.
            if (reason != AdvanceReason.MANUAL && this.repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = 0;
        }
        this.currentIndex = this.order[position];
        return true;
    }
}
