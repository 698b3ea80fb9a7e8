package com.valmetro.bussumberalamtelolet.telolet;

final class AudioCacheLoadListener implements AudioCacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    AudioCacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String fromUri, CacheStatus status) {
        this.receiver.service.broadcastStatusChange(fromUri, status);
    }
}
