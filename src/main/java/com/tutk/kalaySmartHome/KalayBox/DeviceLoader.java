/*
 * Reads every stored device on a background thread for the loader framework and returns them as a
 * list. The query fetches only row ids, then restores each id into a full Device, so the result
 * holds one Device per row in cursor order.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.tutk.Logger.Glog;
import com.tutk.common.provider.P2PCloudContent;
import com.tutk.common.provider.P2PCloudContent.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceLoader extends AsyncTaskLoader<List<Device>>
{
    private static final String TAG = "DeviceLoader";

    public static final String[] DEVICE_ID_PROJECTION =
    { "_id", };

    public static final int DEVICE_ID_PROJECTION_COLUMN = 0;

    public DeviceLoader(Context context)
    {
        super(context);
    }

    @Override
    protected void onStartLoading()
    {
        // No result is cached, so each start of loading reruns the whole query.
        forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override
    public List<Device> loadInBackground()
    {
        return loadDevices();
    }

    private List<Device> loadDevices()
    {
        List<Device> dvcList = new ArrayList<Device>();

        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = null;

        try
        {
            // Only the _id column is requested; DEVICE_ID_PROJECTION_COLUMN is its index 0 in this
            // projection.
            cursor = resolver.query(P2PCloudContent.Device.CONTENT_URI, DEVICE_ID_PROJECTION, null, null, null);

            if (cursor != null)
                Glog.D(TAG, "Load Device as list, Device count = " + cursor.getCount());

            // A null or empty cursor leaves the list empty rather than null.
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    Device dvc = Device.restoreDeviceWithId(getContext(), cursor.getLong(DEVICE_ID_PROJECTION_COLUMN));
                    dvcList.add(dvc);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            // Closes the cursor even when restoring a device throws.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return dvcList;
    }
}
