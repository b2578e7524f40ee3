/*
 * Checks that in up-down mode the card stack treats an upward fling as a pass and a downward one
 * as a like, reporting drag progress in percent. The listener records every callback in calls and
 * removes the top item itself when asked. Each drag sends a full down-move-up gesture to the top
 * card, then runs a second of main-looper time so the fling or snap-back ends before the next one.
 */
package com.valvaria.yese.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import com.valvaria.yese.screen.ScreenTestBase;
import com.valvaria.yese.ui.widget.FlingCardListener;
import com.valvaria.yese.ui.widget.OnTopBottomFlingWithProportionListener;
import com.valvaria.yese.ui.widget.SwipeFlingAdapterView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeFlingAdapterViewTest {
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void upIsAPassDownIsALike() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("a", "b")));
		SwipeFlingAdapterView stack = new SwipeFlingAdapterView(activity, null);
		stack.setSwipeMode(FlingCardListener.SWIPEMODE.UP_DOWN);
		stack.setTopBottomFlingListener(new OnTopBottomFlingWithProportionListener() {
			public void removeFirstObjectInAdapter() {
				// The stack leaves removal to this call, which makes b the top card for the third
				// drag.
				adapter.remove(adapter.getItem(0));
			}

			public void onAdapterAboutToEmpty(int itemsInAdapter) {
			}

			public void onTopCardExit(Object dataObject) {
				calls.add("pass " + dataObject);
			}

			public void onBottomCardExit(Object dataObject) {
				calls.add("like " + dataObject);
			}

			public void onFlingResetOrigin(View selectedView) {
				calls.add("back");
			}

			public void onFlingSuccessPercent(View selectedView, int percent, boolean top) {
				calls.add(percent + (top ? "% up" : "% down"));
			}
		});
		stack.setAdapter(adapter);
		activity.setContentView(stack);
		shadowOf(Looper.getMainLooper()).idle();
		// Distances are measured in quarters of the card's height, a quarter counting as 100%.
		int quarter = stack.getSelectedView().getHeight() / 4;

		// Traced: an eighth up gives 50% and the card snaps back; a quarter up gives 100% and a is
		// passed; half the height down is capped at 100% and b is liked.
		drag(stack, -quarter / 2);
		drag(stack, -quarter);
		drag(stack, quarter * 2);
		assertEquals(Arrays.asList("50% up", "back", "100% up", "pass a", "100% down", "like b"), calls);
	}

	private void drag(SwipeFlingAdapterView stack, int dy) {
		// The gesture starts at y 200 on whichever card is on top now.
		ScreenTestBase.drag(stack.getSelectedView(), 200, dy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
