/*
 * Fetches the now-playing status of a SHOUTcast stream off the main thread. It reads the server's
 * /7.html page, splits the comma list inside its body into six counters and a song title, and
 * hands the result to the listener on the main thread. Read and parse failures go to the
 * listener's onError from the background thread. An empty metadata object then still reaches
 * onInfoLoaded, so the listener is always called back once with info.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class RemoteInfoTask extends AsyncTask<String, Void, StreamMetadata> implements InfoTask {
    private final PlaybackListener listener;

    RemoteInfoTask(PlaybackListener listener) {
        this.listener = listener;
    }

    // SHOUTcast servers answer 7.html only to browsers
    private static String readStatusPage(String url) throws IOException {
        URL stream = new URL(url);
        // Keeps the stream URL's protocol, host and port but replaces the path. A URL without a
        // port gives -1, which the URL constructor treats as the protocol's default port.
        HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            StringBuilder page = new StringBuilder();
            // Lines are joined without separators, since the page carries its data on one line.
            for (String line; (line = reader.readLine()) != null; ) {
                page.append(line);
            }
            return page.toString();
        } finally {
            connection.disconnect();
        }
    }

    // <body>CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE</body>
    private static StreamMetadata parse(String page) {
        int start = page.indexOf("<body>");
        int end = page.indexOf("</body>");
        if (start < 0 || end < start) {
            return null;
        }
        // The split limit of 7 keeps commas inside the song title. For
        // "<body>3,1,10,100,2,128,Band - Song, Live</body>", values[6] is "Band - Song, Live".
        String[] values = page.substring(start + "<body>".length(), end).split(",", 7);
        // Fewer than seven fields means the page isn't the expected status list.
        if (values.length < 7) {
            return null;
        }
        try {
            return new StreamMetadata(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()), Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()), Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected final StreamMetadata doInBackground(String... params) {
        String url = params[0];
        StreamMetadata info;
        try {
            info = parse(readStatusPage(url));
        } catch (IOException e) {
            // The codes -1 for a read failure and -3 for an unparsable page are passed to the
            // listener as they are.
            this.listener.onError(url, -1);
            return StreamMetadata.empty();
        }
        if (info == null) {
            this.listener.onError(url, -3);
            return StreamMetadata.empty();
        }
        return info;
    }

    @Override
    protected final void onPostExecute(StreamMetadata info) {
        this.listener.onInfoLoaded(info);
    }
}
