/*
 * A request filter that matches only requests carrying the exact tag object it was built with.
 */
package com.android.volley;

final class d
implements RequestQueue.RequestFilter {
    final RequestQueue queue;
    private final Object tag;

    d(RequestQueue requestQueue, Object tag) {
        this.queue = requestQueue;
        this.tag = tag;
    }

    @Override
    public final boolean apply(Request<?> request) {
        // Compares by reference, so an equal but distinct tag object does not match, and a null
        // tag matches only untagged requests.
        return request.getTag() == this.tag;
    }
}
