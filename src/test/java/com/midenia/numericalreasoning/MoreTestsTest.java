/*
 * Drives the pack purchase screen reached from the Tests tab: opening it, buying through its
 * helper with and without payment, restoring and going back. After each step it checks the shown
 * views and the stored ownership flag.
 */
package com.midenia.numericalreasoning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MoreTestsTest extends AppTest {
	static MoreTests openMoreTests() {
		TestSelectionPage page = testsTab();
		// With only Test 1 unlocked, row 1 is the extra row after the tests, and it holds the buy
		// button.
		row(page.mList, 1).findViewById(R.id.buy_button).performClick();
		return AppTest.<MoreTests>next(page).get();
	}

	static String text(MoreTests more, int id) {
		return ((TextView) more.findViewById(id)).getText().toString();
	}

	/** Clicks a button by its place: Buy is the pack's last view, Restore and Back follow the offer. */
	static void click(MoreTests more, int group, int index) {
		ViewGroup parent = (ViewGroup) more.findViewById(group);
		// A negative index counts from the end: with four children, -1 picks child 3.
		parent.getChildAt(index < 0 ? parent.getChildCount() + index : index).performClick();
		idle();
	}

	static void buy(MoreTests more) {
		click(more, R.id.test_pack_b, -1);
	}

	@Test
	public void showsThePackFromTheStoreAndAnUnpaidBuyIsCanceled() {
		MoreTests more = openMoreTests();
		assertEquals("Test pack B", text(more, R.id.pack_b_name));
		assertEquals("$1.99", text(more, R.id.pack_b_price));
		assertTrue(text(more, R.id.pack_b_description).length() > 0);
		assertEquals(View.VISIBLE, more.findViewById(R.id.test_pack_b).getVisibility());

		buy(more);
		assertEquals("Error: Purchase is canceled", shadowOf(latestAlert()).getMessage().toString());
		assertEquals(View.VISIBLE, more.findViewById(R.id.test_pack_b).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.screen_main).getVisibility());
		assertFalse(Utils.getBooleanFromPrefs(more, MoreTests.skuTestPackB, false));
	}

	@Test
	public void aPaidBuyOwnsThePackAndTheTestsTabListsSixTests() {
		MoreTests more = openMoreTests();
		// Marking the helper as paid turns the same buy into a completed purchase; the test above
		// leaves it unpaid and gets the canceled message.
		more.mHelper.setPaid(true);
		buy(more);
		assertEquals("Thank you for buying Test pack B", shadowOf(latestAlert()).getMessage().toString());
		assertEquals(View.GONE, more.findViewById(R.id.test_pack_b).getVisibility());
		assertTrue(Utils.getBooleanFromPrefs(more, MoreTests.skuTestPackB, false));

		// Seven rows are the six tests plus the extra row after them.
		assertEquals(7, testsTab().mList.getAdapter().getCount());
	}

	@Test
	public void restoreWithNothingOwnedKeepsThePackOnOfferAndBackCloses() {
		MoreTests more = openMoreTests();
		click(more, R.id.screen_main, 2);
		assertEquals(more.getString(R.string.restoring_transactions), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, more.findViewById(R.id.test_pack_b).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.screen_main).getVisibility());
		// The default of true means this passes only if a false value was actually stored.
		assertFalse(Utils.getBooleanFromPrefs(more, MoreTests.skuTestPackB, true));

		// Child 3 of the main screen is Back; child 2, clicked above, is Restore.
		click(more, R.id.screen_main, 3);
		assertTrue(more.isFinishing());
	}
}
