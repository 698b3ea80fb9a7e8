/*
 * Binder that wraps an AudioCacheService through the ServiceBinder constructor.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class AudioCacheBinder extends ServiceBinder {

    AudioCacheBinder(AudioCacheService service) {
        super(service);
    }
}
