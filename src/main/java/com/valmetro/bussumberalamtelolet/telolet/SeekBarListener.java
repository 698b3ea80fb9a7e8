/*
 * Turns user drags of the seek bar into seeks. Only user-made changes are handled, so setProgress
 * calls from the progress loop pass through untouched. The service seeks only while the playlist
 * is playing, but the time label follows the thumb either way.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio111657 activity;

    SeekBarListener(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean userTriggered) {
        if (userTriggered && this.activity.audioService != null) {
            if (this.activity.isPlaylistPlaying()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(Audio111657.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
