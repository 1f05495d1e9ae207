/*
 * A Dialog in the customDialog style whose content comes from Builder. The setters record the
 * title, message, an extra view, and button labels with their listeners; create then inflates the
 * layout and binds them all in build. Subclasses reuse the same wiring by passing another layout
 * to the protected constructor and their own dialog instance to build.
 */
package com.landario.ouba.view;

import android.content.Context;
import android.content.DialogInterface;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.ouba.R;

/**
 * 自定义对话框：标题、文字或内容视图，以及可选的确认与取消按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.customDialog);
	}

	public static class Builder {
		private Context context;
		private int layout;
		private String title;
		private String message;
		private View contentView;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this(context, R.layout.dialog);
		}

		/**
		 * Lets subclasses such as ComplaintCustomDialog.Builder swap in a layout that has the same
		 * ids.
		 */
		protected Builder(Context context, int layout) {
			this.context = context;
			this.layout = layout;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			return build(new CustomDialog(context));
		}

		/**
		 * Generic, so a subclass gets its own dialog type back without a cast. Each call inflates
		 * a fresh view.
		 */
		protected <D extends CustomDialog> D build(final D dialog) {
			View view = LayoutInflater.from(context).inflate(layout, null);
			((TextView) view.findViewById(R.id.dialog_title)).setText(title);
			// A null title shows empty text. A layout without dialog_message is allowed.
			TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
			if (messageView != null) {
				// The message is parsed as HTML; with no message the view is hidden.
				messageView.setText(message == null ? null : Html.fromHtml(message));
				messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
			}
			LinearLayout content = (LinearLayout) view.findViewById(R.id.dialog_content);
			// The extra view is added only when both it and the dialog_content holder exist. A
			// view can have only one parent, so calling create twice with the same content view
			// fails on the second add.
			if (content != null && contentView != null) {
				content.addView(contentView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			bindButton(dialog, (Button) view.findViewById(R.id.dialog_positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) view.findViewById(R.id.dialog_negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(view);
			return dialog;
		}

		private void bindButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// No label means no button: it is hidden and its listener is ignored.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks forward to the listener with BUTTON_POSITIVE or BUTTON_NEGATIVE but
					// never dismiss the dialog; listeners must do that.
					if (listener != null)
						listener.onClick(dialog, which);
				}
			});
		}
	}
}
