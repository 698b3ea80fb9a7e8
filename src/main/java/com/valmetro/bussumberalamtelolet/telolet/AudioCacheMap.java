/*
 * In-memory AudioCache keyed by source URI that can also parcel itself, so the loader and saver
 * services can pass it through intents and store it as bytes. Writers create an entry on first
 * touch through item(). Readers fall back to a throwaway empty record, so reads never add keys.
 * Status writes notify the single listener. The cache directory and all entries round-trip through
 * writeToParcel and CREATOR in the same field order, but the listener does not.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AudioCacheMap implements AudioCache, Parcelable {
    /**
     * Shared instance with no entries and an empty directory string.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    String cacheDir = "";
    AudioCacheListener listener;

    /**
     * Gets or creates the entry, so every setter works on URIs never seen before. After any
     * setter, contains() becomes true for that URI.
     */
    private CacheItem item(String fromUri) {
        CacheItem item = this.items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            this.items.put(fromUri, item);
        }
        return item;
    }

    final void setSavedPosition(String key, int millis) {
        item(key).savedPosition = millis;
    }

    @Override
    public final CacheItem getItem(String fromUri) {
        CacheItem item = this.items.get(fromUri);
        // An unknown URI gets a fresh default record that is not stored (status NONE, path "",
        // cached false), so changes made to it are lost.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final boolean contains(String fromUri) {
        return this.items.containsKey(fromUri);
    }

    @Override
    public final void setListener(AudioCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final String getCacheDirPath() {
        return this.cacheDir;
    }

    @Override
    public final void setProgress(String fromUri, int progress) {
        item(fromUri).progress = progress;
    }

    @Override
    public final void setStatus(String fromUri, CacheStatus status) {
        // The status is stored before the listener runs, so getStatus inside the callback already
        // sees the new value. The listener fires even when the status is unchanged.
        item(fromUri).status = status;
        if (this.listener != null) {
            this.listener.onStatusChanged(fromUri, status);
        }
    }

    @Override
    public final void setCached(String fromUri, boolean cached) {
        item(fromUri).cached = cached;
    }

    @Override
    public final void setPath(String fromUri, String toPath) {
        item(fromUri).path = toPath;
    }

    @Override
    public final void setStatusAndProgress(String fromUri, int progress, CacheStatus status) {
        // Progress is set first, so a listener reacting to the status reads the matching progress.
        setProgress(fromUri, progress);
        setStatus(fromUri, status);
    }

    @Override
    public final boolean isDownloaded(String fromUri) {
        return getItem(fromUri).cached;
    }

    @Override
    public final String allocatePath(String fromUri) {
        // Joins the cache directory with the name from getName, so the file sits directly in that
        // directory.
        return new File(this.cacheDir, getName(fromUri)).getPath();
    }

    @Override
    public final CacheStatus getStatus(String fromUri) {
        return getItem(fromUri).status;
    }

    @Override
    public final String getPath(String fromUri) {
        return getItem(fromUri).path;
    }

    // The hash keeps apart tracks of the same file name at different addresses
    @Override
    public final String getName(String fromUri) {
        return String.format("%08x_", fromUri.hashCode()) + fromUri.substring(fromUri.lastIndexOf('/') + 1);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Layout is the directory, the entry count, then for each entry its key, path, status
        // name, progress, cached as 0 or 1 and saved position. CREATOR must read in exactly this
        // order.
        dest.writeString(this.cacheDir);
        dest.writeInt(this.items.size());
        for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            CacheItem item = entry.getValue();
            dest.writeString(entry.getKey());
            dest.writeString(item.path);
            dest.writeString(item.status.name());
            dest.writeInt(item.progress);
            dest.writeInt(item.cached ? 1 : 0);
            dest.writeInt(item.savedPosition);
        }
    }

    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            map.cacheDir = source.readString();
            // Reads as many entries as were counted, and item() merges a repeated key into one
            // entry. An unknown status name makes valueOf throw, which the loader reports as
            // ERROR.
            for (int count = source.readInt(); count > 0; count--) {
                CacheItem item = map.item(source.readString());
                item.path = source.readString();
                item.status = CacheStatus.valueOf(source.readString());
                item.progress = source.readInt();
                item.cached = source.readInt() != 0;
                item.savedPosition = source.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
