/*
 * Lists recent conversations and replaces all rows on every setItems call. Each row shows the
 * icon, the name with its unread count and level badge, the description, the time and the last
 * message. The last message is rendered as HTML, with an ImageGetter that turns each img source
 * into a drawable.
 */
package com.landario.ouba.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.ouba.R;
import com.landario.ouba.bean.RecentItem;
import com.landario.ouba.cons.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人列表：头像、昵称、最后一条消息（表情按资源显示，图片显示为[图片]）、时间与未读数
 */
public class RecentAdapter extends OubaBaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<RecentItem> items = new ArrayList<RecentItem>();

	public RecentAdapter(Context context) {
		super(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Clears and refills the same list instance instead of assigning a new one.
	 */
	public void setItems(List<RecentItem> items) {
		this.items.clear();
		this.items.addAll(items);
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
			convertView = layoutInflater.inflate(R.layout.recent_item, null);
		RecentItem item = items.get(position);
		mFinalBitmap.display((ImageView) convertView.findViewById(R.id.recent_item_icon),
				"http://images.example:8080/ouba/cache/icon/" + item.getUserIcon());
		TextView name = (TextView) convertView.findViewById(R.id.recent_item_name);
		// The count shows only when it is above zero: 3 unread gives "name (3)", while zero gives
		// the name plus a space.
		name.setText(item.getUsername() + (item.getUnreadCount() > 0 ? " (" + item.getUnreadCount() + ")" : " "));
		name.setCompoundDrawablesWithIntrinsicBounds(null, null,
				context.getResources().getDrawable(Constants.getLevelIcon(item.getLevel())), null);
		((TextView) convertView.findViewById(R.id.recent_item_description)).setText(item.getDescription());
		((TextView) convertView.findViewById(R.id.recent_item_time)).setText(item.getAddTime());
		// Null content becomes an empty string so Html.fromHtml always gets a string.
		String content = item.getmContent() == null ? "" : item.getmContent();
		((TextView) convertView.findViewById(R.id.recent_item_content)).setText(
				Html.fromHtml(content, new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable;
						try {
							// An img source that parses as an integer is used as a drawable
							// resource id. Any other source, or a failed lookup, falls into the
							// catch and gets msg_img_type.
							drawable = context.getResources().getDrawable(Integer.parseInt(source));
						} catch (Exception e) {
							drawable = context.getResources().getDrawable(R.drawable.msg_img_type);
						}
						// The bounds must be set, or the image span is drawn with zero size.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						return drawable;
					}
				}, null));
		return convertView;
	}
}
