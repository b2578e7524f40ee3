package com.valvaria.yese;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void baseUrl() {
		assertTrue(RuntimeEnvironment.getApplication().getString(R.string.base_url).startsWith("http://127.0.0.1"));
	}
}
