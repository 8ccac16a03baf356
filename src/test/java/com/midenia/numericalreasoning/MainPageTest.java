/*
 * Checks the start screen's tab order, labels and target screens, then launches each tab's screen
 * through the shared helpers to show that it opens.
 */
package com.midenia.numericalreasoning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainPageTest extends AppTest {
	@Test
	public void showsThreeTabsInOrderThatEachOpenTheirScreen() {
		MainPage main = Robolectric.setupActivity(MainPage.class);
		TabHost host = main.getTabHost();
		Class<?>[] screens = {TestSelectionPage.class, StatisticsPage.class, Settings.class};
		for (int i = 0; i < 3; i++) {
			// Switching tabs makes each spec current in turn, so index i is checked against the
			// i-th label and the i-th class.
			host.setCurrentTab(i);
			TabHost.TabSpec spec = shadowOf(host).getCurrentTabSpec();
			assertEquals(TABS[i], shadowOf(spec).getIndicatorLabel());
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		assertFalse(testsTab().isFinishing());
		assertFalse(reviewTab().isFinishing());
		assertEquals(Settings.class, tabController(2).get().getClass());
	}
}
