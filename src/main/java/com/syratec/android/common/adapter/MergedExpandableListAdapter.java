/*
 * Expandable list adapter built from one flat list of items. A Grouper maps each item to its
 * group, and groups keep the order in which they are first seen. Group rows come from one group
 * adapter, created by reflection over the group list. Each group gets its own item adapter over
 * its items, created the same way. Change notices from every inner adapter are relayed through an
 * inner Observer to the single observer the list registered. onResume and onPause are passed on to
 * the inner adapters that load images.
 */
package com.syratec.android.common.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

import com.syratec.android.common.network.CLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Un mergedListAdapter permet d'agréger plusieurs listes en une seule
 */
public class MergedExpandableListAdapter<G, I> implements ExpandableListAdapter {

	public interface Grouper<T, U> {
		T getGroupFrom(U item);
	}

	private Context context;
	private Map<G, AbstractGenericListAdapter<I>> itemAdapter = new HashMap<G, AbstractGenericListAdapter<I>>();
	private List<G> groups;
	private AbstractGenericListAdapter<G> mainGroupAdapter;
	/**
	 * Inner adapters that extend AbstractImagedAdapter. Each needs onResume before it builds a
	 * view through setImageBitmap, and gets it through this class's onResume.
	 */
	private List<AbstractImagedAdapter<?>> pausableAdapters = new ArrayList<AbstractImagedAdapter<?>>();

	private Map<G, List<I>> itemsByGroup = new HashMap<G, List<I>>();
	private DataSetObserver myObserver = new Observer();
	/**
	 * The single outside observer. A new registration replaces it, and any unregister call clears
	 * it whatever the argument.
	 */
	private DataSetObserver observer;

	public MergedExpandableListAdapter(Context context, final List<I> items, Class<? extends AbstractGenericListAdapter<G>> groupAdapterClass, Class<? extends AbstractGenericListAdapter<I>> itemAdapterClass,
			Grouper<G, I> grouper) {
		this.context = context;
		// Must run before the adapters are made, because it fills itemsByGroup, which the loop
		// below reads for each group.
		this.groups = buildCategoryList(items, grouper);

		mainGroupAdapter = makeAdapter(groupAdapterClass, groups);
		declareAdapter(mainGroupAdapter);
		for (G group : groups) {
			List<I> itemsInThisGroup = itemsByGroup.get(group);
			AbstractGenericListAdapter<I> adapter = makeAdapter(itemAdapterClass, itemsInThisGroup);
			itemAdapter.put(group, adapter);
			declareAdapter(adapter);
		}

	}

	private void declareAdapter(AbstractGenericListAdapter adapter) {
		adapter.registerDataSetObserver(myObserver);
		if (adapter instanceof AbstractImagedAdapter) {
			pausableAdapters.add((AbstractImagedAdapter) adapter);
		}
	}

	/**
	 * Only the first public constructor is tried. If it fails, the error is logged and rethrown
	 * with its cause.
	 */
	private <T> AbstractGenericListAdapter<T> makeAdapter(Class<? extends AbstractGenericListAdapter<T>> adapterClass, List<T> categoryList) {
		Constructor<AbstractGenericListAdapter<T>> constructor = (Constructor<AbstractGenericListAdapter<T>>) adapterClass.getConstructors()[0];
		AbstractGenericListAdapter<T> adapter = null;
		try {
			// The constructor is called with exactly a Context and a List, so the adapter class's
			// first constructor must take those two arguments.
			adapter = constructor.newInstance(context, categoryList);
		} catch (Exception e) {
			CLog.e(e);
			throw new IllegalStateException("Cannot create adapter " + adapterClass.getName(), e);
		}
		return adapter;
	}

	private List<G> buildCategoryList(List<I> items, Grouper<G, I> grouper) {
		List<G> groupList = new ArrayList<G>();
		for (I item : items) {
			G group = grouper.getGroupFrom(item);
			addItem(group, item);
			// Both this check and the itemsByGroup map rely on G's equals and hashCode agreeing,
			// otherwise one group could split into two.
			if (!groupList.contains(group)) {
				groupList.add(group);
			}
		}
		return groupList;
	}

	private void addItem(G group, I item) {
		List<I> groupItemList = itemsByGroup.get(group);
		if (groupItemList == null) {
			groupItemList = new ArrayList<I>();
			itemsByGroup.put(group, groupItemList);
		}
		groupItemList.add(item);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return itemsByGroup.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Puts the group position above the low 16 bits and the child position in them, e.g. group
		// 2, child 5 gives (2<<16) + 5 = 131077.
		return (groupPosition << 16) + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		G group = groups.get(groupPosition);
		AbstractGenericListAdapter<I> adapter = itemAdapter.get(group);
		return adapter.getView(childPosition, convertView, parent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return itemAdapter.get(groups.get(groupPosition)).getCount();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return (groupId << 16) + childId;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		// A child id of -1 places a group's combined id just below its first child's, e.g. group 3
		// gives (3<<16) - 1 = 196607, and its child 0 gives 196608.
		return getCombinedChildId(groupId, -1L);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mainGroupAdapter.getItem(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// The group count and rows come from mainGroupAdapter, which was built over the same
		// groups list used for child lookups.
		return mainGroupAdapter.getCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mainGroupAdapter.getItemId(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return mainGroupAdapter.getView(groupPosition, convertView, parent);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Empty only when the item list was empty, because every item adds its group.
		return groups.isEmpty();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		this.observer = observer;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		this.observer = null;
	}

	public void onResume() {
		// Call before any child view is built, since image adapters throw from setImageBitmap
		// until their own onResume has run.
		for (AbstractImagedAdapter<?> adapter : pausableAdapters) {
			adapter.onResume();
		}
	}

	public void onPause() {
		for (AbstractImagedAdapter<?> adapter : pausableAdapters) {
			adapter.onPause();
		}
	}

	/**
	 * Only onChanged is overridden, so an inner adapter's onInvalidated is not relayed to the
	 * outside observer.
	 */
	private class Observer extends DataSetObserver {

		@Override
		public void onChanged() {
			if (observer != null) {
				observer.onChanged();
			}
		}

	}

}
