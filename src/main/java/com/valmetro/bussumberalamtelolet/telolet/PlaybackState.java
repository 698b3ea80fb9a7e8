/*
 * Four player states: stopped, preparing, playing and paused.
 */
package com.valmetro.bussumberalamtelolet.telolet;

enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
