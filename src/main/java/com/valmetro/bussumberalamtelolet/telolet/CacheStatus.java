/*
 * States of a cache entry, parcelled by name.
 */
package com.valmetro.bussumberalamtelolet.telolet;

enum CacheStatus {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR
}
