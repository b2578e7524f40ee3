/*
 * Checks that XListView refreshes only when pulled far enough past its header, and that the pull
 * is not taken as a tap on the row under the finger. Counters record refresh and item-click
 * callbacks, and pull sends the gradual gesture from ScreenTestBase.
 */
package com.valvaria.yese.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.valvaria.yese.screen.ScreenTestBase;
import com.valvaria.yese.ui.widget.XListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private int refreshes, taps;

	@Test
	public void pullPastTheHeaderRefreshes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onLoadMore() {
			}
		});
		list.setOnItemClickListener((parent, view, position, id) -> taps++);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 is the header, at zero height while nothing pulls it.
		assertEquals("header at rest", 0, list.getChildAt(0).getHeight());

		ScreenTestBase.pull(list, 20);
		// 20 px is too short a pull for a refresh.
		assertEquals(0, refreshes);
		ScreenTestBase.pull(list, 300);
		// A second of looper time lets whatever the release posts run before counting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, refreshes);
		assertEquals("a pull is no tap on the row under it", 0, taps);
	}
}
