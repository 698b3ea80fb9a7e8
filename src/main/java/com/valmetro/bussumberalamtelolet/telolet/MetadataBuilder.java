/*
 * Fluent builder for Metadata: each setter stores one field and returns the builder for chaining,
 * and build copies the current values into a new Metadata.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class MetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    MetadataBuilder title(String title) {
        this.title = title;
        return this;
    }

    MetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    MetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    MetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    MetadataBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    MetadataBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    Metadata build() {
        // Fields left unset stay null. The builder can be reused, and later builds see any further
        // changes.
        return new Metadata(this.title, this.artist, this.album, this.year, this.duration, this.genre);
    }
}
