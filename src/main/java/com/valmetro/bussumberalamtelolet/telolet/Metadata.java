/*
 * Immutable track tags built through MetadataBuilder; only artist, album and year have getters.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class Metadata {
    /**
     * One shared instance with every field null, returned by empty().
     */
    private static final Metadata EMPTY = new MetadataBuilder().build();
    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    Metadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static Metadata empty() {
        return EMPTY;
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
}
