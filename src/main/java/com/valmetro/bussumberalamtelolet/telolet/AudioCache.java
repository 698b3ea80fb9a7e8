/*
 * Stores cache records for downloaded audio, keyed by source URI. Each record holds a file path, a
 * status, a progress value and a cached flag. Status changes are reported to one listener, and
 * file names are derived inside a cache directory.
 */
package com.valmetro.bussumberalamtelolet.telolet;

interface AudioCache {
    CacheItem getItem(String fromUri);

    boolean contains(String fromUri);

    void setListener(AudioCacheListener listener);

    String getCacheDirPath();

    void setProgress(String fromUri, int progress);

    void setStatus(String fromUri, CacheStatus status);

    void setCached(String fromUri, boolean cached);

    void setPath(String fromUri, String toPath);

    void setStatusAndProgress(String fromUri, int progress, CacheStatus status);

    boolean isDownloaded(String fromUri);

    String allocatePath(String fromUri);

    CacheStatus getStatus(String fromUri);

    String getPath(String fromUri);

    String getName(String fromUri);
}
