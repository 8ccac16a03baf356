/*
 * Walks through taking a practice run of Test 1: starting it from the Tests tab, answering,
 * finishing or timing out, and reading the results, the per-question view and the shared mail
 * text. The run's state lives in the statics of the test classes and is read here through the
 * current question index. finishRun builds one fixed run, and later tests check its counts.
 */
package com.midenia.numericalreasoning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TakingTestTest extends AppTest {
	/**
	 * Row 0 must be checked before Start, because Start with nothing checked opens no screen.
	 */
	static ActivityController<NumericalReasoningTestActivity> beginTest() {
		TestSelectionPage page = testsTab();
		clickRow(page.mList, 0);
		page.startButton.performClick();
		BeforeTestStartPage before = AppTest.<BeforeTestStartPage>next(page).get();
		before.findViewById(R.id.start_practice).performClick();
		return next(before);
	}

	static Question current() {
		// Maps the activity's current position to the bank question through the run's list of
		// question ids.
		return QuestionsBank.QuestionsList.get(NumericalReasoningTest.testQuestions[NumericalReasoningTestActivity.curQuestion]);
	}

	static int answerIndex(boolean correct) {
		// Returns the first answer of the current question whose correctness matches; it needs the
		// current question to have an answer of the wanted kind.
		for (int i = 0; ; i++)
			if (current().AnswerList.get(i).correct == correct)
				return i;
	}

	static void tap(NumericalReasoningTestActivity test, int answer) {
		// Position 0 of the answer list is the row before the answers, so answer k is at position
		// k + 1.
		clickRow(test.mList, answer + 1);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int background(View v) {
		// Gives the drawable resource the background was created from, so selection states can be
		// compared by id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A run with two right answers, one wrong, one right answer taken back and the rest left. */
	static ResultsPage finishRun() {
		NumericalReasoningTestActivity test = beginTest().get();
		tap(test, answerIndex(true));
		test.Next.performClick();
		tap(test, answerIndex(true));
		test.Next.performClick();
		tap(test, answerIndex(false));
		test.Next.performClick();
		tap(test, answerIndex(true));
		// Tapping the same correct answer again deselects it, so question 4 ends unanswered.
		tap(test, answerIndex(true));
		// The run has 20 questions, indices 0 to 19; on the last one, Next reads Finish and asks
		// for confirmation.
		while (NumericalReasoningTestActivity.curQuestion < 19)
			test.Next.performClick();
		assertEquals(test.getString(R.string.Finish), test.Next.getText().toString());
		test.Next.performClick();
		assertEquals(test.getString(R.string.FinishTest), shadowOf(latestAlert()).getTitle().toString());
		confirm();
		assertTrue(test.isFinishing());
		return AppTest.<ResultsPage>next(test).get();
	}

	@Test
	public void showsTheFirstQuestionWithItsPictureAndAnswers() {
		NumericalReasoningTestActivity test = beginTest().get();
		assertEquals("1 of 20 - ", text(test, R.id.header_text));
		assertEquals(current().txtQuestion, test.questionText.getText().toString());
		assertEquals(current().AnswerList.size(), test.mList.getAdapter().getCount() - 1);
		TextView answer = (TextView) row(test.mList, 1).findViewById(R.id.answer_txt);
		assertEquals(current().AnswerList.get(0).txtAnswer, answer.getText().toString());
		assertEquals(View.VISIBLE, test.questionPic.getVisibility());
		// Either of the two picture resources is accepted.
		assertTrue(Arrays.asList(R.drawable.aq1, R.drawable.aq1_2x)
				.contains(shadowOf(test.questionPic.getDrawable()).getCreatedFromResId()));
		test.Next.performClick();
		assertEquals("2 of 20 - ", text(test, R.id.header_text));
		// Question 2 has no picture, so the picture view is hidden.
		assertEquals(View.GONE, test.questionPic.getVisibility());
	}

	@Test
	public void tapsSelectAndDeselectAndAThirdPickOnATwoAnswerQuestionAsksToDeselect() {
		NumericalReasoningTestActivity test = beginTest().get();
		// Skips ahead to the first question that needs two answers.
		while (current().correctAnswers != 2)
			test.Next.performClick();
		QuestionResult result = NumericalReasoningTest.QuestionResultList.get(NumericalReasoningTestActivity.curQuestion);
		tap(test, 0);
		assertTrue(result.answersList.get(0));
		assertEquals(R.drawable.answer_background_answered, background(row(test.mList, 1).findViewById(R.id.answer)));
		tap(test, 0);
		assertFalse(result.answersList.get(0));
		assertEquals(R.drawable.answer_background, background(row(test.mList, 1).findViewById(R.id.answer)));

		tap(test, 1);
		tap(test, 2);
		// Two picks on a two-answer question mark it answered.
		assertTrue(result.answered);
		tap(test, 3);
		// A third pick is refused: answer 3 stays unselected, and an alert says how many answers
		// to select.
		assertFalse(result.answersList.get(3));
		assertEquals(test.getString(R.string.YouNeedToDeselect), shadowOf(latestAlert()).getTitle().toString());
		assertEquals("Select 2 answers", shadowOf(latestAlert()).getMessage().toString());
	}

	@Test
	public void finishingScoresTheRunAndStoresItsPercentage() {
		ResultsPage results = finishRun();
		// From finishRun, questions 1 and 2 are right, 3 is wrong, and 4 (taken back) plus the
		// other 16 are untouched, which gives 2, 1 and 17.
		assertEquals(2, NumericalReasoningTest.correct);
		assertEquals(1, NumericalReasoningTest.wrong);
		assertEquals(17, NumericalReasoningTest.notAnswered);
		assertEquals("2 Correct, 1 Wrong, 17 Not answered", text(results, R.id.result_text));
		// The stored score is the percentage correct: 2 of 20 is 10.
		assertEquals(Arrays.asList(10), Statistics.getStatisticsFromPref(context()).get("Test 1"));
	}

	@Test
	public void resultsToggleFilterOpenShareAndClose() {
		ResultsPage results = finishRun();
		results.pecentsButton.performClick();
		// Each count is taken over 20 questions: 2 is 10%, 1 is 5% and 17 is 85%. The button then
		// reads Numbers, and a second click switches back.
		assertEquals("10% Correct, 5% Wrong, 85% Not answered", text(results, R.id.result_text));
		assertEquals(results.getString(R.string.Numbers), results.pecentsButton.getText().toString());
		results.pecentsButton.performClick();
		assertEquals("2 Correct, 1 Wrong, 17 Not answered", text(results, R.id.result_text));

		assertEquals(20, results.mList.getAdapter().getCount());
		ImageView mark = (ImageView) row(results.mList, 0).findViewById(R.id.result_pic);
		assertEquals(R.drawable.correct_answer, shadowOf(mark.getDrawable()).getCreatedFromResId());
		results.btnCorrect.performClick();
		// The Correct filter keeps the two right answers and the Wrong filter the one wrong
		// answer; a second filter replaces the first rather than adding to it.
		assertEquals(2, results.mList.getAdapter().getCount());
		results.btnWrong.performClick();
		assertEquals(1, results.mList.getAdapter().getCount());
		assertEquals(View.GONE, results.nothingFoundText.getVisibility());
		mark = (ImageView) row(results.mList, 0).findViewById(R.id.result_pic);
		assertEquals(R.drawable.wrong_answer, shadowOf(mark.getDrawable()).getCreatedFromResId());

		clickRow(results.mList, 0);
		ResultQuestionActivity question = AppTest.<ResultQuestionActivity>next(results).get();
		// The only wrong answer was question 3, index 2 in the run, which the header shows as
		// 3/20.
		Question asked = QuestionsBank.QuestionsList.get(NumericalReasoningTest.testQuestions[2]);
		assertEquals(asked.txtQuestion, question.questionText.getText().toString());
		assertEquals("Answered wrongly 3/20", text(question, R.id.header_text));
		QuestionResult result = NumericalReasoningTest.QuestionResultList.get(2);
		for (int i = 0; i < asked.AnswerList.size(); i++) {
			View border = row(question.mList, i + 1).findViewById(R.id.answer_border);
			// Correct answers get the correct border, wrongly chosen ones get the wrong border,
			// and the rest get no background.
			if (asked.AnswerList.get(i).correct)
				assertEquals(R.drawable.answer_background_correct, background(border));
			else if (result.answersList.get(i))
				assertEquals(R.drawable.answer_background_wrong, background(border));
			else
				assertEquals(null, border.getBackground());
		}
		question.Hint.performClick();
		idle();
		assertEquals(asked.txtHint, shadowOf(latestAlert()).getMessage().toString());
		question.Hide.performClick();
		assertTrue(question.isFinishing());

		// Sharing is called directly, with the share image view as its argument.
		results.shareBtnClick(results.shareImg);
		Intent mail = shadowOf(results).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		// The mail body carries the counts and the hint of the question answered wrongly.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Correct: 2, wrong: 1, not attempted: 17"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(asked.txtHint));

		results.doneButton.performClick();
		assertTrue(results.isFinishing());
		// Done also empties the run's questions.
		assertEquals(0, NumericalReasoningTest.testQuestions.length);
	}

	@Test
	public void resultQuestionRestoredAfterTheProcessEndedShowsItsHintAgain() {
		ResultsPage results = finishRun();
		clickRow(results.mList, 0);
		ActivityController<ResultQuestionActivity> controller = next(results);
		// Row 0 of the unfiltered list is question 1, which was answered correctly.
		assertEquals("Answered correctly 1/20", text(controller.get(), R.id.header_text));
		controller.get().Hint.performClick();
		idle();
		String hint = shadowOf(latestAlert()).getMessage().toString();
		ResultQuestionActivity restored = restoreAfterProcessEnd(controller);
		// The restored screen's questions start null and are filled later, so the check waits for
		// them before counting hint dialogs.
		waitFor(() -> restored.testQuestions != null);
		assertEquals(1, showing(hint));
	}

	@Test
	public void exitAfterConfirmingClearsTheTest() {
		NumericalReasoningTestActivity test = beginTest().get();
		// Exit asks first; only confirming ends the run and empties its questions and results.
		test.Exit.performClick();
		assertEquals(test.getString(R.string.ExitTest), shadowOf(latestAlert()).getTitle().toString());
		confirm();
		assertTrue(test.isFinishing());
		assertEquals(0, NumericalReasoningTest.testQuestions.length);
		assertTrue(NumericalReasoningTest.QuestionResultList.isEmpty());
	}

	@Test
	public void timerCountsDownAndTimeUpFinishesTheTest() {
		NumericalReasoningTestActivity test = beginTest().get();
		assertEquals("20:00", test.timerTxt.getText().toString());
		// idleFor advances the looper's clock, so a minute passes without real waiting: 20:00
		// becomes 19:00.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("19:00", test.timerTxt.getText().toString());
		// Twenty more minutes run past zero; the display stops at 0:00 and the time-up alert
		// opens.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
		assertEquals("0:00", test.timerTxt.getText().toString());
		assertEquals(test.getString(R.string.TimeElapsed), shadowOf(latestAlert()).getTitle().toString());
		confirm();

		ResultsPage results = AppTest.<ResultsPage>next(test).get();
		// With no answer given, all 20 count as not answered, and the other counts are left out of
		// the text.
		assertEquals("20 Not answered", text(results, R.id.result_text));
		results.btnCorrect.performClick();
		assertEquals(View.VISIBLE, results.nothingFoundText.getVisibility());
		assertEquals("No correct questions", results.nothingFoundText.getText().toString());
	}

	@Test
	public void pauseAndResumeKeepTheQuestionAndTheTimeLeft() {
		ActivityController<NumericalReasoningTestActivity> controller = beginTest();
		NumericalReasoningTestActivity test = controller.get();
		test.Next.performClick();
		test.Next.performClick();
		// Thirty seconds pass while the run is live; ninety seconds while paused and one after
		// resuming must leave the shown time as it was.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		String left = test.timerTxt.getText().toString();
		controller.pause();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals(left, test.timerTxt.getText().toString());
		controller.resume();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(left, test.timerTxt.getText().toString());
		// The third question, reached before pausing, is still shown.
		assertEquals("3 of 20 - ", text(test, R.id.header_text));
		assertEquals(current().txtQuestion, test.questionText.getText().toString());
	}
}
