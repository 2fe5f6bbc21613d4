package com.valrerex.openupapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.util.SharedPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the start: runs the backend replacement (stubs/server) in its own JVM, once per
 * test JVM (Robolectric's Conscrypt breaks the JDK's TLS inside this one), creates the manifest's content providers
 * (Robolectric does not), and reads what the replacement received.
 */
public final class Backend {
    private static Process process;

    private Backend() {}

    /**
     * Starts the replacement if it is not running, clears its state and log, and creates the providers. The app's
     * request queue outlives a test: what an earlier test left in flight is cancelled, so it answers nothing here.
     */
    public static void start() throws Exception {
        synchronized (Backend.class) {
            if (process == null || !process.isAlive()) process = fork();
        }
        MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
        call("POST", "/reset");
        installProviders();
    }

    private static Process fork() throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        ProcessBuilder pb = new ProcessBuilder(java,
                "-Dstub.keystore=" + System.getProperty("stub.keystore"),
                "-Dstub.storepass=" + System.getProperty("stub.storepass"),
                "-Dstub.ip=" + System.getProperty("stub.ip", "127.0.0.1"),
                "-Dstub.data=" + System.getProperty("stub.data"),
                "-cp", System.getProperty("stub.classpath"), "stubserver.BackendServer");
        pb.redirectErrorStream(true);
        Process p = pb.start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        String line = r.readLine();
        if (line == null || !line.startsWith("READY")) {
            StringBuilder sb = new StringBuilder(String.valueOf(line));
            for (String l; (l = r.readLine()) != null; ) sb.append('\n').append(l);
            p.destroy();
            throw new IllegalStateException("backend replacement did not start: " + sb);
        }
        Thread out = new Thread(() -> {
            try { for (String l; (l = r.readLine()) != null; ) System.out.println("[backend] " + l); } catch (IOException ignored) { }
        });
        out.setDaemon(true);
        out.start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        return p;
    }

    /** Robolectric 4.18.1 creates none of the manifest's providers (FileProvider, Picasso's, Firebase's, ...). */
    static void installProviders() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_PROVIDERS);
        if (pi.providers == null) return;
        for (ProviderInfo p : pi.providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
    }

    /** Every request the replacement received since the last start(), oldest first: {method, url, body}. */
    public static List<JsonObject> requests() {
        String log;
        try { log = call("GET", "/requests"); } catch (IOException e) { throw new UncheckedIOException(e); }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(log).getAsJsonArray()) list.add(e.getAsJsonObject());
        return list;
    }

    /** The last request whose URL contains the given text, or null. */
    public static JsonObject lastRequest(String urlPart) {
        JsonObject found = null;
        for (JsonObject r : requests()) if (r.get("url").getAsString().contains(urlPart)) found = r;
        return found;
    }

    /** How many requests so far had a URL containing the given text. */
    public static long count(String urlPart) {
        return requests().stream().filter(r -> r.get("url").getAsString().contains(urlPart)).count();
    }

    /**
     * Signs a new user up through the replacement (checkUser, then createN with the OTP it issued) and writes the
     * preferences as SignUpFragment does, so that the app starts logged in, and loads the app's statics from them as
     * the start does (they outlive other tests). Answers createN's {token, data{_id, ...}}.
     */
    public static JsonObject logIn(String phone) throws IOException {
        String otp = JsonParser.parseString(post("https://api.userservice.example/v2/user/checkUser", "phoneNumber=" + phone))
                .getAsJsonObject().get("OtpToken").getAsString();
        JsonObject answer = JsonParser.parseString(post("https://api.userservice.example/v2/user/createN",
                "phoneNumber=" + phone + "&OtpToken=" + otp)).getAsJsonObject();
        JsonObject data = answer.getAsJsonObject("data");
        SharedPref.getSharedPrefEditor(RuntimeEnvironment.getApplication())
                .putString(Constants.KEY_LOG_IN, Constants.VALUE_LOG_IN)
                .putString(Constants.KEY_TOKEN, answer.get("token").getAsString())
                .putString(Constants.KEY_USER, data.get("_id").getAsString())
                .putString(Constants.KEY_PHONE_NUMBER, phone)
                .putInt(Constants.KEY_COUNTER, data.get("counter").getAsInt())
                .putString(Constants.KEY_REFER_CODE, data.get("referCode").getAsString())
                .putString(Constants.KEY_BRAND_NAME, data.get("displayName").getAsString())
                .commit();
        Constants.getUserDetails(RuntimeEnvironment.getApplication());
        return answer;
    }

    /** Makes the next request whose URL contains the given text answer an error (503), as a failed network call. */
    public static void failNext(String urlPart) throws IOException {
        call("POST", "/fail?url=" + URLEncoder.encode(urlPart, StandardCharsets.UTF_8));
    }

    /** A form POST from the test JVM to one of the app's hosts (through the hosts file and trust store). */
    public static String post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    private static String call(String method, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://control.stub.example" + path).openConnection();
        c.setRequestMethod(method);
        if (method.equals("POST")) { c.setDoOutput(true); c.getOutputStream().close(); }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** Runs the main looper (and its clock) until done or the time is up. */
    public static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor, not idle: a paused looper's clock only moves when told to (Picasso, Handler delays)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper as idleUntil does for the given real time, so that answers in flight land. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end, millis + 1000);
    }
}
