/*
 * Holds one parsed question and its answers; index-based helpers and QuestionResult's flag-by-flag
 * check depend on the current order of AnswerList.
 */
package com.midenia.numericalreasoning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Question {
	/*
	 * Вопрос
	 */
	
	public int topicId;
	public int questionId;
	
	public String txtQuestion;
	public String picQuestion;
	public int correctAnswers;
	public String txtHint;
	public List<Answer> AnswerList=new ArrayList<Answer>();
	
	public Question(int topicId,int questionId,String txtQuestion,String picQuestion,int correctAnswers,String txtHint,List<Answer> AnswerList){
		
		this.topicId=topicId;
		this.questionId=questionId;
		this.txtQuestion=txtQuestion;
		this.picQuestion=picQuestion;
		this.correctAnswers=correctAnswers;
		this.txtHint=txtHint;
		this.AnswerList=AnswerList;		
		
	}
	
	/**
	 * Returns the index of the first correct answer, or 0 when none is marked.
	 */
	public int getCorrectAnswerNumber(){
		
		int n=0;
		for (int i=0;i<AnswerList.size();i++){			
			if (AnswerList.get(i).correct){ 
				n=i;
				break;
			}
		}		
		return n;	
	}

	/**
	 * Reorders the list in place, which changes the index returned above.
	 */
	public void shuffleAnswers() {
		 Collections.shuffle(AnswerList);
	}

	
}
