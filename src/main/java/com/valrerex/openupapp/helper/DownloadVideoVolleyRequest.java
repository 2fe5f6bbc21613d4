package com.valrerex.openupapp.helper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Volley request that delivers the raw response body, e.g. a whole video file, as bytes. The
 * params map (may be null) is sent as the request's form parameters.
 */
public class DownloadVideoVolleyRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> mListener;
    private Map<String, String> mParams;

    public DownloadVideoVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                      Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        // The body is kept whole in memory, so it is not cached on disk as well.
        setShouldCache(false);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }
}
