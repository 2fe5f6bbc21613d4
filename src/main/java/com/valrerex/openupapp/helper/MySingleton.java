/*
 * Keeps one process-wide Volley RequestQueue so that every caller shares a single queue.
 * getInstance creates the holder lazily from the application context of the first caller, and
 * addToRequestQueue passes requests to that queue.
 */
package com.valrerex.openupapp.helper;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MySingleton {
    private static MySingleton mInstance;
    private RequestQueue mRequestQueue;
    private static Context mCtx;
    private static final String TAG = "MySingleton";

    private MySingleton(Context context) {
        Log.e(TAG, "MySingleton: " );
        // mCtx must be assigned before getRequestQueue runs, because that method builds the queue
        // from it.
        mCtx = context.getApplicationContext();
        mRequestQueue = getRequestQueue();
    }

    /**
     * Synchronized so two threads cannot both see null and build two queues; contexts passed after
     * the first call are ignored.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            Log.e(TAG, "getInstance: == null" );
            mInstance = new MySingleton(context);
        }
        Log.e(TAG, "getInstance: != null" );
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Log.e(TAG, "getRequestQueue: " );
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        Log.e(TAG, "addToRequestQueue: " );
        getRequestQueue().add(req);

    }
}
