package com.solrolin.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import stubs.DataApiServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the tests: the data API stand-in, and waiting on the app's worker threads. */
final class TestApi {

    private static DataApiServer server;

    /** Points the app's address settings at the stand-in, started once for the run. */
    static String use() throws IOException {
        if (server == null) {
            server = DataApiServer.start(0);
        }
        point(server.url());
        return server.url();
    }

    static void point(String url) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_url", url)
                .putString("media_url", url).putString("pages_media_url", url).commit();
    }

    /**
     * Points the app at an API that takes the call and holds it, answering nothing, until the
     * returned latch is let go (5 s at most); a retry is then refused too.
     */
    static CountDownLatch slow() throws IOException {
        ServerSocket slow = new ServerSocket(0);
        CountDownLatch answer = new CountDownLatch(1);
        new Thread(() -> {
            try (Socket call = slow.accept()) {
                answer.await(5, TimeUnit.SECONDS);
                slow.close(); // before the call, so that a retry is refused too
            } catch (Exception e) {
                // the app then finds no answer
            }
        }).start();
        point("http://localhost:" + slow.getLocalPort() + "/");
        return answer;
    }

    /** Waits (10 s at most) for the next activity that this one starts. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
