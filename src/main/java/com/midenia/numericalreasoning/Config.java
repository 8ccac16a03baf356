package com.midenia.numericalreasoning;

public class Config {
	/*test starting time*/
	public static final int NUMERICAL_REASONING_TEST_STARTING_TIME = 1200;
	
	/*percent of question which is needed to answer corretly*/
	public static final int PERCENT_FOR_CORRECT_NUMERICAL_REASONING = 86;
	
	/*default number of tests*/
	public static final int DEFAULT_NUMBER_OF_TESTS = 6;
	
	/*number of question for one assessments test*/
	public static final int NUMBER_OF_QUESTIONS_FOR_ONE_TEST = 20;
}
