/*
 * Builds the emoji picker grid by reflecting over R.drawable and collecting the id of every field
 * whose name starts with emoji_. getView reuses a recycled cell when one is given and sets the
 * image resource for its position.
 */
package com.landario.ouba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landario.ouba.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情表格：每项是一个 emoji_ 图片资源的 id
 */
public class FaceAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Integer> faces = new ArrayList<Integer>();

	public FaceAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		// Java does not specify the order of getFields, so grid positions are not guaranteed to
		// follow resource names.
		for (Field field : R.drawable.class.getFields()) {
			if (field.getName().startsWith("emoji_")) {
				try {
					// R fields are static ints, so they are read with a null receiver.
					faces.add(field.getInt(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh cell is inflated; a recycled one keeps its layout and just receives a new
		// image.
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.face_item, null);
		((ImageView) convertView.findViewById(R.id.face_item_image)).setImageResource(faces.get(position));
		return convertView;
	}
}
