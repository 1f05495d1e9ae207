/*
 * Backs a list of friend entries that each carry a delete button. setItems filters the caller's
 * entries into the adapter's own list and refreshes the view. getView binds each row from that
 * list, reusing inflated rows through a ViewHolder kept as the view's tag. A click on a row's
 * delete button passes that row's FriendItem to the listener given to setOnDeleteClick.
 */
package com.landario.ouba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.ouba.R;
import com.landario.ouba.bean.FriendItem;
import com.landario.ouba.cons.Constants;

import java.util.ArrayList;
import java.util.List;

public class BlackFriendAdapter extends OubaBaseAdapter {
	private List<FriendItem> items;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Starts as null; the click handler calls it directly, so it must be set before any delete
	 * button is pressed.
	 */
	private BlackFriendAdapter.OnDeleteClick mOnDeleteClick=null;
	public BlackFriendAdapter(Context context) {
		super(context);
		this.context = context;
		items = new ArrayList<FriendItem>();
		layoutInflater = LayoutInflater.from(context);
	}

	// Keeps items with the given state plus those that are already friends (state 0)
	public void setItems(List<FriendItem> items, int state) {
		// Filtering into a separate list first keeps the result intact even if the caller passes
		// this adapter's own list. For example, entries with states 0, 2 and 3 and state 2 keep
		// the first two.
		List<FriendItem> temp = new ArrayList<FriendItem>();
		for (FriendItem i : items) {
			if (i.getState() == state || i.getState() == 0)
				temp.add(i);
		}
		// Clearing and refilling keeps the same list instance that getCount and getView read.
		this.items.clear();
		this.items.addAll(temp);
		notifyDataSetChanged();
	}
	
	public void setOnDeleteClick(OnDeleteClick mOnDeleteClick){
		this.mOnDeleteClick=mOnDeleteClick;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The id is just the position, so it changes when setItems reorders or drops entries.
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row: inflate it and cache its child views once in the
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.black_friend_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.friend_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.friend_item_name);
			holder.state = (TextView) convertView
					.findViewById(R.id.friend_item_state);
			holder.sex = (TextView) convertView
					.findViewById(R.id.friend_item_sex);
			holder.description = (TextView) convertView
					.findViewById(R.id.friend_item_description);
			holder.mDeleteBlackButton=(Button)convertView.findViewById(R.id.btnDeleteBlack);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener captures this row's item; the listener is replaced on every
		// bind, so a recycled row never deletes its earlier item.
		final FriendItem item = items.get(position);
		mFinalBitmap
				.display(holder.icon, "http://images.example:8080/ouba/cache/icon/"+item.getIcon());
		holder.name.setText(item.getUsername() + " ");
		holder.name.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				context.getResources().getDrawable(
						Constants.getLevelIcon(item.getLevel())),
				null);
		if (item.getState() == 0) {
			holder.state.setText("已经好友");
			holder.state
					.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources()
									.getDrawable(
											R.drawable.icon_become_friends),
							null, null, null);
		} else {
			// Both branches set text and drawable so a recycled row does not keep the previous
			// row's friend marker.
			holder.state.setText("");
			holder.state.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
		}
		holder.sex.setText(item.getAge() + " " + item.getSex());
		holder.description.setText(item.getDescription());
		holder.mDeleteBlackButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mOnDeleteClick.onDeleteClick(item);
			}
			
		});
		return convertView;
	}
	
	/**
	 * Callback that receives the entry whose delete button was clicked.
	 */
	public interface OnDeleteClick{
		public void onDeleteClick(FriendItem item);
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView state;
		public TextView sex;
		public TextView description;
		public Button mDeleteBlackButton;
	}

}
