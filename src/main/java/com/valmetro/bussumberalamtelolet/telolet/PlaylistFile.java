/*
 * Saves and restores a playlist's id, URLs, timestamp and tracks as one UTF-8 JSON object. The
 * Playlist constructor copies the fields out of a playlist, write() serialises them to a stream,
 * and load() reads a whole private app file back into the same fields. load() tracks its progress
 * in the volatile state, which ends as DONE on success or ERROR on a parse failure.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

final class PlaylistFile {
    volatile TaskState state = TaskState.PENDING;
    String id;
    String url;
    String fileUrl;
    String parentUrl;
    List<AudioItem> tracks;
    long timestamp;

    PlaylistFile() {
    }

    PlaylistFile(Playlist playlist) {
        this.id = playlist.getId();
        this.url = playlist.getUrl();
        this.fileUrl = playlist.getFileUrl();
        this.parentUrl = playlist.getParentUrl();
        this.tracks = playlist.getTracks();
        this.timestamp = playlist.getTimestamp();
    }

    boolean isCancelled() {
        return this.state == TaskState.CANCELLED;
    }

    void load(Context context, String filename) throws IOException {
        this.state = TaskState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Read fully into memory first, since the JSON parser needs the whole text;
        // try-with-resources closes the file even if a read fails.
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            this.id = json.getString("id");
            // Optional keys fall back to null when absent; id, timestamp, tracks and each track's
            // uri and type are required, and a missing one throws JSONException.
            this.url = json.optString("url", null);
            this.fileUrl = json.optString("fileUrl", null);
            this.parentUrl = json.optString("parentUrl", null);
            this.timestamp = json.getLong("timestamp");
            JSONArray array = json.getJSONArray("tracks");
            this.tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject track = array.getJSONObject(i);
                this.tracks.add(new AudioItem(track.getString("uri"), track.optString("title", null), track.optString("description", null),
                        TrackType.valueOf(track.getString("type")), track.optString("artist", null), track.optString("album", null),
                        track.optString("year", null)));
            }
            this.state = TaskState.DONE;
        } catch (JSONException e) {
            // A parse failure leaves the state as ERROR and is rethrown as IOException, so callers
            // handle one exception type.
            this.state = TaskState.ERROR;
            throw new IOException(e);
        }
    }

    void write(DataOutputStream stream) throws IOException {
        try {
            JSONArray array = new JSONArray();
            for (AudioItem item : this.tracks) {
                // Null fields are left out, because org.json's put drops a key given a null value,
                // and load() reads them back as null through optString.
                array.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle()).put("description", item.getDescription())
                        .put("type", item.getType().name()).put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
            }
            JSONObject json = new JSONObject().put("id", this.id).put("url", this.url).put("fileUrl", this.fileUrl)
                    .put("parentUrl", this.parentUrl).put("tracks", array).put("timestamp", this.timestamp);
            // Only the bytes are written; the stream is neither flushed nor closed here, so the
            // caller handles that.
            stream.write(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
