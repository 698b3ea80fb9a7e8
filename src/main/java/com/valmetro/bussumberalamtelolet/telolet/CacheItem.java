/*
 * Mutable per-URI cache record, defaulting to empty path, status NONE, zero progress and not
 * cached.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class CacheItem {
    String path = "";
    CacheStatus status = CacheStatus.NONE;
    int progress;
    boolean cached;
    int savedPosition;

    static CacheItem empty() {
        return new CacheItem();
    }
}
