/*
 * ListView adapter that lets each ListItem build its own row view. At construction it records the
 * distinct view types of the items in first-seen order and gives every item a back reference to
 * the adapter. getItemViewType maps an item's type to its index in that order, so the list
 * receives ids from 0 to the count minus one.
 */
package com.drateno.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter {
	Context context;

	private ArrayList<ListItem> items;
	private int viewTypeCount;
	private ArrayList<Integer> typeList = new ArrayList<Integer>();

	 public ItemListAdapter(Context _context,
			                ArrayList<ListItem> datalist) {
		context = _context;
		items = datalist;
		// A null list is replaced with an empty one, so getCount returns 0.
		if (items == null) {
			items = new ArrayList<ListItem>();
		}
		// Types are counted only once, here, so the items' view types must not change after
		// construction.
		viewTypeCount = countViewTypes();

		bindItems();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		ListItem item = items.get(position);
		// Each lookup also stamps the item's current position on it, so getItemViewType and
		// getView refresh that position too.
		item.setPosition(position);
		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 统计有多少不同的totalViewTypes数据
	 */
	private int countViewTypes() {
		// Returns 1 for an empty list because a ListView needs at least one view type; typeList
		// stays empty in that case.
		if (items == null || items.isEmpty())
			return 1;

		int viewTypes = 0;
		String types = "";
		int len = items.size();
		for (int i = 0; i < len; i++) {
			int viewType = items.get(i).getViewType();
			// Wrapping each id in # marks prevents false matches; for example type 1 is not found
			// inside #12#.
			String str_viewType = "#" + String.valueOf(viewType) + "#";
			if (types.indexOf(str_viewType) == -1) {
				types += str_viewType;
				typeList.add(viewType);
				viewTypes++;
			}
		}

		return viewTypes;
	}

	 @Override
	 public int getViewTypeCount() {
		 return viewTypeCount;
	 }

	 @Override
	 public int getItemViewType(int position) {
		 ListItem item = (ListItem) getItem(position);
		 // For example, types first seen as 5 and then 2 map to 0 and 1.
		 return typeList.indexOf(item.getViewType());
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 ListItem item = (ListItem) getItem(position);
		 convertView = item.getView(convertView);			
			
		 return convertView;
	 }
		
	 /**
	  * 绑定items
	  */
	 private void bindItems() {		
		 int len = items.size();
		 for (int i = 0; i < len; i++) {
			 items.get(i).setAdapter(this);
		 }
	}
}
