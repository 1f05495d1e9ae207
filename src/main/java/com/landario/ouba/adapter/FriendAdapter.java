/*
 * Lists friends or search results from a filtered copy of the items passed to setItems. Each row
 * shows the icon, loaded through the base class's FinalBitmap, and the name with a level badge. It
 * also shows a friend tag when state is 0, the age and sex, and the description.
 */
package com.landario.ouba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.ouba.R;
import com.landario.ouba.bean.FriendItem;
import com.landario.ouba.cons.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友与查找结果列表
 */
public class FriendAdapter extends OubaBaseAdapter {
	/** mode：1 只列出给定方向（1 我喜欢，-1 喜欢我）与互为好友（0）的人，2 全部列出 */
	public static final int MODE_FRIEND = 1;

	/**
	 * Kept to reach the resources for the level and friend drawables.
	 */
	private Context context;
	private LayoutInflater layoutInflater;
	private List<FriendItem> items = new ArrayList<FriendItem>();

	public FriendAdapter(Context context) {
		super(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Filters into a temporary list, then refills items in place, so a list obtained earlier from
	 * getItems sees the change. With mode 1 and state 1, items of state 1 and 0 pass and state -1
	 * is dropped; any mode other than 1 keeps everything.
	 */
	public void setItems(List<FriendItem> items, int state, int mode) {
		List<FriendItem> temp = new ArrayList<FriendItem>();
		for (FriendItem item : items) {
			if (mode != MODE_FRIEND || item.getState() == state || item.getState() == 0)
				temp.add(item);
		}
		this.items.clear();
		this.items.addAll(temp);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy; changes made through it are not followed by
	 * notifyDataSetChanged.
	 */
	public List<FriendItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.friend_item, null);
		FriendItem item = items.get(position);
		mFinalBitmap.display((ImageView) convertView.findViewById(R.id.friend_item_icon),
				"http://images.example:8080/ouba/cache/icon/" + item.getIcon());
		TextView name = (TextView) convertView.findViewById(R.id.friend_item_name);
		// The trailing space separates the name from the level drawable set on its right.
		name.setText(item.getUsername() + " ");
		name.setCompoundDrawablesWithIntrinsicBounds(null, null,
				context.getResources().getDrawable(Constants.getLevelIcon(item.getLevel())), null);
		TextView state = (TextView) convertView.findViewById(R.id.friend_item_state);
		// Both branches set both the text and the drawable, because a recycled view may still
		// carry the friend tag of another row.
		if (item.getState() == 0) {
			state.setText("已经好友");
			state.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(R.drawable.icon_become_friends), null, null, null);
		} else {
			state.setText("");
			state.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		((TextView) convertView.findViewById(R.id.friend_item_sex)).setText(item.getAge() + " " + item.getSex());
		((TextView) convertView.findViewById(R.id.friend_item_description)).setText(item.getDescription());
		return convertView;
	}
}
