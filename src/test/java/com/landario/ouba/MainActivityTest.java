/*
 * Starts the main screen with two registered users and checks that its near tab opens on the
 * recommended list, with the later registration first.
 */
package com.landario.ouba;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startShowsTheRecommendedListOfTheNearTab() throws Exception {
		register("Alice", "alice@example.com", "secret1", 1);
		register("Bob", "bob@example.com", "secret2", 0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NearActivity near = (NearActivity) main.getLocalActivityManager().getActivity("near");
		final ListView list = (ListView) near.findViewById(R.id.near_list);
		// The adapter's count includes the list's footer view, so three rows are the two users
		// plus the footer.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals("推荐", ((TextView) near.findViewById(R.id.near_title)).getText().toString());
		// Bob registered after Alice and is listed first.
		assertEquals("Bob", ((com.landario.ouba.bean.NearItem) list.getItemAtPosition(0)).getUsername());
		assertEquals("Alice", ((com.landario.ouba.bean.NearItem) list.getItemAtPosition(1)).getUsername());
	}
}
