/*
 * Receives a Metadata value once it is available.
 */
package com.valmetro.bussumberalamtelolet.telolet;

interface MetadataListener {
    void onMetadataLoaded(Metadata metadata);
}
