package com.solrolin.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;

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
