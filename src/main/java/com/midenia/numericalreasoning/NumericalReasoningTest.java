/*
 * Keeps one test run as static state shared app-wide: the question array, answer tallies and
 * per-question results.
 */
package com.midenia.numericalreasoning;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NumericalReasoningTest {
	public static int[] testQuestions;
	public static int topicId = 0;;
	public static int wrong = 0;
	public static int notAnswered = 0;
	public static int correct = 0;
	public static List<QuestionResult> QuestionResultList= new ArrayList<QuestionResult>();

	/**
	 * Resets the tallies, the stopped flag and the activity's question index, but keeps
	 * QuestionResultList.
	 */
	public static void initTest(int[] qustArray, Context context) {
		testQuestions = qustArray;
		wrong = 0;
		notAnswered = 0;
		correct = 0;
		com.midenia.numericalreasoning.Utils.setBooleanToPrefs(context, "NumericalReasoningTestStoped", false);
		NumericalReasoningTestActivity.curQuestion = 0;
	}
	
	/**
	 * Leaves the tallies untouched.
	 */
	public static void clearTest(){
		testQuestions = new int[0];
		QuestionResultList.clear();
	}
}
