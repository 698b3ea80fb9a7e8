/*
 * Callback run on every setStatus call for a URI.
 */
package com.valmetro.bussumberalamtelolet.telolet;

interface AudioCacheListener {
    void onStatusChanged(String fromUri, CacheStatus status);
}
