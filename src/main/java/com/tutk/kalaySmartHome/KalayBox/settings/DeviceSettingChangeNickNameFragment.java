/*
 * Lets the user rename each disk of a device: the list of disks is loaded through the callback,
 * shown as one editable row per disk, and written back one disk at a time when the rename button
 * is pressed. The fragment, its adapter and every row's text watcher hold the same DiskInfo list,
 * so typing changes the names in place and onClick sends exactly those objects. The storage query
 * is issued from onActivityCreated, from onConnectWithDevice, or after the service connects. Its
 * answer arrives in onStorageChecked, and the answer to each rename arrives in onStorageSeted.
 */
package com.tutk.kalaySmartHome.KalayBox.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import appteam.Utils;

import com.tutk.common.DiskInfo;
import com.tutk.common.FwUploadInfo;
import com.tutk.common.utility.UiUtilities;
import com.tutk.service.CloudDeviceRequestResult;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingChangeNickNameFragment extends DeviceSettingBaseFragment implements View.OnClickListener {
    /**
     * Argument key whose string becomes the title text.
     */
    public static final String BUNDLE_KEY_DEVICE_NICKNAME = "DeviceSetupRenameFragment.DeviceNickName";
    private ListView mDiskList;

    /**
     * Created once and never reassigned, only cleared and refilled, so the adapter and watchers
     * that captured it keep seeing current data.
     */
    private List<DiskInfo> mDiskArray = new ArrayList<DiskInfo>();
    private DiskListAdapter mDiskListAdapter;
    private Button mRenameCheckBtn;
    private TextView mTitleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_setting_change_nickname, container, false);
        Utils.setupAutoHideSoftKeyboard(getActivity(), view);

        Bundle bundle = getArguments();

        mDiskList = (ListView) UiUtilities.getView(view, R.id.disk_list);
        mRenameCheckBtn = (Button) UiUtilities.getView(view, R.id.rename_button);
        mRenameCheckBtn.setOnClickListener(this);
        mTitleText = (TextView) UiUtilities.getView(view, R.id.title_text);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        mTitleText.setText(bundle.getString(BUNDLE_KEY_DEVICE_NICKNAME));

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        Activity a = getActivity();
        a.getActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter is bound before the request below, so a reply that fills mDiskArray can
        // notify it.
        mDiskListAdapter = new DiskListAdapter(getActivity(), mDiskArray);
        mDiskList.setAdapter(mDiskListAdapter);
        super.onActivityCreated(savedInstanceState);
        // The negated result goes to setRefreshUIAfterServiceConnected.
        // onRefreshUIAfterServiceConnected below issues the same request again.
        boolean result = mCallback.onRequestStorageChecked();
        setRefreshUIAfterServiceConnected(!result);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rename_button:
                // Every name must be non-empty before anything is sent. Then one set request goes
                // out per disk, so three disks give three requests. An empty list passes the check
                // and sends nothing.
                if (onCheckName(mDiskArray)) {
                    for (DiskInfo mDiskInfo: mDiskArray) {
                        mCallback.onRequestStorageSet(mDiskInfo);
                    }
                } else
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.diskname_error_code_cannot_be_empty), Toast.LENGTH_SHORT)
                            .show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStorageChecked(CloudDeviceRequestResult result, List<DiskInfo> diskList, FwUploadInfo mFwUploadInfo) {
        mCallback.onLoadingFinish();

        // Clearing and refilling keeps the list identity the adapter holds. A null diskList leaves
        // the list empty, and the view then shows no rows.
        mDiskArray.clear();
        if (diskList != null){
            mDiskArray.addAll(diskList);
        }
        mDiskListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectWithDevice(CloudDeviceRequestResult result) {
        mCallback.onRequestStorageChecked();
    }

    @Override
    protected void onRefreshUIAfterServiceConnected() {
        mCallback.onRequestStorageChecked();
    }

    @Override
    public void onStorageSeted(CloudDeviceRequestResult result) {
        mCallback.onLoadingFinish();

        // A result code of 1 is treated as success: the fragment leaves the back stack and then
        // the callback is told. Any other code is shown appended to the API error text.
        if (result.mResultCode == 1){
            getActivity().getFragmentManager().popBackStack();
            mCallback.onSetStorageName();
        }
        else
            Toast.makeText(mContext, mContext.getResources().getString(R.string.api_error_code) + (result.mResultCode), Toast.LENGTH_SHORT)
                    .show();

    }

    /**
     * Writes each edit straight into the DiskInfo whose index is stored as the EditText's tag.
     * With tag 2 and text "Media", item 2 gets mDiskName "Media". A null tag makes it ignore the
     * change.
     */
    public class mTextWatcher implements TextWatcher{
        EditText mEdittext;
	    private List<DiskInfo> mDiskArray;

        public mTextWatcher(EditText DiskEdit, List<DiskInfo> DiskArray){
            mEdittext = DiskEdit;
			mDiskArray = DiskArray;
        }

		@Override
        public void  beforeTextChanged(CharSequence s, int start, int count, int after){

		}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
			
			if (mEdittext.getTag() != null) {
                    // The tag is an Integer set by the adapter, so its string form parses back to
                    // the list index.
                    DiskInfo mDiskInfo = mDiskArray.get(Integer.parseInt(mEdittext.getTag().toString()));
                    mDiskInfo.mDiskName = s.toString();
            }

        }
        @Override
        public void afterTextChanged(Editable s){

        }
    }

    /**
     * Fails on the first name that is null or equal to ""; an empty list passes.
     */
    private boolean onCheckName(List<DiskInfo> mDiskArray){
        for (DiskInfo mDiskInfo: mDiskArray) {
            if (mDiskInfo.mDiskName == null || mDiskInfo.mDiskName.equals(""))
                return false;
        }
        return true;
    }


    /**
     * Views mDiskArray, the same list as the fragment's field, passed in onActivityCreated.
     * getItemId returns the position itself.
     */
    private class DiskListAdapter extends BaseAdapter{
        private Context mContext;
        private List<DiskInfo> mDiskArray;

        public DiskListAdapter(Context context, List<DiskInfo> DiskArray){
            mContext = context;
            mDiskArray = DiskArray;
        }

        /**
         * Replaces only this adapter's reference. Watchers already attached keep the list they
         * were built with.
         */
        public void SetDiskList(List<DiskInfo> DiskArray){
            mDiskArray = DiskArray;
        }

        public List<DiskInfo> getDiskListArray(){
            return mDiskArray;
        }

        @Override
        public int getCount() {
            return mDiskArray.size();
        }

        @Override
        public Object getItem(int position){
            return mDiskArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            EditText mDiskEdit = null;
            View v = convertView;
            // A fresh row gets its single watcher here. A recycled row keeps the watcher it was
            // built with and only has its tag moved.
            if (convertView == null){
                LayoutInflater vi = LayoutInflater.from(mContext);
                v = vi.inflate(R.layout.disk_rename_item, null);
                mDiskEdit = ((EditText) com.tutk.common.utility.Utils.get(v, R.id.disk_edit));
                mDiskEdit.addTextChangedListener(new mTextWatcher(mDiskEdit, mDiskArray));
                mDiskEdit.setTag(position);
            } else {
                // A recycled row: its watcher follows the tag, so the tag moves first.
                mDiskEdit = ((EditText) com.tutk.common.utility.Utils.get(v, R.id.disk_edit));
                mDiskEdit.setTag(position);
            }

            if (mDiskEdit != null){
                if (mDiskArray.get(position).mDiskName != null){
                    // setText fires the row's watcher, which writes the same name back to the item
                    // at the current tag.
                    mDiskEdit.setText(mDiskArray.get(position).mDiskName);
                    mDiskEdit.setTag(position);
                }
            }

            return v;
        }

    }

}
