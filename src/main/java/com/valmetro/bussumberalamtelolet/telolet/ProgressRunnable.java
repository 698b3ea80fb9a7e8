/*
 * Copies the service's playback position into the seek bar and time label, showing 0:00 when the
 * position is -1. It re-posts the activity's seekBarUpdater one second later only while playback
 * continues, so the updates stop once playback halts.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class ProgressRunnable implements Runnable {
    final Audio111657 activity;

    ProgressRunnable(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio111657.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekBarUpdater, 1000L);
                }
            }
        }
    }
}
