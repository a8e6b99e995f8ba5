/*
 * Base for request wrappers: it keeps the given Context and builds a single Volley request queue
 * from it, which subclasses use to send their requests.
 */
package com.tutk.apis;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tutk.common.utility.TutkDebug;

public abstract class RestfulAPIs {
    private static String TAG = "RestfulAPIs";

    private final Context mContext;
    /**
     * Request queue and all volley request will be processed by queue.
     */
    protected final RequestQueue mRequestQueue;


    public RestfulAPIs(Context context) {
        if (TutkDebug.DEBUG_APIS) Log.d(TAG, "Create RestfulApis");
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(mContext);
    }
}
