/*
 * Base of a list entry. setAdapter and setPosition store the owning adapter and the entry's index
 * for subclasses to use in getView. getViewType returns 0 unless a subclass overrides it, so by
 * default all entries share one view type.
 */
package com.drateno.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * One entry of an ItemListAdapter, which builds its own view.
 */
public abstract class ListItem {

	protected Context context;
	protected int position;
	protected BaseAdapter adapter;

	public ListItem(Context context) {
		this.context = context;
	}

	public abstract View getView(View convertView);

	public int getViewType() {
		return 0;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
}
