/*
 * Stand-in for Firebase Cloud Messaging, whose push service can't be had here: no message is ever
 * delivered. It keeps the one thing the app asks of it, the push token of this install: made
 * (random) on the first call, kept in the app's private preferences and handed back on every
 * later call, through a Task as the real library does.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging {

    private static final String PREFERENCES = "firebase_messaging";
    private static final String TOKEN_KEY = "token";
    private static FirebaseMessaging instance;

    private final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FirebaseMessaging");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** This install's token; the task fails when there is no running application to keep it. */
    public Task<String> getToken() {
        return Tasks.call(executor, () -> {
            SharedPreferences preferences =
                    application().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String token = preferences.getString(TOKEN_KEY, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "")
                        + UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(TOKEN_KEY, token).commit();
            }
            return token;
        });
    }

    /** The real library learns the application from its start-up provider; this asks the framework. */
    private static Context application() throws Exception {
        Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (app == null) throw new IllegalStateException("No running application");
        return (Context) app;
    }
}
