/*
 * Covers the Review tab. Stored scores feed its list, a row opens a twenty-question review of that
 * test, Show Answer marks the right answer and shows its hint, and a plot screen draws the scores.
 * Scores are written to preferences before the tab opens. After a simulated process end, a
 * restored review is checked for its hint dialog.
 */
package com.midenia.numericalreasoning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics makes drawing into a Bitmap produce real pixels, which the plot test reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewTabTest extends AppTest {
	static StatisticsPage reviewWithScores(Integer... scores) {
		Map<String, List<Integer>> stat = new HashMap<String, List<Integer>>();
		// Tests 2 to 6 get empty lists, so only Test 1 has any score.
		for (int i = 2; i <= 6; i++)
			stat.put("Test " + i, new ArrayList<Integer>());
		stat.put("Test 1", new ArrayList<Integer>(Arrays.asList(scores)));
		Statistics.setStatisticsToPref(context(), stat);
		return reviewTab();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void withNoScoreShowsNothingFound() {
		StatisticsPage page = reviewTab();
		assertEquals(View.VISIBLE, page.nothingFoundTxt.getVisibility());
		assertEquals(View.GONE, page.mList.getVisibility());
	}

	@Test
	public void rowOpensAReviewOfTwentyQuestionsOfThatTest() {
		StatisticsPage page = reviewWithScores(60, 90);
		assertEquals(View.GONE, page.nothingFoundTxt.getVisibility());
		assertEquals(1, page.mList.getAdapter().getCount());
		assertEquals("Test 1", text(row(page.mList, 0), R.id.Text));
		// Two stored scores read as "2 attempts"; a single score reads "1 attempt".
		assertEquals("2 attempts", text(row(page.mList, 0), R.id.last_result));

		clickRow(page.mList, 0);
		ReviewTestActivity review = AppTest.<ReviewTestActivity>next(page).get();
		assertEquals(20, ReviewTest.testQuestions.length);
		for (int id : ReviewTest.testQuestions)
			assertEquals(0, QuestionsBank.QuestionsList.get(id).topicId);
		TextView header = (TextView) review.findViewById(R.id.header_text);
		assertEquals("1 of 20", header.getText().toString());
		// Prev on the first question and Next past the last leave the position clamped: twenty
		// Next clicks from 1 stop at 20.
		review.Prev.performClick();
		assertEquals("1 of 20", header.getText().toString());
		for (int i = 0; i < 20; i++)
			review.Next.performClick();
		assertEquals("20 of 20", header.getText().toString());
		review.Prev.performClick();
		assertEquals("19 of 20", header.getText().toString());

		// Index 18 is the 19th question, where the Prev click left the review.
		Question asked = QuestionsBank.QuestionsList.get(ReviewTest.testQuestions[18]);
		assertEquals(asked.txtQuestion, review.questionText.getText().toString());
		idle();
		review.ShowAnswer.performClick();
		idle();
		int correct = asked.getCorrectAnswerNumber();
		// Answer rows start at list position 1, so answer k sits at position k + 1.
		View border = row(review.mList, correct + 1).findViewById(R.id.answer_border);
		assertEquals(R.drawable.answer_background_correct, shadowOf(border.getBackground()).getCreatedFromResId());
		assertEquals(asked.txtHint, shadowOf(latestAlert()).getMessage().toString());

		review.Exit.performClick();
		assertTrue(review.isFinishing());
		// Exit also empties the shared review questions.
		assertEquals(0, ReviewTest.testQuestions.length);
	}

	@Test
	@Config(qualifiers = "h400dp")
	public void showAnswerMarksTheCorrectRowWhenTheAnswersAreScrolled() {
		StatisticsPage page = reviewWithScores(60);
		clickRow(page.mList, 0);
		ReviewTestActivity review = AppTest.<ReviewTestActivity>next(page).get();
		// On the shorter screen the answers don't all fit; selecting position 1 scrolls the first
		// rows off, which is what first > 0 checks.
		review.mList.setSelection(1);
		idle();
		int first = review.mList.getFirstVisiblePosition();
		assertTrue(first > 0);
		review.ShowAnswer.performClick();
		idle();
		Question asked = QuestionsBank.QuestionsList.get(ReviewTest.testQuestions[0]);
		for (int i = 0; i < review.mList.getChildCount(); i++) {
			View border = review.mList.getChildAt(i).findViewById(R.id.answer_border);
			// Child i shows adapter position first + i, which is answer first + i - 1 once the row
			// before the answers is counted. Only correct answers get a border background.
			assertEquals(asked.AnswerList.get(first + i - 1).correct, border.getBackground() != null);
		}
	}

	@Test
	public void reviewRestoredAfterTheProcessEndedShowsItsHintAgain() {
		StatisticsPage page = reviewWithScores(60);
		clickRow(page.mList, 0);
		ActivityController<ReviewTestActivity> controller = next(page);
		controller.get().ShowAnswer.performClick();
		idle();
		String hint = shadowOf(latestAlert()).getMessage().toString();
		// restoreAfterProcessEnd empties the statics, so the review must rebuild its twenty
		// questions before its hint dialog returns; exactly one copy of the dialog must show.
		restoreAfterProcessEnd(controller);
		waitFor(() -> ReviewTest.testQuestions.length == 20);
		assertEquals(1, showing(hint));
	}

	@Test
	public void plotButtonAndLongPressOpenThePlotWhichDrawsTheScores() {
		StatisticsPage page = reviewWithScores(75);
		View row = row(page.mList, 0);
		assertEquals("1 attempt", text(row, R.id.last_result));
		// A long press starts the plot screen for the row's test name without the plot button.
		page.mList.getOnItemLongClickListener().onItemLongClick(page.mList, row, 0, 0);
		assertEquals("Test 1", shadowOf(page).getNextStartedActivity().getStringExtra(StatisticsPlot.TEST_NAME));

		row.findViewById(R.id.review_plot).performClick();
		StatisticsPlot plot = AppTest.<StatisticsPlot>next(page).get();
		idle();
		assertEquals("Test 1", ((TextView) plot.findViewById(R.id.header_text)).getText().toString());
		View view = plot.Plot;
		assertEquals(View.VISIBLE, view.getVisibility());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		float density = Statistics.metrics.xdpi / 160f;
		int x = view.getWidth() - 3;
		// Score s is expected at y = (100 - s) * 2 * density + 10 * density. At density 1 the
		// stored 75 falls at y 60 and the unplotted 25 at y 160, both checked near the right edge.
		assertEquals(Color.BLACK, bitmap.getPixel(x, Math.round((100 - 75) * 2 * density + 10 * density)));
		assertNotEquals(Color.BLACK, bitmap.getPixel(x, Math.round((100 - 25) * 2 * density + 10 * density)));
	}

	@Test
	public void plotIsHiddenForATestWithNoScore() {
		StatisticsPage page = reviewWithScores(75);
		Intent intent = new Intent(page, StatisticsPlot.class).putExtra(StatisticsPlot.TEST_NAME, "Test 2");
		StatisticsPlot plot = AppTest.<StatisticsPlot>start(intent).get();
		// Test 2 has an empty score list, so its plot view is hidden.
		assertEquals(View.GONE, plot.Plot.getVisibility());
	}
}
