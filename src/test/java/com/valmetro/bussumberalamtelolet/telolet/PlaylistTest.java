/*
 * Robolectric tests of the playlist behind the audio screen: how its rows are drawn, the shuffle
 * and repeat indicators and their persistence, moving between tracks, and the manager service that
 * expands, saves and loads the playlist file. setUp fixes track durations, starts the screen and
 * runs its started work, so the playlist exists before any test touches it. The load helper sends
 * the manager a LOAD intent with a file name and a max age. Its status, read back through
 * readStatus, is the main thing the file tests check.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.internal.view.menu.MenuBuilder;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Package prefix from which the action, extra and preference names the manager expects are
     * built.
     */
    static final String P = "com.valmetro.bussumberalamtelolet.telolet.";
    AppHost host;
    Audio111657 audio;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        host = new AppHost();
        audio = host.start(Audio111657.class);
        host.runStarted();
    }

    @Test
    public void listShowsEachTrackAndMarksTheCurrentOne() throws Exception {
        ListView list = audio.getListView();
        // A null view is passed with position and id 1, which selects the second track as current.
        list.performItemClick(null, 1, 1);
        host.runStarted();
        assertEquals(3, list.getAdapter().getCount());
        // Row format is title, visible description and bold flag joined by bars; Telolet 2 has an
        // empty middle because its description view isn't visible.
        assertEquals("Telolet 1|The classic telolet horn|false", row(list, 0));
        assertEquals("Telolet 2||true", row(list, 1));
    }

    private static String row(ListView list, int index) {
        View view = list.getAdapter().getView(index, null, list);
        TextView title = view.findViewById(android.R.id.text1), description = view.findViewById(android.R.id.text2);
        // A hidden description yields an empty string, so a hidden description and an absent one
        // read the same.
        return title.getText() + "|" + (description.getVisibility() == View.VISIBLE ? description.getText() : "")
                + "|" + (title.getTypeface().getStyle() == Typeface.BOLD);
    }

    @Test
    public void shuffleAndRepeatBoxesCycleTheModes() throws Exception {
        // One click on the shuffle box turns shuffle on and toasts it.
        audio.findViewById(R.id.indicator_shuffle_box).performClick();
        assertMode(R.string.audio_shuffle_is_on, R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on);
        assertEquals(PlayOrder.SHUFFLE, audio.playlist.getPlayOrder());
        // Each pair is the toast string and icon expected after one more repeat click. It lines up
        // with modes below, so starting from OFF the cycle goes ONE_TRACK, ALL_TRACKS, then back
        // to OFF.
        int[][] steps = {{R.string.repeating_current_song, R.drawable.ic_indicator_repeat_one},
                {R.string.repeating_all_songs, R.drawable.ic_indicator_repeat_all}, {R.string.repeat_is_off, R.drawable.ic_indicator_repeat_off}};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < 3; i++) {
            audio.findViewById(R.id.indicator_repeat_box).performClick();
            assertMode(steps[i][0], R.id.indicator_repeat, steps[i][1]);
            assertEquals(modes[i], audio.playlist.getRepeatMode());
        }
        // clickMenuItem returns true only when the item was handled; this menu item sets
        // all-tracks repeat directly.
        assertTrue(shadowOf(audio).clickMenuItem(R.id.repeat_mode_all));
        // A second screen must pick up both modes the first one saved.
        Audio111657 next = host.start(Audio111657.class);
        assertEquals(RepeatMode.ALL_TRACKS, next.playlist.getRepeatMode());
        assertEquals(PlayOrder.SHUFFLE, next.playlist.getPlayOrder());
        // A bare MenuBuilder is passed through the screen's own create and prepare callbacks, so
        // the check marks reflect the restored modes.
        Menu menu = new MenuBuilder(next);
        next.onCreateOptionsMenu(menu);
        next.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
    }

    private void assertMode(int toast, int indicator, int icon) {
        assertEquals(audio.getString(toast), ShadowToast.getTextOfLatestToast());
        // Checks the resource id the indicator's drawable was created from, not the bitmap itself.
        assertEquals(icon, shadowOf(((ImageView) audio.findViewById(indicator)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nextAndPreviousWrapAndRepeatRulesTheMoveAfterATrackEnds() throws Exception {
        Playlist playlist = audio.playlist;
        audio.findViewById(R.id.prev).performClick();
        host.runStarted();
        // prev from index 0 wraps to the last of the three tracks, index 2.
        assertEquals(2, playlist.getCurrentIndex());
        audio.findViewById(R.id.next).performClick();
        host.runStarted();
        // next from index 2 wraps back to index 0.
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);
        // A completed track at the last index under OFF returns false and leaves the index
        // unchanged.
        assertFalse(playlist.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK returns true but keeps index 2, so the same track plays again.
        assertTrue(playlist.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(playlist.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.shuffle();
        // Each visited index i sets bit 1 << i, so visiting 0, 1 and 2 gives 1 | 2 | 4 = 7.
        // Returning to first after three moves shows that the shuffled order is one cycle through
        // every track.
        int first = playlist.getCurrentIndex(), seen = 0;
        for (int i = 0; i < 3; i++) {
            playlist.moveToNext(AdvanceReason.MANUAL);
            seen |= 1 << playlist.getCurrentIndex();
        }
        assertEquals(7, seen);
        assertEquals(first, playlist.getCurrentIndex());
    }

    @Test
    public void expandSavesThePlaylistAndLoadReadsItBack() throws Exception {
        // Expansion runs as started work, hence the runStarted call before the checks.
        audio.expandPlaylist();
        host.runStarted();
        Playlist expanded = audio.playlist;
        assertEquals("playlist_563409_450419_111657", expanded.getId());
        assertEquals(PlaylistStatus.SAVED, Audio111657_PlaylistManager.readStatus(audio));
        // With a max age of 0 the file just saved is reported FRESH.
        load(0);
        assertEquals(PlaylistStatus.FRESH, Audio111657_PlaylistManager.readStatus(audio));
        Playlist loaded = audio.playlist;
        // Loading builds a new Playlist object, so equality is checked field by field and track by
        // track.
        assertNotSame(expanded, loaded);
        assertEquals(expanded.getUrl(), loaded.getUrl());
        assertEquals(expanded.getTimestamp(), loaded.getTimestamp());
        for (int i = 0; i < 3; i++) {
            AudioItem a = expanded.getItem(i), b = loaded.getItem(i);
            assertEquals(a.getTitle() + a.getDescription() + a.getType(), b.getTitle() + b.getDescription() + b.getType());
            assertTrue(AudioItem.sameTrack(a, b));
        }
        // The adapter holds the loaded item itself, not an equal copy.
        assertSame(loaded.getItem(0), audio.getListAdapter().getItem(0));
    }

    @Test
    public void staleOrMissingFileIsExpandedAgainAndFailuresToast() throws Exception {
        audio.expandPlaylist();
        host.runStarted();
        // The 5 ms wait makes the saved file older than the 1 ms max age passed next, so that load
        // reports STALE.
        Thread.sleep(5);
        load(1);
        assertEquals(PlaylistStatus.STALE, Audio111657_PlaylistManager.readStatus(audio));
        // A stale file makes the manager start an EXPAND request, matched here by its action
        // suffix.
        assertTrue(shadowOf(host.app).peekNextStartedService().getAction().endsWith("action.EXPAND"));
        host.runStarted();
        File file = audio.getFileStreamPath("Audio111657_playlist.json");
        // Deleting the file makes the next load report NOT_FOUND, which again triggers expansion.
        assertTrue(file.delete());
        load(0);
        assertEquals(PlaylistStatus.NOT_FOUND, Audio111657_PlaylistManager.readStatus(audio));
        host.runStarted();
        assertTrue(file.exists());
        assertEquals(PlaylistStatus.SAVED, Audio111657_PlaylistManager.readStatus(audio));
        // With no current playlist, a direct EXPAND request has nothing to expand and has to end
        // in the failure toast.
        Audio111657_PlaylistManager.setCurrentPlaylist(null);
        host.service(Audio111657_PlaylistManager.class).onHandleIntent(new Intent(P + "Audio111657.PlaylistManager.action.EXPAND"));
        AppHost.idle();
        assertEquals(audio.getString(R.string.unable_to_expand_playlist), ShadowToast.getTextOfLatestToast());
    }

    private void load(long maxAge) {
        // The intent targets the manager class directly; the file name and the max age in
        // milliseconds travel as extras.
        Intent load = new Intent(P + "Audio111657.PlaylistManager.action.LOAD", null, audio, Audio111657_PlaylistManager.class)
                .putExtra(P + "PlaylistManager.extra.FILENAME", "Audio111657_playlist.json")
                .putExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        // onHandleIntent is called on the test thread, so the load is finished when it returns;
        // the idle then runs the UI work it posted, such as toasts.
        host.service(Audio111657_PlaylistManager.class).onHandleIntent(load);
        AppHost.idle();
    }
}
