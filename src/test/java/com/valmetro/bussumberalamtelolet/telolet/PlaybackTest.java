/*
 * Robolectric tests of the audio screen's playback through AudioService: playing a row, the
 * transport buttons, seeking, the end of the last track, resuming and player errors. setUp fixes
 * every media source's duration before the screen starts, then keeps both the screen and the
 * service so tests can check UI text and service state side by side. playRow and tap perform one
 * UI action and then host.runStarted, so the assertions that follow see that action's effects.
 * pass moves the main looper's clock forward, which is how playback time advances.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

/** Tracks last 3 s; the playlist is the app's three bundled tracks. The clock also moves with drawn frames. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private AppHost host;
    private Audio111657 screen;
    private AudioService service;

    @Before
    public void startScreen() {
        // MediaInfo(3000, 0) gives each source a 3000 ms duration and no preparation delay; it
        // must be set before the screen creates its players.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
        host = new AppHost();
        screen = host.start(Audio111657.class);
        service = host.service(AudioService.class);
    }

    private void playRow(int row) throws Exception {
        shadowOf(screen.getListView()).performItemClick(row);
        host.runStarted();
    }

    private void tap(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.runStarted();
    }

    private static void pass(int millis) {
        // idleFor runs every main-looper task that falls due within the duration, advancing the
        // clock by exactly that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
     */
    private boolean shows(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappingARowPlaysItsTrackAndShowsIt() throws Exception {
        // Row 1 is the second bundled track, titled Telolet 2.
        playRow(1);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals("Telolet 2", text(R.id.track_title));
        // The bar's max is the track duration in ms, and 3000 ms is printed as 0:03.
        assertEquals(3000, bar.getMax());
        assertEquals("0:03", text(R.id.time_total));
        pass(2500);
        // The bar advances in ticks, so after 2500 ms only a lower bound of 2000 is checked. The
        // label reads 0:02, which shows that 2500 ms is cut down to whole seconds.
        assertTrue(bar.getProgress() >= 2000);
        assertEquals("0:02", text(R.id.time_current));
        assertTrue(shows(R.id.pause) && !shows(R.id.play));
        // A fresh row view is built from the adapter to read how the current track is styled.
        TextView row = screen.getListAdapter().getView(1, null, screen.getListView()).findViewById(android.R.id.text1);
        assertEquals(Typeface.BOLD, row.getTypeface().getStyle());
    }

    @Test
    public void transportPausesWithBlinkingResumesStepsAndStops() throws Exception {
        playRow(0);
        tap(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getPlaybackState());
        assertTrue(shows(R.id.play) && !shows(R.id.pause));
        pass(500);
        // 500 ms into a pause the time label has been hidden once, so the blink has started.
        assertEquals(View.INVISIBLE, screen.currentTimeView.getVisibility());
        tap(R.id.play);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        // Resuming makes the label visible again whatever phase the blink was in.
        assertEquals(View.VISIBLE, screen.currentTimeView.getVisibility());
        tap(R.id.next);
        assertEquals("Telolet 2", text(R.id.track_title));
        tap(R.id.prev);
        assertEquals("Telolet 1", text(R.id.track_title));
        // prev restarted Telolet 1 from 0, so 1000 ms later the label shows 0:01.
        pass(1000);
        assertEquals("0:01", text(R.id.time_current));
        // Stop exists only as an options-menu item, unlike the on-screen transport buttons.
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.runStarted();
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(shows(R.id.play) && !shows(R.id.pause));
    }

    @Test
    public void draggingTheSeekBarSeeksTheTrack() throws Exception {
        playRow(0);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, which is how a drag reaches it; the
        // service position must then be exactly 2000 and the label 0:02.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        AppHost.idle();
        assertEquals(2000, service.getPosition());
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void theEndOfTheLastTrackFollowsTheRepeatMode() throws Exception {
        playRow(2);
        // 3000 ms is the whole track. With repeat off by default, finishing the last row stops
        // playback instead of wrapping.
        pass(3000);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        // The repeat box cycles its modes on each tap.
        tap(R.id.indicator_repeat_box); // one track
        playRow(2);
        pass(3000);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        // Under one-track repeat the index stays at 2 after the track ends.
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        tap(R.id.indicator_repeat_box); // all tracks
        // Under all-tracks repeat the end of index 2 wraps to index 0, Telolet 1.
        pass(3000);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals("Telolet 1", text(R.id.track_title));
    }

    @Test
    public void playResumesThePausedTrackUnlessNotResumable() throws Exception {
        playRow(0);
        pass(1000);
        tap(R.id.pause);
        int pausedAt = service.getPosition();
        tap(R.id.play);
        // The position after resuming must not be earlier than where the pause happened, which was
        // about 1000 ms in.
        assertTrue(service.getPosition() >= pausedAt);
        tap(R.id.pause);
        // With resuming turned off, play starts the track over, so the position falls below
        // pausedAt.
        service.setResumable(false);
        tap(R.id.play);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertTrue(service.getPosition() < pausedAt);
    }

    @Test
    public void previousOnTheFirstTrackPlaysTheLast() throws Exception {
        playRow(0);
        tap(R.id.prev);
        assertEquals("Telolet 3", text(R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
    }

    @Test
    public void aPlayerErrorStopsAndToasts() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            MediaInfo info = new MediaInfo(3000, 0);
            // The error fires 1000 ms into playback, the same span the pass call below covers.
            info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        playRow(0);
        pass(1000);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("Unable to play Telolet 1", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(R.id.play));
    }
}
