package com.midenia.numericalreasoning;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers shared by the tests: a fresh process for each test, the tab host's part, and waiting
 * for the loaders' background work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public abstract class AppTest {
	/**
	 * Tags in the order MainPage adds them. An index given to tabController picks its tag from
	 * here.
	 */
	static final String[] TABS = {"Tests", "Review", "Settings"};

	/** The app keeps its state in statics; a new process starts with them empty. */
	@Before
	public void freshProcess() {
		QuestionsBank.QuestionsList = new ArrayList<Question>();
		Statistics.NumericalReasoningStat = new HashMap<String, List<Integer>>();
		NumericalReasoningTest.clearTest();
		ReviewTest.clearTest();
		ReviewTestActivity.curQuestion = 0;
	}

	/** Saves the screen's state, ends the process and builds the screen again from that state. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T restoreAfterProcessEnd(ActivityController<T> controller) {
		Bundle state = new Bundle();
		// The state is saved before stop and destroy, and the statics are cleared only after the
		// old screen is gone. The rebuilt screen therefore has only the bundle to go on.
		controller.pause().saveInstanceState(state).stop().destroy();
		freshProcess();
		// setup(state) hands the bundle to the new screen as the platform does when it restores an
		// ended process.
		return Robolectric.buildActivity((Class<T>) controller.get().getClass(), controller.getIntent()).setup(state).get();
	}

	/** How many dialogs that show this message are open, loading dialogs aside. */
	static int showing(String message) {
		int shown = 0;
		// Every shown dialog other than a ProgressDialog is cast to AlertDialog, so any other
		// Dialog type would throw ClassCastException.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && !(dialog instanceof ProgressDialog)
					&& message.equals(shadowOf((AlertDialog) dialog).getMessage().toString()))
				shown++;
		return shown;
	}

	static <T extends Activity> ActivityController<T> tabController(int tab) {
		MainPage main = Robolectric.setupActivity(MainPage.class);
		// The tab host here does not start tab content itself, so the intent is taken from the
		// spec and started by hand.
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(TABS[tab])).getContentAsIntent();
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start(Intent intent) {
		try {
			// The class comes from the intent's component, so only explicit intents work. A null
			// component throws NullPointerException.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The Tests tab, once its list is built. */
	static TestSelectionPage testsTab() {
		TestSelectionPage page = AppTest.<TestSelectionPage>tabController(0).get();
		// The adapter is set only once the background load is done.
		waitFor(() -> page.mList.getAdapter() != null);
		return page;
	}

	/** The Review tab, once its list or its "nothing found" text shows. */
	static StatisticsPage reviewTab() {
		StatisticsPage page = AppTest.<StatisticsPage>tabController(1).get();
		waitFor(() -> page.mList.getAdapter() != null || page.nothingFoundTxt.getVisibility() == View.VISIBLE);
		return page;
	}

	/** The activity that {@code from} started last. */
	static <T extends Activity> ActivityController<T> next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		ActivityController<T> controller = start(intent);
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) {
		// At most 1000 rounds of 10 ms, about 10 s. The main looper runs each round so that
		// results posted from background threads arrive.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle, then the check. If the condition never held, the test fails with "timed
		// out".
		idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	static View row(ListView list, int position) {
		idle();
		// getChildAt counts only the views on screen, so the position is shifted by the first
		// visible one. A row scrolled away gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void clickRow(ListView list, int position) {
		// The row's view, position and id are passed as a real tap would pass them.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void confirm() {
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
