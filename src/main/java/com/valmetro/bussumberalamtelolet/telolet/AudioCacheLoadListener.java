/*
 * Relays cache status changes to the service of the loader receiver it is built from, using the
 * shared forwarding in AudioCacheServiceListener.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class AudioCacheLoadListener extends AudioCacheServiceListener {
    AudioCacheLoadListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
