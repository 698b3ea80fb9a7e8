/*
 * Turns the audio service's broadcasts into updates of the player screen. Each action carries its
 * data in an extra: a state name, a text, or a position. The receiver only calls back into the
 * activity: the buttons, the blinking, the seek bar, the title, the time label and the list. Other
 * actions are ignored.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

final class AudioServiceReceiver extends BroadcastReceiver {
    final Audio111657 activity;

    AudioServiceReceiver(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AudioService.BROADCAST_STATE_CHANGED.equals(action)) {
            // The extra holds a PlaybackState constant name, which valueOf turns back into the
            // enum.
            PlaybackState state = PlaybackState.valueOf(intent.getStringExtra(AudioService.EXTRA_STATE));
            Audio111657.refreshPlayPause(this.activity, state == PlaybackState.Playing);
            // Blinking runs only while paused; Playing and Stopped both stop it.
            if (state == PlaybackState.Paused) {
                Audio111657.startBlinking(this.activity);
            } else {
                Audio111657.stopBlinking(this.activity);
            }
            // Paused leaves the seek bar where it was, so playback can resume from the same spot.
            if (state == PlaybackState.Playing) {
                this.activity.updateSeekBar();
            } else if (state == PlaybackState.Stopped) {
                Audio111657.resetSeekBar(this.activity);
            }
        } else if (AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
            this.activity.setTrackTitle(intent.getStringExtra(AudioService.EXTRA_TEXT));
        } else if (AudioService.BROADCAST_POSITION_CHANGED.equals(action)) {
            // A missing position extra falls back to 0, which is formatted like any other
            // position.
            this.activity.setCurrentTime(Audio111657.formatTime(intent.getIntExtra(AudioService.EXTRA_POSITION, 0)));
        } else if (AudioService.BROADCAST_TRACK_CHANGED.equals(action)) {
            Audio111657.resetSeekBar(this.activity);
            // The list is redrawn from its adapter because the current track changed; a screen
            // without an adapter yet is skipped.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (AudioService.BROADCAST_ERROR.equals(action)) {
            Toast.makeText(this.activity,
                    this.activity.getString(R.string.unable_to_play_track, intent.getStringExtra(AudioService.EXTRA_TEXT)),
                    Toast.LENGTH_LONG).show();
        }
    }
}
