/*
 * Reuses CustomDialog.Builder with the complaint layout. create hands a ComplaintCustomDialog to
 * the shared build, which fills the title, message, content and buttons in that layout.
 */
package com.landario.ouba.view;

import android.content.Context;

import com.landario.ouba.R;

/**
 * 投诉对话框：标题、投诉内容输入框 etContent 与确认、取消按钮
 */
public class ComplaintCustomDialog extends CustomDialog {

	public ComplaintCustomDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {
		/**
		 * Kept here because the base builder's context is private.
		 */
		private Context context;

		public Builder(Context context) {
			// The layout must contain dialog_title and both button ids, since build uses them
			// without null checks.
			super(context, R.layout.complaint_dialog);
			this.context = context;
		}

		@Override
		public ComplaintCustomDialog create() {
			return build(new ComplaintCustomDialog(context));
		}
	}
}
