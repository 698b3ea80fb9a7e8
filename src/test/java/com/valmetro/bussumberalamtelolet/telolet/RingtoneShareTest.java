/*
 * Robolectric tests of the track context menu on the audio screen: setting the first track as
 * ringtone, notification or alarm sound, copying it from a loopback HTTP server, reporting a
 * missing asset, and sharing what plays. setUp marks external storage as mounted and fixes
 * durations before starting the screen. contextItem opens the first row's context menu, picks an
 * entry by its title and runs the started work, so each test checks the stored sound and the toast
 * right after.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import static android.media.RingtoneManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RingtoneShareTest {
    final AppHost host = new AppHost();
    Audio111657 activity;

    @Before
    public void setUp() throws Exception {
        // Storage must read as mounted before the screen starts, so that writing the sound files
        // is possible.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        activity = host.start(Audio111657.class);
        host.runStarted();
    }

    void contextItem(String title) throws Exception {
        ListView list = activity.getListView();
        // Opens the context menu of the first visible row, which holds the first track.
        list.showContextMenuForChild(list.getChildAt(0));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        int item = 0;
        // Entries are matched by their displayed title, so the tests don't depend on menu order.
        while (!title.equals(menu.getListView().getAdapter().getItem(item).toString())) {
            item++;
        }
        shadowOf(menu).clickOnItem(item);
        host.runStarted();
    }

    @Test
    public void setsTheTrackAsEachKindOfSound() throws Exception {
        // Expected bytes: the bundled WAV behind the first track.
        byte[] track = activity.getAssets().open("Audio111657/playlist_563409_450419_111657/telolet1.wav").readAllBytes();
        // Each row gives the label used in the menu and toast, the RingtoneManager type, the
        // expected relative_path and the media flag column that must read 1.
        Object[][] kinds = {{"ringtone", TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, "is_ringtone"},
                {"notification sound", TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, "is_notification"},
                {"alarm sound", TYPE_ALARM, Environment.DIRECTORY_ALARMS, "is_alarm"}};
        for (Object[] kind : kinds) {
            contextItem("Set as " + kind[0]);
            // Reads back the default sound the system now holds for this type.
            Uri sound = getActualDefaultRingtoneUri(activity, (int) kind[1]);
            assertArrayEquals(track, activity.getContentResolver().openInputStream(sound).readAllBytes());
            // Queries the stored sound's row for the folder it was filed in and its type flag.
            try (Cursor row = activity.getContentResolver().query(sound, new String[] {"relative_path", (String) kind[3]}, null, null)) {
                assertTrue(row.moveToFirst());
                assertEquals(kind[2], row.getString(0));
                assertEquals(1, row.getInt(1));
            }
            assertEquals("The " + kind[0] + " is set.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void copiesARemoteTrackAndReportsAMissingOne() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/horn.mp3", exchange -> {
            // The content length is 4, the byte count of "horn".
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("horn".getBytes());
            exchange.close();
        });
        server.start();
        // Swaps the first track for a remote item so the copy has to be downloaded.
        activity.playlist.getTracks().set(0, new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/horn.mp3", "Horn", null, TrackType.REMOTE, null, null, null));
        contextItem("Set as alarm sound");
        // The server can stop here because contextItem already ran the started copy.
        server.stop(0);
        assertEquals("horn", new String(activity.getContentResolver().openInputStream(getActualDefaultRingtoneUri(activity, TYPE_ALARM)).readAllBytes()));
        activity.playlist.getTracks().set(0, new AudioItem("missing.wav", "Missing", null, TrackType.ASSET, null, null, null));
        // The previous default is recorded so the test can show that a failed copy leaves it
        // untouched.
        Uri notification = getActualDefaultRingtoneUri(activity, TYPE_NOTIFICATION);
        contextItem("Set as notification sound");
        assertEquals(notification, getActualDefaultRingtoneUri(activity, TYPE_NOTIFICATION));
        // The failure message names the asset path, that is the playlist's asset folder followed
        // by the item's name.
        assertEquals("Unable to set the notification sound: Audio111657/playlist_563409_450419_111657/missing.wav", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheTrackAndWhatPlays() throws Exception {
        contextItem("Share");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing sends plain text that names the track.
        assertEquals("text/plain", share.getType());
        assertEquals("Listening to Telolet 1", share.getStringExtra(Intent.EXTRA_TEXT));
        // Once row 1 plays, the menu's share names Telolet 2 instead of the first row.
        shadowOf(activity.getListView()).performItemClick(1);
        host.runStarted();
        assertTrue(activity.audioService.isPlaying());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        assertEquals("Listening to Telolet 2", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Rebuilding the menu updates the share action's stored intent.
        activity.invalidateOptionsMenu();
        AppHost.idle();
        // The chooser model and its methods aren't public, so reflection reaches the history kept
        // in share_history.xml and reads the intent it holds.
        Method model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        model.setAccessible(true);
        Object history = model.invoke(null, activity, "share_history.xml");
        Method intent = history.getClass().getMethod("getIntent");
        intent.setAccessible(true);
        assertEquals("Listening to Telolet 2", ((Intent) intent.invoke(history)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
