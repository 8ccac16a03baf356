/*
 * Checks the Settings tab: practice statistics are reset only after the confirm dialog, and each
 * of the three social buttons starts a view intent for its own address.
 */
package com.midenia.numericalreasoning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
	@Test
	public void resetEmptiesStoredStatisticsAfterConfirming() {
		Map<String, List<Integer>> stat = new HashMap<String, List<Integer>>();
		stat.put("Test 1", new ArrayList<Integer>(Arrays.asList(40, 85)));
		Statistics.setStatisticsToPref(context(), stat);
		Settings settings = AppTest.<Settings>tabController(2).get();

		settings.findViewById(R.id.btn_reset_practice_stat).performClick();
		// The click alone only opens the dialog; the stored scores stay until it is confirmed.
		assertEquals(2, Statistics.getStatisticsFromPref(context()).get("Test 1").size());
		confirm();

		// The reset keeps the test's key but empties its list, so get returns an empty list, not
		// null.
		assertTrue(Statistics.getStatisticsFromPref(context()).get("Test 1").isEmpty());
		assertEquals(settings.getString(R.string.StatisticsWasReset), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void socialButtonsOpenTheirAddresses() {
		Settings settings = AppTest.<Settings>tabController(2).get();
		int[] buttons = {R.id.twitt_img, R.id.gplus_img, R.id.facebook_img};
		String[] addresses = {"https://publisher.example/twitter", "https://publisher.example/google",
				"https://publisher.example/facebook"};
		for (int i = 0; i < 3; i++) {
			settings.findViewById(buttons[i]).performClick();
			// Each click is checked right away, so the next started activity is the one that
			// button just started.
			Intent intent = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(addresses[i], intent.getDataString());
		}
	}
}
