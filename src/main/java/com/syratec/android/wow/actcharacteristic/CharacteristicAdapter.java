/*
 * Adapts a CharacterProfile to an ExpandableListView. Groups are the profile's characteristic
 * categories, and a group's children are the characteristics the profile returns for that
 * category. Group and child rows are inflated from two layouts and reuse recycled views through
 * holders stored in the view tag. Each holder reads its data back through getGroup and getChild.
 * Ids are derived from positions and are reported as not stable.
 */
package com.syratec.android.wow.actcharacteristic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.wow.metier.CharacterProfile;

public class CharacteristicAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    /**
     * No list is cached, so every call reflects whatever the profile returns at that moment.
     */
    private CharacterProfile profile;
    /**
     * @param c 
     * @param theChar 
     * 
     */
    public CharacteristicAdapter(Context c, CharacterProfile theChar) {
        super();
        this.profile = theChar;
        this.setContext(c);
    }

    /**
     * @param c
     */
    public void setContext(Context c) {
        // Only the inflater is replaced here; the profile stays the same.
        this.mInflater = LayoutInflater.from(c);
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The category object from getGroup is the key passed to getCaracteristiques.
        // childPosition then indexes that list, so it must be below getChildrenCount for the same
        // group.
        Object res = this.profile.getCaracteristiques(this.getGroup(groupPosition)).get(childPosition);
        return res;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Id is groupPosition in the high 32 bits and childPosition in the low 32 bits, so every
        // child has its own id.
        return (((long) groupPosition) << 32) | (childPosition & 0xFFFFFFFFL);
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same lookup as getChild, so the count and the child indexes always match.
        return this.profile.getCaracteristiques(this.getGroup(groupPosition)).size();
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {
        return this.profile.getCaracteristiquesCategories().get(groupPosition);
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return this.profile.getCaracteristiquesCategories().size();
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is its position, for example group 2 has id 2, which is why hasStableIds
        // returns false.
        return groupPosition;
    }

    /**
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * return the resource id of the viewHolder xml
     * 
     * @return
     */
    private int getChildViewHolderResourceId() {
        return R.layout.cell_label_value;
    }

    /**
     * return the resource id of the viewHolder xml
     * 
     * @return
     */
    private int getGroupViewHolderResourceId() {
        return R.layout.cell_category;
    }


    /**
     * Holds minimum child views.
     */
    private class ChildHolder {
        TextView label;
        TextView value;

        ChildHolder(View view) {
            this.label = (TextView)view.findViewById(R.id.cell_label);
            this.value = (TextView)view.findViewById(R.id.cell_value);
        }

        public void fill(int groupPosition, int childPosition, boolean isLastChild) {
            // The child list must hold CharacterProfile.Caracteristique items. Any other type
            // throws ClassCastException, which getChildView catches and logs. isLastChild is not
            // used.
            CharacterProfile.Caracteristique c = (CharacterProfile.Caracteristique) getChild(groupPosition, childPosition);
            this.label.setText(c.getName());
            this.value.setText(c.getValue());
        }
    }

    /**
     * Holds minimum group views.
     */
    private class GroupHolder {
        TextView label;

        GroupHolder(View view) {
            this.label = (TextView)view.findViewById(R.id.cell_label);
        }

        public void fill(int groupPosition) {
            // Category objects must be Strings, and the key itself is shown as the header text.
            this.label.setText((String)getGroup(groupPosition));
        }
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            ChildHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the root layout parameters from the XML are not
                // applied against the list.
                convertView = this.mInflater.inflate(this.getChildViewHolderResourceId(), null);
                holder = new ChildHolder(convertView);
                // Storing the holder in the tag lets a recycled convertView skip findViewById on
                // later calls.
                convertView.setTag(holder);
            } else {
                // A recycled view must come from this method, because its tag is cast to
                // ChildHolder.
                holder = (ChildHolder) convertView.getTag();
            }
            holder.fill(groupPosition, childPosition, isLastChild);
        }
        catch (Exception ex) {
            // Any failure while inflating or filling is logged instead of thrown. convertView is
            // then returned in whatever state it reached.
            CLog.e(ex);
        }
        return convertView;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            GroupHolder holder;
            if (convertView == null) {
                convertView = this.mInflater.inflate(this.getGroupViewHolderResourceId(), null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled group view must carry a GroupHolder tag set by this method.
                holder = (GroupHolder) convertView.getTag();
            }
            holder.fill(groupPosition);
        }
        catch (Exception ex) {
            // Failures are logged, and the view is returned as it stands.
            CLog.e(ex);
        }
        return convertView;
    }


}
