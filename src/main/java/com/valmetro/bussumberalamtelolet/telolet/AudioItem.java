/*
 * Immutable, parcelable description of one playlist track: its uri, its display tags and its
 * TrackType. The type decides how the track is handled. ASSET tracks load from app assets and have
 * no shareable uri, and only REMOTE tracks may be cached. Two items count as the same track when
 * uri and type match, whatever their tags.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItem implements Parcelable {
    // uri: the asset file name inside the playlist folder, or the http URL of a remote track or stream
    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    private final String artist;
    private final String album;
    private final String year;

    AudioItem(String uri, String title, String description, TrackType type, String artist, String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    String getUri() {
        return this.uri;
    }

    String getTitle() {
        return this.title;
    }

    String getDescription() {
        return this.description;
    }

    TrackType getType() {
        return this.type;
    }

    String getArtist() {
        return this.artist;
    }

    String getAlbum() {
        return this.album;
    }

    String getYear() {
        return this.year;
    }

    boolean isAsset() {
        return this.type == TrackType.ASSET;
    }

    boolean isCacheable() {
        return this.type == TrackType.REMOTE;
    }

    boolean hasShareableUri() {
        return this.type != TrackType.ASSET;
    }

    /**
     * Two nulls match through a == b, and one null never matches. Title and the other tags are
     * ignored, so a retitled entry with the same uri and type counts as the same track.
     */
    static boolean sameTrack(AudioItem a, AudioItem b) {
        return a == b || (a != null && b != null && a.uri.equals(b.uri) && a.type == b.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the argument order in CREATOR. The type travels as its enum
        // name.
        dest.writeString(this.uri);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.type.name());
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeString(this.year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so each readString lands in the field it was
            // written from.
            return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
