/*
 * Shows a titled dialog holding a grid of face images and turns a tapped face into an HTML image
 * tag for the caller. createDialog builds and shows the dialog, and the grid's click listener
 * passes that tag and the open dialog to OnFaceItemClick, which decides whether to dismiss it.
 */
package com.landario.ouba.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.landario.ouba.R;
import com.landario.ouba.adapter.FaceAdapter;

public class FaceDialog {
	private Context context;
	private CustomDialog dialog;
	private FaceAdapter adapter;

	public FaceDialog(Context context) {
		this.context = context;
		adapter = new FaceAdapter(context);
	}

	public void createDialog(final OnFaceItemClick itemClick) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.face, null);
		GridView grid = (GridView) view.findViewById(R.id.face_grid);
		grid.setAdapter(adapter);
		// A transparent selector stops the grid from drawing the default highlight behind a tapped
		// face.
		grid.setSelector(new ColorDrawable(0));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The adapter item is read as an Integer, so a face id of 12 becomes the string
				// <img src='12'/>.
				final int temp = (Integer) adapter.getItem(position);
				StringBuffer buffer = new StringBuffer();
				buffer.append("<img src='");
				buffer.append(temp);
				buffer.append("'/>");
				itemClick.onClick(buffer.toString(), dialog);
			}
		});
		builder.setTitle("请选择");
		builder.setContentView(view);
		dialog = builder.create();
		dialog.show();
	}

	public interface OnFaceItemClick {
		void onClick(String html, DialogInterface dialog);
	}

}
