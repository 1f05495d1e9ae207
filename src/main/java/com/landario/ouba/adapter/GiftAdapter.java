/*
 * Feeds the gift grid from a private copy of the list given to setItems. Each cell shows the gift
 * image, name and payValue. Images load through the base class's FinalBitmap from the props upload
 * path plus the item's url.
 */
package com.landario.ouba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.ouba.R;
import com.landario.ouba.bean.GiftItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物表格：图片、名称与价格
 */
public class GiftAdapter extends OubaBaseAdapter {
	private LayoutInflater layoutInflater;
	private List<GiftItem> items = new ArrayList<GiftItem>();

	public GiftAdapter(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	public void setItems(List<GiftItem> items) {
		// Because of the copy, later changes to the caller's list do not alter the grid until
		// setItems runs again.
		this.items = new ArrayList<GiftItem>(items);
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
		// Only a fresh cell is inflated; recycled cells are rebound below.
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.gift_item, null);
		GiftItem item = items.get(position);
		mFinalBitmap.display((ImageView) convertView.findViewById(R.id.gift_item_icon),
				"http://api.service.example/uploads/props/" + item.getUrl());
		((TextView) convertView.findViewById(R.id.gift_item_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.gift_item_gold)).setText(item.getPayValue());
		return convertView;
	}
}
