/*
 * Bundles the cache service, source URI and file path that a FileDeleteTask needs to report its
 * outcome.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class DeleteRequest {
    final AudioCacheService service;
    final String fromUri;
    final String toPath;

    DeleteRequest(AudioCacheService service, String fromUri, String toPath) {
        this.service = service;
        this.fromUri = fromUri;
        this.toPath = toPath;
    }
}
