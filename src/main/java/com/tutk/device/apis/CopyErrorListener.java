/*
 * Reports a failed copy request as a network failure. On any Volley error it builds a
 * RestfulResult with status "0" and "NETWORK_FAIL" and passes it to the apis object's response
 * listener, together with the stored paths and flag. It also passes it to the move-and-copy
 * listener when that is set.
 */
package com.tutk.device.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tutk.apis.RestfulResult;

final class CopyErrorListener implements
    Response.ErrorListener {
    final DeviceRestfulAPIs apis;
    private final String sourcePath;
    private final String targetPath;
    private final boolean overwrite;
    CopyErrorListener(DeviceRestfulAPIs apis,
            String oldAbsloutePath, String newAbsloutePath, boolean moveAfterCopy) {
        this.apis = apis;
        this.sourcePath = oldAbsloutePath;
        this.targetPath = newAbsloutePath;
        this.overwrite = moveAfterCopy;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DeviceRestfulAPIs.logDebug("onErrorResponse copy: " + error.toString());
        final RestfulResult returnResult = new RestfulResult("0","NETWORK_FAIL");
        // The last argument is always 0 on this path. responseListener is used without a null
        // check, so it must be set before a request can fail.
        apis.responseListener.onFileCopied(returnResult, sourcePath, targetPath, overwrite, 0);
        if (apis.checkMoveAndCopyListener != null) {
            apis.checkMoveAndCopyListener.onFileCopied(returnResult, sourcePath, targetPath, overwrite, 0);
        }
    }
}
