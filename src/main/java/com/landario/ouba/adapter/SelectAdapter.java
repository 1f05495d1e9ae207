/*
 * Backs the region and profession grids with a private copy of the SelectItem list. Each cell
 * shows only the item's name, while getItem returns the whole SelectItem, so its id stays with the
 * position.
 */
package com.landario.ouba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landario.ouba.R;
import com.landario.ouba.bean.SelectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区、职业选择表格
 */
public class SelectAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<SelectItem> items = new ArrayList<SelectItem>();

	public SelectAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void setItems(List<SelectItem> items) {
		// Copying means later changes to the caller's list do not reach the grid until setItems
		// runs again.
		this.items = new ArrayList<SelectItem>(items);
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
		// Only a fresh cell is inflated; recycled cells just receive new text.
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.select_item, null);
		((TextView) convertView.findViewById(R.id.select_item_name)).setText(items.get(position).getName());
		return convertView;
	}
}
