/*
 * Shows a single-choice filter dialog with three groups of tappable text buttons and reports the
 * tapped button back to the caller. The groups are three age options, four profession options and
 * twelve star-sign options. createDialog inflates the layout, highlights the button matching the
 * passed-in type and value, and wires one click listener per button before building and showing
 * the dialog through CustomDialog.Builder. Each listener highlights its own button, clears the
 * background of the other eighteen across all groups, and calls OnFilterItemClick.onClick with a
 * type code and a one-based value string. The codes it reports are the same ones createDialog
 * accepts, so a caller can keep the last choice and pass it back to reopen the dialog with that
 * button highlighted.
 */
package com.landario.ouba.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.landario.ouba.R;

/**
 * Keeps the context used to inflate and build the dialog, plus the most recently created dialog;
 * one instance can call createDialog repeatedly, and each call replaces the stored dialog.
 */
public class FilterDialog {

	/**
	 * Passed to both CustomDialog.Builder and LayoutInflater in createDialog; it is stored as
	 * given and never reassigned.
	 */
	private Context context;
	/**
	 * Assigned only after every listener has been registered. The listeners read this field when a
	 * click happens, not when they are created, so by then it holds the shown dialog. A later
	 * createDialog call overwrites it, and listeners from an earlier dialog would then pass the
	 * newer one.
	 */
	private CustomDialog dialog;

	/**
	 * Only stores the context; no inflation or view work happens until createDialog is called.
	 */
	public FilterDialog(Context context) {
		this.context = context;
	}

