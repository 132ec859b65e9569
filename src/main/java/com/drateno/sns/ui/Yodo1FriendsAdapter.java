/*
 * The constructor binds the adapter to the activity's drateno_atuser_list and drateno_atuser_input
 * views, so those views must already be in the activity's content. friends is the full list, and
 * shown is the filtered subset the list displays. Each edit of the search box calls refresh, which
 * rebuilds shown by a case-insensitive substring match on screenName. A tap posts MESSAGE_MENTION
 * with the tapped user to the handler, and release detaches the adapter from the list.
 */
package com.drateno.sns.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateno.sdk.UIUtils;
import com.drateno.sns.Yodo1SnsUser;

import java.util.ArrayList;

/**
 * The share screen's friend picker: lists the friends whose names hold the search text, and hands
 * a tapped friend to the screen's handler to be mentioned.
 */
class Yodo1FriendsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/** Message to the share screen: mention the friend in obj. */
	static final int MESSAGE_MENTION = -16709631;

	private Context context;
	private ArrayList<Yodo1SnsUser> friends;
	private ArrayList<Yodo1SnsUser> shown = new ArrayList<Yodo1SnsUser>();
	private Handler handler;
	private ListView listView;
	private TextView searchView;

	Yodo1FriendsAdapter(Context activity, ArrayList<Yodo1SnsUser> friends, Handler handler) {
		this.context = activity;
		this.friends = friends;
		this.handler = handler;
		// The context is cast to Activity here, so passing any other Context throws.
		listView = (ListView) ((Activity) activity).findViewById(UIUtils.getResId(activity, "drateno_atuser_list"));
		searchView = (TextView) ((Activity) activity).findViewById(UIUtils.getResId(activity, "drateno_atuser_input"));
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refresh();
			}
		});
	}

	/**
	 * Lists the friends again, filtered by the search text.
	 */
	void refresh() {
		// An empty search matches every friend. Until refresh first runs, shown is empty and the
		// list shows nothing.
		String search = searchView.getText().toString().toLowerCase();
		shown.clear();
		for (Yodo1SnsUser friend : friends) {
			if (friend.screenName.toLowerCase().contains(search)) {
				shown.add(friend);
			}
		}
		notifyDataSetChanged();
	}

	void release() {
		listView.setAdapter(null);
		shown.clear();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position in shown, not a user id, so it changes whenever the filter
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(UIUtils.getResLayout(context, "drateno_atuser_item"), parent, false);
		}
		TextView name = (TextView) convertView.findViewById(UIUtils.getResId(context, "drateno_atuser_item_name"));
		name.setText(shown.get(position).screenName);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes shown, the filtered list, so the message carries the user displayed
		// in the tapped row.
		handler.obtainMessage(MESSAGE_MENTION, shown.get(position)).sendToTarget();
	}
}
