/*
 * Shows a titled dialog of fixed pursue phrases and gives the phrase of the tapped option, with
 * the dialog, to OnPursueItemClick. Only the friend option can be tapped, because the photo option
 * is hidden before the dialog is shown.
 */
package com.landario.ouba.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.landario.ouba.R;

public class PursueDialog {
	private Context context;
	private CustomDialog dialog;
	public PursueDialog(Context context){
		this.context = context;
	}
	
	public void createDialog(final OnPursueItemClick itemClick){
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.pursue, null);
		LinearLayout friend = (LinearLayout) view.findViewById(R.id.pursue_item_friend);
		LinearLayout photo = (LinearLayout) view.findViewById(R.id.pursue_item_photo);
		friend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				itemClick.onClick("交个朋友呗?", dialog);
			}
		});
		//隐藏私照选项
		photo.setVisibility(View.GONE);
		// The listener stays attached, so making the photo row visible again is enough for it to
		// send its phrase.
		photo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				itemClick.onClick("看下私照呗?", dialog);
			}
		});
		builder.setTitle("请选择");
		builder.setContentView(view);
		dialog = builder.create();
		dialog.show();
	}
	
	public interface OnPursueItemClick{
		void onClick(String msg,DialogInterface dialog);
	}
	
}
