/*
 * Exercises the audio cache end to end against a local HTTP server. The server answers any path
 * with fixed bytes typed as audio, .html paths as HTML, and /slow paths pause mid-body until the
 * test releases them. A receiver records every cache broadcast, and await polls that list while
 * idling the main looper. Commands go to AudioCacheService through onStartCommand. The worker
 * services it starts, the downloader, saver and loader, are fetched from the shadow application
 * and run by hand on the test thread or a helper thread.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    static final String P = "com.valmetro.bussumberalamtelolet.telolet.";
    static final byte[] SONG = "ID3 not really a song".getBytes();
    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> received = new ArrayList<>();
    /**
     * serving opens once a slow response has sent its first bytes, and resume lets that response
     * finish.
     */
    final CountDownLatch serving = new CountDownLatch(1), resume = new CountDownLatch(1);
    HttpServer server;
    /**
     * volatile because the server thread writes it and the test thread reads it.
     */
    volatile String accept;
    AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for a free port, and url() reads back the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The Accept header of the latest request is recorded, so a test can check that
            // downloads ask for audio.
            accept = exchange.getRequestHeaders().getFirst("Accept");
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
            // Length 0 makes the response chunked, so the body can be streamed and ended by
            // close().
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(SONG);
            // A slow response sends one copy, flushes it, signals serving, then blocks until
            // resume before sending a second copy. This holds a download mid-transfer so a cancel
            // arrives while it runs.
            if (path.startsWith("/slow")) {
                out.flush();
                serving.countDown();
                try {
                    resume.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                out.write(SONG);
            }
            out.close();
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        // The seven cache broadcast actions are all recorded, so each test can wait for the one it
        // expects.
        for (String name : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "LOADED", "ERROR", "STATUS_CHANGE"}) {
            filter.addAction(P + "AudioCache.broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // A fresh service per test, so no cache state carries over between tests.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        // Releases a slow handler that may still be waiting, so its server thread can finish
        // before the server stops.
        resume.countDown();
        server.stop(0);
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    void command(String action, String extra, String value) {
        // Every command carries autoplay true, which the download test expects echoed back in its
        // broadcast.
        service.onStartCommand(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(extra, value).putExtra(AudioCacheService.EXTRA_AUTOPLAY, true), 0, 1);
    }

    Intent started() {
        // Returns the next start intent the app issued, or null when none is queued.
        return shadowOf(app).getNextStartedService();
    }

    Intent await(String action) throws InterruptedException {
        // Polls for about five seconds: 500 rounds of 10 ms. The main looper is idled each round
        // because broadcasts are delivered on it. The first recorded intent whose action ends with
        // the name is returned.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : received) {
                if (intent.getAction().endsWith("broadcast." + action)) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + action);
    }

    Intent download(String name) throws Exception {
        command("DOWNLOAD", AudioCacheService.EXTRA_FROM_URI, url(name));
        // The cache service answers a download by starting FileDownloader, whose intent is taken
        // from the shadow app.
        Intent start = started();
        assertEquals(FileDownloader.class.getName(), start.getComponent().getClassName());
        // The download runs synchronously on the test thread. The start intent is returned so
        // callers can read the target path it carried.
        Robolectric.buildService(FileDownloader.class).create().get().onHandleIntent(start);
        return start;
    }

    @Test
    public void downloadsTrackIntoCacheAndAnswersAlreadyInCacheAfter() throws Exception {
        download("song.mp3");
        Intent done = await("DOWNLOADED");
        assertEquals("audio/*", accept);
        assertEquals(url("song.mp3"), done.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        assertTrue(done.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
        String path = done.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        assertArrayEquals(SONG, Files.readAllBytes(new File(path).toPath()));
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(url("song.mp3")));
        // The first status broadcast recorded is the queued state of the download.
        assertEquals("QUEUED", await("STATUS_CHANGE").getStringExtra(AudioCacheService.EXTRA_STATUS));

        // A second request for a cached URL answers ALREADY_IN_CACHE with the same path. It starts
        // no new download, as the null from started() shows.
        command("DOWNLOAD", AudioCacheService.EXTRA_FROM_URI, url("song.mp3"));
        assertEquals(path, await("ALREADY_IN_CACHE").getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertNull(started());
    }

    @Test
    public void deletesCachedTrack() throws Exception {
        download("song.mp3");
        String path = await("DOWNLOADED").getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        // a local file is deleted offline too
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        command("DELETE", AudioCacheService.EXTRA_FROM_URI, url("song.mp3"));
        assertEquals(path, await("DELETED").getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertFalse(new File(path).exists());
        assertFalse(service.isDownloaded(url("song.mp3")));
    }

    @Test
    public void savesCacheAndLoadsItBack() throws Exception {
        download("song.mp3");
        String path = await("DOWNLOADED").getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        // Saving writes the cache index through AudioCacheSaver, run here by hand with the intent
        // the service started.
        command("SAVE_CACHE", AudioCacheService.EXTRA_FILENAME, "cache.dat");
        Robolectric.buildService(AudioCacheSaver.class).create().get().onHandleIntent(started());
        assertEquals("cache.dat", await("SAVED").getStringExtra(AudioCacheService.EXTRA_FILENAME));

        // A new service instance starts with empty state, so the checks below pass only if loading
        // the saved file restored the entry.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
        service.requestLoad("cache.dat");
        Robolectric.buildService(AudioCacheLoader.class).create().get().onHandleIntent(started());
        await("LOADED");
        assertTrue(service.isDownloaded(url("song.mp3")));
        assertEquals(path, service.getPath(url("song.mp3")));
    }

    @Test
    public void refusesHtmlAnswer() throws Exception {
        // The path is read from the start intent, because a failed download reports no path of its
        // own.
        String path = download("page.html").getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        // The error names the refused content type, the download ends in ERROR, and the partly
        // written file is removed.
        assertTrue(await("ERROR").getStringExtra(AudioCacheService.EXTRA_FILE).contains("text/html"));
        assertEquals(CacheStatus.ERROR, service.getStatus(url("page.html")));
        assertFalse(new File(path).exists());
    }

    @Test
    public void cancelsDownloadUnderWay() throws Exception {
        command("DOWNLOAD", AudioCacheService.EXTRA_FROM_URI, url("slow.mp3"));
        Intent start = started();
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        // The download runs on its own thread because the slow response blocks it mid-body.
        Thread worker = new Thread(() -> downloader.onHandleIntent(start));
        worker.start();
        // Waits until the first bytes are out, so the cancel lands during the transfer.
        serving.await();
        shadowOf(Looper.getMainLooper()).idle();
        service.cancelDownload(url("slow.mp3"));
        // The cancel request the service issued is handed to the downloader that is still working,
        // under a second start id.
        downloader.onStartCommand(started(), 0, 2);
        // Lets the response finish so the worker can notice the cancel and return.
        resume.countDown();
        worker.join();
        // Delivers the status broadcasts posted while the worker ran, before the status and the
        // file are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheStatus.CANCELLED, service.getStatus(url("slow.mp3")));
        assertFalse(new File(start.getStringExtra(AudioCacheService.EXTRA_TO_PATH)).exists());
    }

    @Test
    public void loadOfMissingCacheFileIsError() throws Exception {
        command("LOAD_CACHE", AudioCacheService.EXTRA_FILENAME, "missing.dat");
        // Loading a cache file that doesn't exist must broadcast an error and leave the service no
        // longer marked as loading.
        Robolectric.buildService(AudioCacheLoader.class).create().get().onHandleIntent(started());
        assertEquals("", await("ERROR").getStringExtra(AudioCacheService.EXTRA_FILE));
        assertFalse(service.loading);
    }
}
