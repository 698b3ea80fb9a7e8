/*
 * Forwards every cache status change, with the URI it concerns, to the AudioCacheService given at
 * construction, which broadcasts it.
 */
package com.valmetro.bussumberalamtelolet.telolet;

class AudioCacheServiceListener implements AudioCacheListener {
    final AudioCacheService service;

    AudioCacheServiceListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String fromUri, CacheStatus status) {
        this.service.broadcastStatusChange(fromUri, status);
    }
}
