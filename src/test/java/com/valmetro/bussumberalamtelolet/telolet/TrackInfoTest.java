/*
 * Robolectric tests of the track info dialog on the audio screen: tags of a bundled track, the
 * dialog surviving a rotation, and a live stream's server status fetched from a loopback HTTP
 * server. setUp starts that server, makes AsyncTasks run immediately and starts the screen. stream
 * turns the first row into a stream pointing at the server. trackInfo opens the dialog from the
 * first row's context menu. The server handler counts requests and records the User-Agent, so
 * tests can check how often the status page is fetched.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    static final String P = "com.valmetro.bussumberalamtelolet.telolet.";
    /**
     * Counts requests to the status page, including failed ones.
     */
    final AtomicInteger asked = new AtomicInteger();
    /**
     * Volatile because the server thread reads page and writes agent while the test thread does
     * the reverse.
     */
    volatile String page, agent;
    HttpServer server;
    Audio111657 activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            asked.incrementAndGet();
            agent = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = page == null ? new byte[0] : page.getBytes("UTF-8");
            // A null page answers 404, and length -1 means no body is sent; otherwise 200 with the
            // UTF-8 byte length.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Each AsyncTask now runs on the thread that executes it, so the dialog's data is ready
        // when trackInfo returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppHost host = new AppHost();
        activity = host.start(Audio111657.class);
        host.runStarted();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // the first row becomes a live stream served by the loopback server
    String stream(String path) {
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        activity.playlist.getTracks().set(0, new AudioItem(uri, "Radio Telolet", null, TrackType.STREAM, null, null, null));
        return uri;
    }

    Dialog trackInfo() {
        ListView list = activity.getListView();
        list.showContextMenuForChild(list.getChildAt(0));
        // The first context entry opens the track info dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String shown(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Returns null for a hidden field, so an assertNull means the dialog hid it.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void bundledTrackShowsItsTags() {
        // Maps every file-descriptor source to the key "asset", so the metadata below applies to
        // the bundled track.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", METADATA_KEY_ARTIST, "Om Telolet");
        ShadowMediaMetadataRetriever.addMetadata("asset", METADATA_KEY_YEAR, "2016");
        Dialog info = trackInfo();
        assertEquals("Telolet 1", shown(info, R.id.title_text));
        assertEquals("Om Telolet", shown(info, R.id.artist_text));
        // No album was registered, so that field must be hidden.
        assertNull(shown(info, R.id.album_text));
        assertEquals("2016", shown(info, R.id.year_text));
        assertNull(shown(info, R.id.shoutcast_text));
        assertEquals("The classic telolet horn", shown(info, R.id.description_text));
    }

    @Test
    public void rotationWhileBundledTrackInfoLoadsAndPlaylistLoads() {
        // Tasks are dropped, so tag loading never finishes before the recreate.
        ShadowPausedAsyncTask.overrideExecutor(task -> {}); // the tags are still on their way
        // A separate controller is built because only a controller can recreate the activity.
        ActivityController<Audio111657> screen = Robolectric.buildActivity(Audio111657.class).setup();
        activity = screen.get();
        trackInfo();
        // The playlist status is forced to LOADING so the recreated screen starts while a load is
        // in progress.
        activity.getSharedPreferences(P + "Audio111657.PlaylistManager", 0).edit().putString("STATUS", "LOADING").commit();
        screen.recreate();
        screen.get().showDialog(Audio111657.DIALOG_GETTING_INFO); // Android restores the managed progress dialog; Robolectric's showDialog keeps none
        AppHost.idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Telolet 1", shown(info, R.id.title_text));
        assertEquals("The classic telolet horn", shown(info, R.id.description_text));
    }

    @Test
    public void liveStreamShowsItsServerStatus() {
        // In the expected output the fields map to 12 listeners, 30 peak, 100 max, 10 unique and
        // 128 kbps. The second field isn't printed itself, and everything after the sixth comma is
        // kept whole, comma included, as the song title.
        page = "<html><body>12,1,30,100,10,128,Bus, Telolet</body></html>";
        stream("/live");
        Dialog info = trackInfo();
        assertTrue(agent.startsWith("Mozilla/"));
        assertEquals("Radio Telolet\n\nBus, Telolet", shown(info, R.id.title_text));
        assertEquals("Stream is online\nListeners: 12 (10 unique)\nPeak listeners: 30\nMax listeners: 100\nBitrate: 128 kbps",
                shown(info, R.id.shoutcast_text));
        // A stream has no tags, so the artist field is hidden.
        assertNull(shown(info, R.id.artist_text));
    }

    @Test
    public void unreadableOrUnparsableStatusIsNotAskedAgain() {
        // The first page gives a 404, and the second has no comma-separated fields to read.
        String[] pages = {null, "<html><body>busy</body></html>"};
        for (int i = 0; i < pages.length; i++) {
            page = pages[i];
            String uri = stream("/live" + i);
            Dialog info = trackInfo();
            // Opening the dialog fetches the page exactly once per stream.
            assertEquals(i + 1, asked.get());
            assertEquals(uri, activity.lastHtml);
            assertEquals("Radio Telolet", shown(info, R.id.title_text));
            assertNull(shown(info, R.id.shoutcast_text));
            info.dismiss();
            // Reopening it for the same URI, recorded in lastHtml, makes no new request.
            trackInfo();
            assertEquals(i + 1, asked.get());
        }
    }
}
