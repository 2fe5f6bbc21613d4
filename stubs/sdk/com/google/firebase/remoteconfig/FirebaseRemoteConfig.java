// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): the only served version dropped
// setDeveloperModeEnabled and setConfigSettings, which the app calls. It fetches the key/values as one JSON
// object {key: value} from the backend replacement at FETCH_URL on a background thread, completes its Task on
// the main thread, and answers getString from what was activated. A fetch younger than the minimum fetch
// interval (none in developer mode) is reused without going to the network. Values are kept in memory only.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    static final String FETCH_URL = "https://firebase.example/remoteconfig";

    private static FirebaseRemoteConfig instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private long fetchedAt;
    private boolean fetchedIsActive;
    private Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Completes with true when newly fetched values were activated, false when they already were. */
    public Task<Boolean> fetchAndActivate() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        long interval = settings.developerModeEnabled ? 0 : settings.minimumFetchIntervalInSeconds * 1000;
        if (fetched != null && SystemClock.elapsedRealtime() - fetchedAt < interval) {
            mainHandler.post(() -> source.setResult(activateFetched()));
            return source.getTask();
        }
        new Thread(() -> {
            try {
                final Map<String, String> values = fetch();
                mainHandler.post(() -> {
                    fetched = values;
                    fetchedAt = SystemClock.elapsedRealtime();
                    fetchedIsActive = false;
                    source.setResult(activateFetched());
                });
            } catch (Exception e) {
                mainHandler.post(() -> source.setException(e));
            }
        }, "RemoteConfigFetch").start();
        return source.getTask();
    }

    public Task<Boolean> activate() {
        return Tasks.forResult(activateFetched());
    }

    /** The activated value, or "" when the key has none. */
    public String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }

    private boolean activateFetched() {
        if (fetched == null || fetchedIsActive) return false;
        active = fetched;
        fetchedIsActive = true;
        return true;
    }

    private static Map<String, String> fetch() throws IOException, org.json.JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(FETCH_URL).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("Remote Config fetch failed: HTTP " + code);
            JSONObject json = new JSONObject(read(connection.getInputStream()));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
