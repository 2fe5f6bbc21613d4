/*
 * Robolectric tests of the application as started for each test and of its shared Volley queue.
 * setUp runs before each test and starts or resets the backend replacement. One test checks the
 * static services map filled at start. The other sends a form POST through MySingleton, runs the
 * main looper until the answer lands, then checks the thread, the answer and what the replacement
 * logged.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.util.MyApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The application as the host starts it, and the app's request queue against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    /**
     * Backend.start also cancels requests left in flight by earlier tests and clears the
     * replacement's log, so lastRequest below sees only this test's traffic.
     */
    @Before public void setUp() throws Exception {
        Backend.start();
    }

    @Test public void startFillsTheServicesMap() {
        // The map must hold exactly 21 entries after start, with design types mapped to their
        // service types.
        assertEquals(21, MyApplication.servicesMap.size());
        assertEquals(MyApplication.SERVICE_TYPE_LOGO, MyApplication.servicesMap.get(MyApplication.DESIGN_TYPE_LOGO));
        assertEquals(MyApplication.SERVICE_TYPE_EBOOK, MyApplication.servicesMap.get(MyApplication.DESIGN_TYPE_EBOOK));
    }

    @Test public void requestReachesTheBackendAndAnswersOnTheMainLooper() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.userservice.example/v2/user/checkUser",
                response -> { looper.set(Looper.myLooper()); answer.set(response); },
                error -> answer.set("error " + error)) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phoneNumber", "9876543210");
                return params;
            }
        };
        MySingleton.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(request);
        // Volley posts its answer to the main looper, which Robolectric does not run by itself, so
        // without idling here the listener would never fire; the wait gives up after 15000 ms.
        Backend.idleUntil(() -> answer.get() != null, 15000);

        assertSame(Looper.getMainLooper(), looper.get());
        assertEquals(0, new JSONObject(answer.get()).getInt("flag"));
        assertNotNull(Backend.lastRequest("/v2/user/checkUser"));
        // The parameter arrives form-encoded in the body, so the test looks for the text
        // phoneNumber=9876543210.
        assertTrue(Backend.lastRequest("/v2/user/checkUser").get("body").getAsString().contains("phoneNumber=9876543210"));
    }
}
