/*
 * Static holder of the review test's question indices and topic; initTest also rewinds
 * ReviewTestActivity to question 0.
 */
package com.midenia.numericalreasoning;

import android.content.Context;

public class ReviewTest {
	public static int[] testQuestions;
	public static int topicId;
	public static void initTest(int[] questionsList, Context ctx) {
		testQuestions = questionsList;
        ReviewTestActivity.curQuestion = 0;
	}

	public static void clearTest() {
		testQuestions = new int[0];
	}
}