	/**
	 * type selects the group to pre-highlight (0 age, 1 profession, 2 star sign) and value is the
	 * one-based button position as a decimal string. For example, type 1 with value "3" highlights
	 * the third profession button. value must be non-null whenever type is 0, 1 or 2, because
	 * equals is called on it. Any other type, or a value outside the group's range such as "0" or
	 * "13", leaves every button unhighlighted. Nothing in this method dismisses the dialog;
	 * itemClick receives the DialogInterface for that.
	 */
	public void createDialog(OnFilterItemClick itemClick, int type, String value) {
		// A fresh builder on every call, so each call produces a separate dialog instance rather
		// than reusing the previous one.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		LayoutInflater layoutLinf = LayoutInflater.from(context);
		// Inflated with no parent, so layout parameters declared on the layout's root are not
		// applied by this call; the view is handed to the builder further down instead.
		View contentView = layoutLinf.inflate(R.layout.near_filter, null);

		// Each lookup is cast to TextView, so every id used here must name a TextView in
		// near_filter, or the cast throws ClassCastException. The locals are final so that the
		// anonymous listeners below can reference them.
		final TextView age1 = (TextView) contentView.findViewById(R.id.near_filter_age_1);
		final TextView age2 = (TextView) contentView.findViewById(R.id.near_filter_age_2);
		final TextView age3 = (TextView) contentView.findViewById(R.id.near_filter_age_3);

		// Four profession buttons; a button's one-based position is the value string reported with
		// type 1.
		final TextView profession1 = (TextView) contentView.findViewById(R.id.near_filter_profession_1);
		final TextView profession2 = (TextView) contentView.findViewById(R.id.near_filter_profession_2);
		final TextView profession3 = (TextView) contentView.findViewById(R.id.near_filter_profession_3);
		final TextView profession4 = (TextView) contentView.findViewById(R.id.near_filter_profession_4);

		// Twelve star-sign buttons, star1 through star12, reported as type 2 with values "1" to
		// "12".
		final TextView star1 = (TextView) contentView.findViewById(R.id.near_filter_star_1);
		final TextView star2 = (TextView) contentView.findViewById(R.id.near_filter_star_2);
		final TextView star3 = (TextView) contentView.findViewById(R.id.near_filter_star_3);
		final TextView star4 = (TextView) contentView.findViewById(R.id.near_filter_star_4);
		final TextView star5 = (TextView) contentView.findViewById(R.id.near_filter_star_5);
		final TextView star6 = (TextView) contentView.findViewById(R.id.near_filter_star_6);
		final TextView star7 = (TextView) contentView.findViewById(R.id.near_filter_star_7);
		final TextView star8 = (TextView) contentView.findViewById(R.id.near_filter_star_8);
		final TextView star9 = (TextView) contentView.findViewById(R.id.near_filter_star_9);
		final TextView star10 = (TextView) contentView.findViewById(R.id.near_filter_star_10);
		final TextView star11 = (TextView) contentView.findViewById(R.id.near_filter_star_11);
		final TextView star12 = (TextView) contentView.findViewById(R.id.near_filter_star_12);
		
		// Pre-highlights at most one button, taken from the caller's previous choice; buttons not
		// touched here keep whatever background the layout gives them.
		switch (type) {
		// Type 0, the age group, accepts values "1" to "3".
		case 0://年龄
			// equals needs an exact string match, so values such as " 1" or "01" select nothing.
			if(value.equals("1"))
				age1.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("2"))
				age2.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("3"))
				age3.setBackgroundResource(R.drawable.btn_style_normal);
			break;
		// Type 1, the profession group, accepts values "1" to "4"; a value of "5" falls through
		// every branch.
		case 1://职业
			if(value.equals("1"))
				profession1.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("2"))
				profession2.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("3"))
				profession3.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("4"))
				profession4.setBackgroundResource(R.drawable.btn_style_normal);
			break;
		// Type 2 has twelve branches; for example, value "10" reaches the tenth comparison and
		// highlights star10 only.
		case 2://星座
			if(value.equals("1"))
				star1.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("2"))
				star2.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("3"))
				star3.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("4"))
				star4.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("5"))
				star5.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("6"))
				star6.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("7"))
				star7.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("8"))
				star8.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("9"))
				star9.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("10"))
				star10.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("11"))
				star11.setBackgroundResource(R.drawable.btn_style_normal);
			else if(value.equals("12"))
				star12.setBackgroundResource(R.drawable.btn_style_normal);
			break;
			// Unknown type codes, including negative ones, highlight nothing, and the listeners
			// below are still wired in that case.
			default:
		}

		// Each listener follows the same steps: it gives its own button the highlight drawable,
		// strips the background from the other eighteen, and then reports its code. As a result,
		// exactly one of the nineteen buttons shows the highlight after any tap.
		age1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				age1.setBackgroundResource(R.drawable.btn_style_normal);
				// Passing null removes the background drawable entirely; it does not restore
				// whatever background the layout originally defined.
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				// The other groups are cleared as well, so the dialog holds a single choice across
				// age, profession and star sign, not one choice per group.
				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);

				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				// Runs after the highlight update, so the new highlight is already in place when
				// the callback fires. dialog is the field, which builder.create() has filled by
				// the time any tap can arrive.
				itemClick.onClick(0, "1",dialog);
			}
		});

		// The same steps as for age1, with the highlight moved to age2; reports (0, "2").
		age2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				age1.setBackgroundDrawable(null);
				age2.setBackgroundResource(R.drawable.btn_style_normal);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);

				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				// The value strings are literals in each listener, so they must stay in step with
				// each button's position and with the matching branch of the switch above.
				itemClick.onClick(0, "2",dialog);
			}
		});

		// age3 reports (0, "3"), the last value in the age group.
		age3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundResource(R.drawable.btn_style_normal);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);

				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				itemClick.onClick(0, "3",dialog);
			}
		});

		// profession1 reports type 1. The order of clearing (own group first, then age, then star
		// sign) has no visible effect, because only the tapped button receives the highlight.
		profession1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				profession1.setBackgroundResource(R.drawable.btn_style_normal);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				// Tapping the first profession yields onClick(1, "1", dialog); passing 1 and "1"
				// back to createDialog highlights this same button.
				itemClick.onClick(1, "1",dialog);
			}
		});

		// profession2 reports (1, "2").
		profession2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundResource(R.drawable.btn_style_normal);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				itemClick.onClick(1, "2",dialog);
			}
		});

		// profession3 reports (1, "3").
		profession3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundResource(R.drawable.btn_style_normal);
				profession4.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				itemClick.onClick(1, "3",dialog);
			}
		});

		// profession4 reports (1, "4"), the highest profession value.
		profession4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundResource(R.drawable.btn_style_normal);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				itemClick.onClick(1, "4",dialog);
			}
		});

		// The star-sign listeners clear the star buttons first, then the age and profession
		// buttons, and then report type 2 with the button's number.
		star1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundResource(R.drawable.btn_style_normal);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);
				// Reports (2, "1"); createDialog maps this back to star1 in the first comparison
				// of case 2.
				itemClick.onClick(2, "1",dialog);
			}
		});

		star2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundDrawable(null);
				star2.setBackgroundResource(R.drawable.btn_style_normal);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);

				itemClick.onClick(2, "2",dialog);
			}
		});
		// star3 reports (2, "3").
		star3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundResource(R.drawable.btn_style_normal);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);

				itemClick.onClick(2, "3",dialog);
			}
		});

		star4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundResource(R.drawable.btn_style_normal);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);

				itemClick.onClick(2, "4",dialog);
			}
		});
		// star5 reports (2, "5").
		star5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundResource(R.drawable.btn_style_normal);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);

				itemClick.onClick(2, "5",dialog);
			}
		});
		star6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundResource(R.drawable.btn_style_normal);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);

				itemClick.onClick(2, "6",dialog);
			}
		});
		star7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundResource(R.drawable.btn_style_normal);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);

				itemClick.onClick(2, "7",dialog);
			}
		});
		// star8 reports (2, "8"); the eleven other star buttons and all seven age and profession
		// buttons are cleared first.
		star8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundResource(R.drawable.btn_style_normal);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);
				itemClick.onClick(2, "8",dialog);
			}
		});
		star9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundResource(R.drawable.btn_style_normal);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);
				itemClick.onClick(2, "9",dialog);
			}
		});
		// star10 reports the two-character string "10", which the switch above matches only by
		// exact equality.
		star10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundResource(R.drawable.btn_style_normal);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);
				itemClick.onClick(2, "10",dialog);
			}
		});
		star11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundResource(R.drawable.btn_style_normal);
				star12.setBackgroundDrawable(null);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);
				itemClick.onClick(2, "11",dialog);
			}
		});
		// star12 is the last button and reports (2, "12"), the highest value any listener sends.
		star12.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				star1.setBackgroundDrawable(null);
				star2.setBackgroundDrawable(null);
				star3.setBackgroundDrawable(null);
				star4.setBackgroundDrawable(null);
				star5.setBackgroundDrawable(null);
				star6.setBackgroundDrawable(null);
				star7.setBackgroundDrawable(null);
				star8.setBackgroundDrawable(null);
				star9.setBackgroundDrawable(null);
				star10.setBackgroundDrawable(null);
				star11.setBackgroundDrawable(null);
				star12.setBackgroundResource(R.drawable.btn_style_normal);

				age1.setBackgroundDrawable(null);
				age2.setBackgroundDrawable(null);
				age3.setBackgroundDrawable(null);

				profession1.setBackgroundDrawable(null);
				profession2.setBackgroundDrawable(null);
				profession3.setBackgroundDrawable(null);
				profession4.setBackgroundDrawable(null);
				itemClick.onClick(2, "12",dialog);
			}
		});
		
		// The fixed title string and the inflated view are both given to the builder; the view
		// already has all nineteen listeners attached at this point.
		builder.setTitle("想查看哪些用户？");
		builder.setContentView(contentView);

		// Stored in the field before show(), so a click can only arrive after the field is
		// non-null.
		dialog = builder.create();
		
		// createDialog returns nothing, so the caller reaches the shown dialog only through the
		// DialogInterface passed to its callback.
		dialog.show();
	}

	/**
	 * Receives every tap on a filter button. type is 0, 1 or 2 for age, profession or star sign,
	 * and value is the one-based button number as a string: "1" to "3", "1" to "4" or "1" to "12".
	 * dialog is the shown dialog, so the receiver can call dismiss on it.
	 */
	public interface OnFilterItemClick {
		public void onClick(int type, String value,DialogInterface dialog);
	}
}
