/*
 * Saves question lists as JSON in the app-private file "QuestionsList" and restores them.
 * setQuestions writes one array per question, and getQuestions rebuilds Question and Answer
 * objects from that layout by index. The static QuestionsList is the list Parser.ParseTopic
 * appends to. Read failures are caught, so getQuestions returns an empty list when the file is
 * missing or is not valid JSON.
 */
package com.midenia.numericalreasoning;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * Банк вопросов
 */
public class QuestionsBank {
	public static List<Question> QuestionsList=new ArrayList<Question>();
	
	public static int[] NumberOfQuestions;
	
	/**
	 * The parameter shadows the static field, so this writes whichever list is passed in.
	 */
	public static void setQuestions(Context context,List<Question> QuestionsList){
		
		JSONArray jsonList=new JSONArray();
		
		for (int i=0;i<QuestionsList.size();i++){	
			// getQuestions reads these fields back by position: 0 topicId, 1 questionId, 2 text, 3
			// picture, 4 required correct count, 5 hint, 6 answers.
			JSONArray jsonArray=new JSONArray();
			jsonArray.put(QuestionsList.get(i).topicId);
			jsonArray.put(QuestionsList.get(i).questionId);
			jsonArray.put(QuestionsList.get(i).txtQuestion);
			jsonArray.put(QuestionsList.get(i).picQuestion);
			jsonArray.put(QuestionsList.get(i).correctAnswers);
			jsonArray.put(QuestionsList.get(i).txtHint);
		
			JSONArray jsonArrayAnswers=new JSONArray();
			// Answers are flattened into triples of text, picture and flag, so two answers give a
			// six-element array.
			for (int j=0;j<QuestionsList.get(i).AnswerList.size();j++){
				jsonArrayAnswers.put(QuestionsList.get(i).AnswerList.get(j).txtAnswer);
				jsonArrayAnswers.put(QuestionsList.get(i).AnswerList.get(j).picAnswer);
				jsonArrayAnswers.put(QuestionsList.get(i).AnswerList.get(j).correct);			
			}
				
			jsonArray.put(jsonArrayAnswers);
			jsonList.put(jsonArray);
		}
		
		String data=jsonList.toString();
		
		try {
			// MODE_PRIVATE overwrites the file; write failures are silently ignored.
			OutputStream os = context.openFileOutput("QuestionsList", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.write(data);
			osw.close();
		}catch (Exception e) {
			
		}		
	}
	
	public static List<Question> getQuestions(Context context){
		String json=null;
		
		
		try {
	        FileInputStream fin = context.openFileInput("QuestionsList");
	        
	        InputStreamReader isReader = new InputStreamReader(fin);
	        // Reads until the end, since one read may return only part of the file.
	        StringBuilder text = new StringBuilder();
	        char[] inputBuffer = new char[8192];
	        for (int n; (n = isReader.read(inputBuffer)) != -1; )
	        	text.append(inputBuffer, 0, n);
	        isReader.close();

	        json = text.toString();
		}catch (Exception e) {
		}
		
		List<Question> QuestionsList=new ArrayList<Question>();
		
		try {
			if (json!=null){
				JSONArray jsonList=new JSONArray(json);

				for (int i=0; i<jsonList.length();i++){
					JSONArray jsonArray=jsonList.optJSONArray(i);
				
					// The opt getters return 0, "" or false instead of throwing when an entry is
					// missing or of another type.
					int topicId=jsonArray.optInt(0);
					int questionId=jsonArray.optInt(1);
					String txtQuestion=jsonArray.optString(2);
					String picQuestion=jsonArray.optString(3);
					int correctAnswers=jsonArray.optInt(4);
					String txtHint=jsonArray.optString(5);
					JSONArray jsonArrayAnswers=jsonArray.optJSONArray(6);
					
					List<Answer> AnswerList=new ArrayList<Answer>();
					
					// Reads answers three entries at a time and drops a trailing incomplete
					// triple, e.g. seven entries give two answers.
					for (int j=0; j<jsonArrayAnswers.length()/3;j++){
						String txtAnswer=jsonArrayAnswers.optString(j*3);
						String picAnswer=jsonArrayAnswers.optString(j*3+1);
						boolean correct=jsonArrayAnswers.optBoolean(j*3+2);
						
						AnswerList.add(new Answer(txtAnswer,picAnswer,correct));						
					}					
					QuestionsList.add(new Question(topicId, questionId, txtQuestion, picQuestion, correctAnswers, txtHint, AnswerList));
				}
				return QuestionsList;
			}
		} catch (JSONException e) {
		}
			
		
		// Reached with an empty list when the file could not be read or its JSON did not parse.
		return QuestionsList;
	}
}
