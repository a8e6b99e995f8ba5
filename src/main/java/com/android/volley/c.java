/*
 * A Runnable that, when run, hands its stored marker and timestamp, and then its own toString()
 * text, to the request's u field.
 */
package com.android.volley;

final class c
implements Runnable {
    final Request request;
    private final String marker;
    private final long timestamp;

    c(Request request, String marker, long timestamp) {
        this.request = request;
        this.marker = marker;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        this.request.u.a(this.marker, this.timestamp);
        this.request.u.a(this.toString());
    }
}
