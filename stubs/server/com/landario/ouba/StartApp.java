/*
 * The host's part for the start command: starts the back-end stand-in, registers two people in it,
 * launches the manifest's launcher activity in Robolectric and prints what the Near tab shows.
 * Run it with the README's start command; the test run leaves it out.
 */
package com.landario.ouba;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.ouba.bean.NearItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class StartApp extends AppTestCase {

	@Test
	public void launch() throws Exception {
		register("小明", "xiaoming@example.com", "123456", 0);
		register("小红", "xiaohong@example.com", "123456", 1);

		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		final Activity near = ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
		final ListView list = (ListView) near.findViewById(R.id.near_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > list.getFooterViewsCount();
			}
		});
		System.out.println("== " + main.getClass().getSimpleName() + " / " + near.getClass().getSimpleName() + ": "
				+ ((TextView) near.findViewById(R.id.near_title)).getText());
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			NearItem item = (NearItem) list.getItemAtPosition(i);
			System.out.println("  " + item.getUsername() + "  " + item.getSex() + "  " + item.getDistance()
					+ "  (id " + item.getId() + ")");
		}
		System.out.println("  [" + ((Button) near.findViewById(R.id.near_menu_login)).getText() + "] ["
				+ ((Button) near.findViewById(R.id.near_menu_regist)).getText() + "]");
	}
}
