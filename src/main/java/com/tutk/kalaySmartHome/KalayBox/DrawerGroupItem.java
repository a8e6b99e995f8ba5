/*
 * Describes one top-level drawer entry. Its type picks the title string and icon in the
 * constructor, and only the device type gets a child list to fill with device entries.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.content.Context;

import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class DrawerGroupItem
{
    /**
     * Type codes passed to the constructor; each selects a different label string and icon.
     */
    public static final int ITEM_TYPE_HOME = 0;
    public static final int ITEM_TYPE_DEVICE = 1;
    public static final int ITEM_TYPE_FAVORITES = 2;
    public static final int ITEM_TYPE_SHARE_FILES = 3;
    public static final int ITEM_TYPE_DOWNLOAD_UPLOAD = 4;
    public static final int ITEM_TYPE_SHARE_MANAGEMENT = 5;

    // Type, one of the ITEM_TYPE_* constants
    public int mItemType = 0;

    // Title
    public String mTitle = "";

    // Icon ID
    public int mIconResId = R.drawable.drawer_group_icon_home;

    // Items
    public List<DrawerChildItem> mItems = null;

    /**
     * Needs a Context only to read the label string. An unknown type keeps the defaults (empty
     * title, home icon and null items), while mItemType still records the unknown value.
     */
    public DrawerGroupItem(Context c, int type)
    {
        mItemType = type;

        switch (mItemType)
        {
            case ITEM_TYPE_HOME:

                mTitle = c.getResources().getString(R.string.drawer_list_item_label_home);
                mIconResId = R.drawable.drawer_group_icon_home;
                break;

            case ITEM_TYPE_DEVICE:
                mTitle = c.getResources().getString(R.string.drawer_list_item_label_device);
                // The only case that creates a child list; every other group keeps mItems null,
                // which the drawer adapter reads as zero children.
                mItems = new ArrayList<DrawerChildItem>();
                mIconResId = R.drawable.drawer_group_icon_device;
                break;

            case ITEM_TYPE_FAVORITES:

                mTitle = c.getResources().getString(R.string.drawer_list_item_label_favorites);
                mIconResId = R.drawable.drawer_group_icon_favorites;
                break;

            case ITEM_TYPE_SHARE_FILES:

                mTitle = c.getResources().getString(R.string.drawer_list_item_label_share_files);
                mIconResId = R.drawable.drawer_group_icon_share_files;
                break;

            case ITEM_TYPE_DOWNLOAD_UPLOAD:

                mTitle = c.getResources().getString(R.string.drawer_list_item_label_download_upload);
                mIconResId = R.drawable.drawer_group_icon_updates;
                break;

            case ITEM_TYPE_SHARE_MANAGEMENT:

                mTitle = c.getResources().getString(R.string.drawer_list_item_label_share_management);
                mIconResId = R.drawable.drawer_icon_share_management;
                break;
        }
    }
}
