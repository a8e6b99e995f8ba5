/*
 * The host creates the fragment and then calls setUp to tie it to a DrawerLayout and the action
 * bar. onCreateView builds three groups, home, devices and transfers, in that order.
 * onActivityCreated then starts loader 0, whose stored boxes become the children of the device
 * group. Each time the drawer opens, that loader is restarted so the list follows added or removed
 * boxes. Picks are passed to the host through NavigationDrawerCallbacks, which the host activity
 * must implement.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.tutk.common.provider.P2PCloudContent.Device;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The box part's navigation drawer: home, the devices (one child per stored box) and the
 * transfers. A picked entry closes the drawer and goes to the host activity.
 */
public class MainNavigationDrawerFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Device>>
{
    /**
     * onAttach casts the host activity to this interface, so an activity that does not implement
     * it fails with a ClassCastException on attach.
     */
    public interface NavigationDrawerCallbacks
    {
        /**
         * Called only for groups without children, with the group's item type.
         */
        void onNavigationDrawerGroupItemSelected(int groupItemType);

        /**
         * Receives the id the adapter reports for the tapped child, not the child's position.
         */
        void onNavigationDrawerChildDeviceSelected(long deviceId);

        void enterTestActivity();

        void quit();
    }

    /**
     * Set in onAttach; nothing in this class clears it.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's own view, set in setUp. Opening, closing and isDrawerOpen all act on it.
     */
    private View mFragmentContainerView;
    /**
     * Null until setUp runs. onConfigurationChanged and onOptionsItemSelected use it without a
     * check, so setUp must come first.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerExpandableListAdapter mAdapter;
    /**
     * Kept so that loader results can refill its children. It is created in onCreateView, which
     * runs before the loader started in onActivityCreated can deliver.
     */
    private DrawerGroupItem mDeviceGroup;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        List<DrawerGroupItem> groups = new ArrayList<DrawerGroupItem>();
        groups.add(new DrawerGroupItem(getActivity(), DrawerGroupItem.ITEM_TYPE_HOME));
        mDeviceGroup = new DrawerGroupItem(getActivity(), DrawerGroupItem.ITEM_TYPE_DEVICE);
        groups.add(mDeviceGroup);
        groups.add(new DrawerGroupItem(getActivity(), DrawerGroupItem.ITEM_TYPE_DOWNLOAD_UPLOAD));

        mAdapter = new DrawerExpandableListAdapter(getActivity());
        mAdapter.setGroupItems(groups);

        AnimatedExpandableListView listView = new AnimatedExpandableListView(getActivity(), null);
        listView.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        // Footers are added before setAdapter, which ListView requires on older platform versions.
        listView.addFooterView(footer(R.string.box_test_screens, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CloseDrawer();
                mCallbacks.enterTestActivity();
            }
        }));
        // Quit leaves the drawer as it is and hands control straight to the host.
        listView.addFooterView(footer(R.string.box_quit, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mCallbacks.quit();
            }
        }));
        listView.setAdapter(mAdapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                DrawerGroupItem group = (DrawerGroupItem) mAdapter.getGroup(groupPosition);
                // The device group opens and closes its list of boxes.
                if (group.mItems != null)
                {
                    // Returning false lets the list expand or collapse the group itself.
                    return false;
                }
                CloseDrawer();
                mCallbacks.onNavigationDrawerGroupItemSelected(group.mItemType);
                // Returning true consumes the click, so a childless group is neither expanded nor
                // highlighted as open.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                CloseDrawer();
                mCallbacks.onNavigationDrawerChildDeviceSelected(id);
                return true;
            }
        });
        return listView;
    }

    private View footer(int text, View.OnClickListener listener)
    {
        // The view is inflated without a parent so it can be given to addFooterView, and it takes
        // the platform's one-line list row style.
        TextView item = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, null);
        item.setText(text);
        item.setOnClickListener(listener);
        return item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // With this flag set, action bar item clicks reach onOptionsItemSelected, where the toggle
        // handles the home button.
        setHasOptionsMenu(true);
        // Loader id 0 is the only loader, and onDrawerOpened restarts this same id.
        getLoaderManager().initLoader(0, null, this);
    }

    /** Ties the drawer to the action bar's home button. */
    public void setUp(int fragmentId, DrawerLayout drawerLayout)
    {
        // fragmentId must name the drawer view in the activity layout, because that view is the
        // one opened and closed.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, android.R.drawable.ic_menu_sort_by_size,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                // Boxes added or deleted since the last opening are shown.
                getLoaderManager().restartLoader(0, null, MainNavigationDrawerFragment.this);
                // The options menu is rebuilt on both opening and closing, so the host can consult
                // isDrawerOpen while it builds its items.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        // syncState is posted to the drawer's queue so it runs after the current layout pass and
        // matches the indicator to the drawer's state at that point.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run()
            {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public boolean isDrawerOpen()
    {
        // Returns false before setUp, because the layout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void CloseDrawer()
    {
        // Does nothing before setUp has supplied the layout.
        if (mDrawerLayout != null)
        {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    public ActionBarDrawerToggle getDrawerToggle()
    {
        return mDrawerToggle;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle sees the item first and returns true only for the home button, which opens or
        // closes the drawer.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<List<Device>> onCreateLoader(int id, Bundle args)
    {
        return new DeviceLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Device>> loader, List<Device> deviceList)
    {
        // Clearing first makes each load replace the children instead of appending. For example,
        // loading three boxes after an earlier load of two leaves three children, not five.
        mDeviceGroup.mItems.clear();
        for (Device dvc : deviceList)
        {
            DrawerDeviceChildItem item = new DrawerDeviceChildItem();
            item.mDevice = dvc;
            item.mDeciceUID = dvc.mUid;
            item.mTitle = dvc.mDeviceName;
            mDeviceGroup.mItems.add(item);
        }
        // The adapter is told to redraw so the device group shows its new children.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Device>> loader)
    {
        // The loader's list is being dropped, so the children built from it are removed as well.
        mDeviceGroup.mItems.clear();
        mAdapter.notifyDataSetChanged();
    }
}
