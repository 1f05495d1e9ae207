/*
 * Lists nearby users in a list that grows page by page: setItems appends a page and clear empties
 * the list, and both refresh the view. Each row shows the icon, the name with a level badge, age
 * and sex, description, distance, gold and an online tag. Tapping the row's llNearItem area opens
 * MemberActivity with id, icon, name and sex extras.
 */
package com.landario.ouba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.ouba.MemberActivity;
import com.landario.ouba.R;
import com.landario.ouba.bean.NearItem;
import com.landario.ouba.cons.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人列表：setItems 把一页接到已有的行后面，点一行打开此人的资料
 */
public class NearAdapter extends OubaBaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<NearItem> items = new ArrayList<NearItem>();

	public NearAdapter(Context context) {
		super(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Appends rather than replaces, so passing the same page twice shows its rows twice; call
	 * clear before loading the first page again.
	 */
	public void setItems(List<NearItem> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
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
			convertView = layoutInflater.inflate(R.layout.near_item, null);
		// Final so that the click listener created for this row captures this item.
		final NearItem item = items.get(position);
		mFinalBitmap.display((ImageView) convertView.findViewById(R.id.near_item_icon),
				"http://images.example:8080/ouba/cache/icon/" + item.getIcon());
		TextView name = (TextView) convertView.findViewById(R.id.near_item_name);
		name.setText(item.getUsername() + " ");
		name.setCompoundDrawablesWithIntrinsicBounds(null, null,
				context.getResources().getDrawable(Constants.getLevelIcon(item.getLevel())), null);
		((TextView) convertView.findViewById(R.id.near_item_sex)).setText(item.getAge() + " " + item.getSex());
		((TextView) convertView.findViewById(R.id.near_item_description)).setText(item.getDescription());
		((TextView) convertView.findViewById(R.id.near_item_distance)).setText(item.getDistance());
		((TextView) convertView.findViewById(R.id.near_item_gold)).setText(item.getGold());
		((TextView) convertView.findViewById(R.id.near_item_online)).setText(item.getOnline() == 1 ? "在线" : "");
		// A new listener is set every time the row is bound, so a recycled view opens the person
		// it now shows.
		convertView.findViewById(R.id.llNearItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MemberActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("icon", item.getIcon());
				intent.putExtra("name", item.getUsername());
				intent.putExtra("sex", item.getSex());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
