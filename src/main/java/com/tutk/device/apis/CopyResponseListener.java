/*
 * Handles a successful copy reply by parsing the JSON once per listener. A
 * DeviceRestfulAPIsResultParser built around the apis object's response listener always parses it.
 * A second parser built around the move-and-copy listener repeats the parse only when that
 * listener is set. Both get the paths and flag captured at construction.
 */
package com.tutk.device.apis;

import com.android.volley.Response;

import org.json.JSONObject;

final class CopyResponseListener  implements Response.Listener<JSONObject>{
    final DeviceRestfulAPIs apis;
    private final String sourcePath;
    private final String targetPath;
    private final boolean overwrite;
    CopyResponseListener(DeviceRestfulAPIs apis,
            String oldAbsloutePath, String newAbsloutePath, boolean moveAfterCopy) {
        this.apis = apis;
        this.sourcePath = oldAbsloutePath;
        this.targetPath = newAbsloutePath;
        this.overwrite = moveAfterCopy;
    }

    @Override
    public void onResponse(JSONObject response) {
        DeviceRestfulAPIs.logDebug("onResponse copy: " + response.toString());
        DeviceRestfulAPIsResultParser parser = new DeviceRestfulAPIsResultParser(apis.responseListener);
        parser.parseCopyResponse(response, sourcePath, targetPath, overwrite);
        if (apis.checkMoveAndCopyListener != null) {
            // A new parser is needed because each one is constructed around a single listener.
            parser = new DeviceRestfulAPIsResultParser(apis.checkMoveAndCopyListener);
            parser.parseCopyResponse(response, sourcePath, targetPath, overwrite);
        }
    }
}
