/*
 * Covers the Tests tab: loading the question bank from its plist files and from the cache that
 * load writes, loading again after an empty cache, and which tests are listed given scores and
 * ownership. It also covers checking a row, starting a test and the parser's error reporting.
 */
package com.midenia.numericalreasoning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TestsTabTest extends AppTest {
	/**
	 * Concatenates every parsed field of each question and answer, so two banks compare equal only
	 * if all their fields match, in order.
	 */
	static String describe(List<Question> questions) {
		StringBuilder s = new StringBuilder();
		for (Question q : questions) {
			s.append(q.topicId).append('/').append(q.questionId).append(q.txtQuestion).append(q.picQuestion)
					.append(q.correctAnswers).append(q.txtHint);
			for (Answer a : q.AnswerList)
				s.append('[').append(a.txtAnswer).append(a.picAnswer).append(a.correct).append(']');
		}
		return s.toString();
	}

	@Test
	public void bankLoadsFromThePlistsAndIsReadBackFromItsCache() {
		TestSelectionPage page = testsTab();
		assertEquals(Arrays.asList("Test 1", "Test 2", "Test 3", "Test 4", "Test 5", "Test 6"),
				Arrays.asList(Parser.topicName));
		for (int n : QuestionsBank.NumberOfQuestions)
			assertTrue(n >= 20);
		// The first load writes the bank to a cache file in the app's files directory.
		assertTrue(new File(page.getFilesDir(), "QuestionsList").exists());
		String parsed = describe(QuestionsBank.QuestionsList);

		freshProcess();
		// Clearing the topic names as well makes the second load restore them, which the last
		// assertion checks.
		Parser.topicName = null;
		testsTab();
		// The bank built on the second load, with the cache file present, must equal the parsed
		// one field by field.
		assertEquals(parsed, describe(QuestionsBank.QuestionsList));
		assertEquals("Test 6", Parser.topicName[5]);
	}

	@Test
	public void anEmptyCacheIsLoadedAgainWhenTheTabResumes() throws Exception {
		// A zero-length file replaces the cache before the next load.
		new FileOutputStream(new File(testsTab().getFilesDir(), "QuestionsList")).close();
		freshProcess();
		ActivityController<TestSelectionPage> tab = tabController(0);
		waitFor(() -> tab.get().mList.getAdapter() != null);
		// The empty cache yields an empty bank while the list still gets its adapter.
		assertTrue(QuestionsBank.QuestionsList.isEmpty());
		tab.pause().resume();
		// After pause and resume the test waits for the Loading task to reach FINISHED; the bank's
		// contents are not checked.
		waitFor(() -> tab.get().Loading.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void listsTestOneAloneWithItsLastScore() {
		Map<String, List<Integer>> stat = new HashMap<String, List<Integer>>();
		stat.put("Test 1", new ArrayList<Integer>(Arrays.asList(40, 65)));
		Statistics.setStatisticsToPref(context(), stat);
		TestSelectionPage page = testsTab();
		// The adapter has one row past the tests, so a count of 2 means Test 1 alone.
		assertEquals(1, page.mList.getAdapter().getCount() - 1);
		assertEquals("Test 1", ((TextView) row(page.mList, 0).findViewById(R.id.Text)).getText().toString());
		// Of the stored 40 and 65, the last score is the one shown.
		assertEquals("65% correct", ((TextView) row(page.mList, 0).findViewById(R.id.last_result)).getText().toString());
	}

	@Test
	public void listsSixTestsWhenThePackIsOwned() {
		// Here the pack counts as owned through the preference alone.
		Utils.setBooleanToPrefs(context(), "test_pack_b", true);
		assertEquals(7, testsTab().mList.getAdapter().getCount());

		Utils.setBooleanToPrefs(context(), "test_pack_b", false);
		PurchaseDatabase purchases = new PurchaseDatabase(context());
		// Querying once makes the helper open the file and create the table, which the insert
		// below needs.
		purchases.queryAllPurchasedItems().close();
		purchases.close();
		SQLiteDatabase db = context().openOrCreateDatabase(PurchaseDatabase.DATABASE_NAME, 0, null);
		db.execSQL("INSERT INTO " + PurchaseDatabase.PURCHASED_ITEMS_TABLE + " (_id) VALUES (?)", new Object[] {"test_pack_b"});
		db.close();
		TestSelectionPage page = testsTab();
		assertEquals(7, page.mList.getAdapter().getCount());
		// Row 5, the sixth row, is the last test.
		assertEquals("Test 6", ((TextView) row(page.mList, 5).findViewById(R.id.Text)).getText().toString());
	}

	@Test
	public void tapChecksAndUnchecksARow() {
		TestSelectionPage page = testsTab();
		ImageView check = (ImageView) row(page.mList, 0).findViewById(R.id.check);
		assertEquals(R.drawable.no_check, shadowOf(check.getDrawable()).getCreatedFromResId());
		clickRow(page.mList, 0);
		assertEquals(R.drawable.check, shadowOf(check.getDrawable()).getCreatedFromResId());
		// The defaults differ from the expected values, so each check passes only if a value was
		// stored: 0 when checked, -1 when unchecked.
		assertEquals(0, Utils.getIntFromPrefs(context(), "selectedTest", -1));
		clickRow(page.mList, 0);
		assertEquals(R.drawable.no_check, shadowOf(check.getDrawable()).getCreatedFromResId());
		assertEquals(-1, Utils.getIntFromPrefs(context(), "selectedTest", 0));
	}

	@Test
	public void startOpensThePageBeforeTheTestWhichStartsTwentyQuestionsOfThatTest() {
		TestSelectionPage page = testsTab();
		page.startButton.performClick();
		// With no row checked, Start opens nothing.
		assertNull(shadowOf(page).getNextStartedActivity());

		clickRow(page.mList, 0);
		page.startButton.performClick();
		BeforeTestStartPage before = AppTest.<BeforeTestStartPage>next(page).get();
		assertEquals("Test 1", ((TextView) before.findViewById(R.id.header_text)).getText().toString());

		before.findViewById(R.id.start_practice).performClick();
		assertTrue(before.isFinishing());
		assertEquals(NumericalReasoningTestActivity.class.getName(),
				shadowOf(before).getNextStartedActivity().getComponent().getClassName());
		assertEquals(20, NumericalReasoningTest.testQuestions.length);
		for (int id : NumericalReasoningTest.testQuestions)
			assertEquals(0, QuestionsBank.QuestionsList.get(id).topicId);
		assertEquals(20, NumericalReasoningTest.QuestionResultList.size());
	}

	@Test
	public void backOnThePageBeforeTheTestCloses() {
		TestSelectionPage page = testsTab();
		clickRow(page.mList, 0);
		page.startButton.performClick();
		BeforeTestStartPage before = AppTest.<BeforeTestStartPage>next(page).get();
		before.findViewById(R.id.back_button).performClick();
		assertTrue(before.isFinishing());
		assertNull(shadowOf(before).getNextStartedActivity());
	}

	@Test
	public void parserReportsAMissingFile() {
		// The error is cleared before each call, so a non-empty message shows that this call set
		// it.
		Parser.error = "";
		assertEquals(0, Parser.ParseQuestionBank(context(), "missing.plist"));
		assertFalse(Parser.error.isEmpty());

		Parser.error = "";
		// A made-up topic name makes topic 0's parse report an error and return a count of 0.
		Parser.topicName = new String[] {"No such test"};
		assertEquals(0, Parser.ParseTopic(context(), 0));
		assertFalse(Parser.error.isEmpty());
	}
}
