/*
 * Shows the stored devices as a list and hands user actions to the host activity through the
 * inherited mCallback. A LoaderManager loader backed by DeviceLoader reads the devices off the
 * main thread. When it finishes, the inner callbacks rebuild mChildDeviceItems, notify
 * DeviceListAdapter, which reads that same list, and switch between the list and an empty
 * placeholder. Order matters: onCreate builds the loader callbacks and onCreateView builds the
 * adapter before onActivityCreated starts the loader, since onLoadFinished uses both.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.common.CameraInfo;
import com.tutk.common.CameraSupport;
import com.tutk.common.provider.P2PCloudContent.Device;
import com.tutk.common.utility.UiUtilities;
import com.tutk.common.utility.Utils;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends P2PCloudMainBaseFragment implements View.OnClickListener, ListView.OnItemClickListener
{
    /**
     * Loader id passed to initLoader; if the LoaderManager already knows this id, it reuses the
     * existing loader and its last result instead of creating a new DeviceLoader.
     */
    private static final int DEVICE_LOADER = 0;

    private View mNullDeviceLayout;
    private ListView mDeviceList;

    /**
     * Rows currently shown, shared by the adapter, the empty check and onItemClick; only
     * onLoadFinished replaces its contents.
     */
    private List<DrawerDeviceChildItem> mChildDeviceItems = new ArrayList<DrawerDeviceChildItem>();
    private DeviceListAdapter mDeviceListAdapter;

    private DeviceLoaderCallbacks mDeviceLoaderCallback;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mDeviceLoaderCallback = new DeviceLoaderCallbacks(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_device_list, container, false);

        mNullDeviceLayout = UiUtilities.getView(rootView, R.id.null_device_layout);

        mDeviceList = (ListView) UiUtilities.getView(rootView, R.id.list);
        mDeviceList.setOnItemClickListener(this);

        // The adapter reads mChildDeviceItems directly, so it starts empty and changes only when
        // onLoadFinished notifies it.
        mDeviceListAdapter = new DeviceListAdapter(getActivity());
        mDeviceList.setAdapter(mDeviceListAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Without this the device_list menu, which holds the add action, is never inflated.
        setHasOptionsMenu(true);

        startLoadDevice();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Hides the soft keyboard for this fragment's window before pausing, using the root view's
        // window token.
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);

        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Runs after every load. An empty list shows the placeholder, hides the list and calls
     * onDeviceListEmpty, so the host hears of it again on each reload that still finds nothing. A
     * non-empty list reverses the visibility.
     */
    private void onCheckDiveceIsNull()
    {
        if (mChildDeviceItems.size() == 0)
        {
            mNullDeviceLayout.setVisibility(View.VISIBLE);
            mDeviceList.setVisibility(View.GONE);

            mCallback.onDeviceListEmpty();
        }
        else
        {
            mNullDeviceLayout.setVisibility(View.GONE);
            mDeviceList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        v.getId();
    }

    private void startLoadDevice()
    {
        // initLoader creates a DeviceLoader through mDeviceLoaderCallback on first use and
        // otherwise reconnects to the existing one.
        LoaderManager lm = getLoaderManager();
        lm.initLoader(DEVICE_LOADER, null, mDeviceLoaderCallback);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try
        {
            // The host is cast to P2PCloudMainActivity and stored in the base class field
            // mCallback; any other host makes the cast fail, and the exception is rethrown with
            // the host's name in the message.
            mCallback = (P2PCloudMainActivity) activity;
        }
        catch (ClassCastException e)
        {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement DeviceListFragment.Callback");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.device_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The add action is consumed here by returning true; every other item falls through to
            // the superclass.
            case R.id.action_device_list_add:
                mCallback.showAddDevicePage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes mChildDeviceItems directly, which matches the adapter because both
        // read the same list; the host receives the Device's mId rather than its UID.
        mCallback.showDeviceInfo(mChildDeviceItems.get(position).mDevice.mId);
    }

    /**
     * Service and camera request callbacks required by the base class; this fragment leaves each
     * of them empty.
     */
    @Override
    protected void onRefreshUIAfterServiceConnected() {}

    @Override
    public void onCameraRecordSpaceSetted(CloudDeviceRequestResult result) {}

    @Override
    public void onCameraChecked(CloudDeviceRequestResult result, CameraSupport support) {}

    @Override
    public void onCameraSettingGetted(CloudDeviceRequestResult result, List<CameraInfo> cameraInfo) {}

    @Override
    public void onCameraAdded(CloudDeviceRequestResult result) {}

    @Override
    public void onCameraSetted(CloudDeviceRequestResult result) {}

    @Override
    public void onCameraRemoved(CloudDeviceRequestResult result) {}

    @Override
    public void onPPPOEStatusGetted(CloudDeviceRequestResult result, String pppoeStatus) {}

    /**
     * Adapter over the fragment's shared mChildDeviceItems list; a change to that list shows only
     * after notifyDataSetChanged.
     */
    private class DeviceListAdapter extends BaseAdapter
    {
        private Context mContext;

        public DeviceListAdapter(Context context)
        {
            mContext = context;
        }

        @Override
        public int getCount()
        {
            return mChildDeviceItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mChildDeviceItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are list positions, so they shift whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
                convertView = LayoutInflater.from(mContext).inflate(R.layout.device_info_item, null);

            ImageView mDeviceStatus = (ImageView) Utils.get(convertView, R.id.device_status_icon);

            TextView mDeviceNameText = (TextView) Utils.get(convertView, R.id.device_name_text);

            // Only the title, copied from the device name in onLoadFinished, is written to the
            // row.
            String showName = mChildDeviceItems.get(position).mTitle;
            mDeviceNameText.setText(showName);

            return convertView;
        }

    }

    private class DeviceLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Device>>
    {
        private Context mContext;

        public DeviceLoaderCallbacks(Context context)
        {
            mContext = context;
        }

        @Override
        public Loader<List<Device>> onCreateLoader(int arg0, Bundle arg1)
        {
            return new DeviceLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<List<Device>> arg0, List<Device> deviceList)
        {
            // Clearing first makes every load a full replacement, so devices gone from storage
            // also disappear. DeviceLoader returns an empty list rather than null when no rows
            // exist.
            mChildDeviceItems.clear();

            for (Device dvc : deviceList)
            {
                DrawerDeviceChildItem ddci = new DrawerDeviceChildItem();
                ddci.mDevice = dvc;
                // Each row keeps the Device itself for click handling, plus its UID and name; the
                // name becomes the shown title.
                ddci.mDeciceUID = dvc.mUid;
                ddci.mTitle = dvc.mDeviceName;
                mChildDeviceItems.add(ddci);
            }

            // Notifying before the empty check keeps the list content current when it is made
            // visible.
            mDeviceListAdapter.notifyDataSetChanged();

            onCheckDiveceIsNull();
        }

        /**
         * Nothing is released on reset; the rows from the last load stay in mChildDeviceItems.
         */
        @Override
        public void onLoaderReset(Loader<List<Device>> arg0) {}
    }
}
