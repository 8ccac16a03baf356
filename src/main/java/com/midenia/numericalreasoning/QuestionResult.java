/*
 * Records a user's state for one question, with one selection flag per answer kept in the same
 * order as the question's AnswerList.
 */
package com.midenia.numericalreasoning;

import java.util.ArrayList;

public class QuestionResult {
	public boolean answered;
	public boolean correct;
	public boolean hintUsed;

	public boolean marked;
	public ArrayList<Boolean> answersList=new ArrayList<Boolean>();
	
	public QuestionResult(boolean answered,boolean correct,boolean hintUsed,boolean marked,ArrayList<Boolean> answersList){
		this.answered=answered;
		this.correct=correct;
		this.hintUsed=hintUsed;
		this.marked=marked;
		this.answersList=answersList;
	}

	/**
	 * Counts selected answers, e.g. [true, false, true] gives 2.
	 */
	public int getNumberOfAnswers() {
		int n=0;
		if (answersList.size()!=0){
			for (int i=0;i<answersList.size();i++){ 
				if (answersList.get(i)) n++;
			}
			return n;
		}
		return n;
	}

	/**
	 * True only when both lists have the same length and every flag equals the matching answer's
	 * correct value; [false, true] against answers marked false, true passes, while [true, true]
	 * fails at index 0.
	 */
	public boolean isCorrectAnswers(Question question) {
		boolean ansIsCorrectFlag=true;
		if (answersList.size()==question.AnswerList.size()){
			for (int i=0;i<answersList.size();i++){
				
				if (answersList.get(i)!=question.AnswerList.get(i).correct) {
					ansIsCorrectFlag=false;
					break; 
				}
			}
			return ansIsCorrectFlag;	
		}

		return false;
	}
}
