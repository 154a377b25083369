package com.dormeto.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

public class SoundDownloader {
    private final Context context;

    public SoundDownloader(Context context) {
        // Keeps the application context so a passed-in activity is not held by the download
        // thread.
        this.context = context.getApplicationContext();
    }

    private void runOnMainThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    // Downloads on a background thread; the listener gets null on failure
    public void download(String url, Consumer<File> listener) {
        new Thread(() -> {
            try {
                File file = downloadToCache(url);
                // The listener always runs on the main thread, both on success and on failure.
                runOnMainThread(() -> listener.accept(file));
            } catch (Exception e) {
                runOnMainThread(() -> listener.accept(null));
            }
        }).start();
    }

    private File downloadToCache(String url) throws Exception {
        URL soundUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) soundUrl.openConnection();
        // Connect and read each time out after 3000 ms. The read limit applies to each read, not
        // to the whole download.
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);

        // Every download writes the same cache file, so a later download replaces the file an
        // earlier listener received.
        File outputFile = new File(context.getCacheDir(), "temp_sound.mp3");

        // Throws on HTTP error statuses, which ends up as a null result for the listener. The
        // streams and the connection are released on failure too.
        try (InputStream inputStream = connection.getInputStream();
             FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            connection.disconnect();
        }

        return outputFile;
    }
}
