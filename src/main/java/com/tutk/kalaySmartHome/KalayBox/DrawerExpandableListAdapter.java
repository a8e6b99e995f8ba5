/*
 * Feeds drawer groups and their device children to an animated expandable list. Groups come from a
 * list handed in through setGroupItems, and each group's mItems supplies its children, which are
 * treated as device entries. Every accessor tolerates a null group list or a group without
 * children by returning null, 0 or false. Group and child rows reuse their views through holders
 * stored as view tags.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.tutk.common.utility.UiUtilities;
import com.tutk.smarthome.R;

import java.util.List;

public class DrawerExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter
{
    private static final int mIndicatorUpResId = R.drawable.ic_indicator_up;
    private static final int mIndicatorDownResId = R.drawable.ic_indicator_down;

    private final Context mContext;
    private final LayoutInflater mInflater;

    private List<DrawerGroupItem> mGroupItems;

    public DrawerExpandableListAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list by reference and triggers no refresh itself, so later changes show
     * only after a data-set change is signalled.
     */
    public void setGroupItems(List<DrawerGroupItem> items)
    {
        mGroupItems = items;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Returns null when no group list is set or the group has no child list.
        List<DrawerChildItem> items = (mGroupItems == null) ? null : mGroupItems.get(groupPosition).mItems;

        return (items == null) ? null : items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        List<DrawerChildItem> items = (mGroupItems == null) ? null : mGroupItems.get(groupPosition).mItems;

        // Child ids are the device's mId, so every child must be a DrawerDeviceChildItem with
        // mDevice set. Together with hasStableIds returning true, this lets a device keep its id
        // when rows move.
        return (items == null) ? 0 : ((DrawerDeviceChildItem) items.get(childPosition)).mDevice.mId;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return mGroupItems == null ? null : mGroupItems.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return mGroupItems == null ? 0 : mGroupItems.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // With no group list the method returns null instead of a row.
        if (mGroupItems != null)
        {
            // Init.
            GroupViewHolder holder = null;

            DrawerGroupItem item = (DrawerGroupItem) getGroup(groupPosition);

            // A new row gets a holder stored as its tag; a recycled row reuses that holder, so
            // text and icon are rewritten each time.
            if (convertView == null)
            {
                holder = new GroupViewHolder();
                convertView = mInflater.inflate(R.layout.drawer_group_item, parent, false);

                holder.mTitle = (TextView) UiUtilities.getView(convertView, R.id.title);
                holder.mIcon = (ImageView) UiUtilities.getView(convertView, R.id.icon);

                // Set tag.
                convertView.setTag(holder);
            }
            else
            {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // Set text.
            holder.mTitle.setText(item.mTitle);

            // Set icon.
            holder.mIcon.setImageResource(item.mIconResId);
        }
        else convertView = null;

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        List<DrawerChildItem> items = (mGroupItems == null) ? null : mGroupItems.get(groupPosition).mItems;

        // A child is selectable only when its group has a non-null, non-empty child list.
        return items == null ? false : items.size() > 0 ? true : false;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        List<DrawerChildItem> items = (mGroupItems == null) ? null : mGroupItems.get(groupPosition).mItems;

        if (items == null)
            convertView = null;
        else
        {
            // The cast assumes device entries; the row shows the device name, not the item's
            // mTitle.
            DrawerDeviceChildItem item = (DrawerDeviceChildItem) items.get(childPosition);

            if (item == null)
                convertView = null;
            else
            {
                ChildViewHolder holder = null;

                if (convertView == null)
                {
                    holder = new ChildViewHolder();
                    convertView = mInflater.inflate(R.layout.drawer_child_item, parent, false);

                    holder.mTitle = (TextView) UiUtilities.getView(convertView, R.id.title);

                    // Set tag.
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ChildViewHolder) convertView.getTag();
                }

                // Set text.
                holder.mTitle.setText(item.mDevice.mDeviceName);
            }
        }

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition)
    {
        // Groups whose mItems is null, as with every non-device DrawerGroupItem type, report no
        // children.
        List<DrawerChildItem> items = (mGroupItems == null) ? null : mGroupItems.get(groupPosition).mItems;

        return items == null ? 0 : items.size();
    }

    private static class GroupViewHolder
    {
        TextView mTitle;
        ImageView mIcon;
    }

    private static class ChildViewHolder
    {
        TextView mTitle;
    }
}
