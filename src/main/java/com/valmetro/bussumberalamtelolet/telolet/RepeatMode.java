package com.valmetro.bussumberalamtelolet.telolet;

/**
 * ONE_TRACK repeats only when a track ends. A manual skip still moves on.
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
