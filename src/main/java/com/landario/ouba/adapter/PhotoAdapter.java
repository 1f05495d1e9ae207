/*
 * Shows an album grid from a private copy of photo file names, with each cell loading a small
 * version of the image through FinalBitmap.
 */
package com.landario.ouba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landario.ouba.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册表格：每格显示一张照片的小图
 */
public class PhotoAdapter extends OubaBaseAdapter {
	private LayoutInflater layoutInflater;
	private List<String> items = new ArrayList<String>();

	public PhotoAdapter(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	public void setItems(List<String> items) {
		// Copying keeps the grid unchanged until setItems is called again.
		this.items = new ArrayList<String>(items);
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
			convertView = layoutInflater.inflate(R.layout.photo_item, null);
		// Inserts an underscore before .jpg, so a.jpg is requested as a_.jpg. replace acts on
		// every occurrence, and a name without .jpg is requested unchanged. Because the path
		// contains /cache/photo/, FinalBitmap uses the photo cache.
		mFinalBitmap.display((ImageView) convertView.findViewById(R.id.photo_item_image),
				"http://app-server.example:8080/ouba/cache/photo/" + items.get(position).replace(".jpg", "_.jpg"));
		return convertView;
	}
}
