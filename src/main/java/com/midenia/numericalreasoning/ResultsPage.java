/*
 * Shows the outcome of a finished test: a summary line of correct, wrong and unanswered counts (or
 * percentages) and a list of the test's questions that can be filtered to all, correct or wrong
 * ones. When the shared question bank is empty, onCreate runs LoadData to reload the bank and the
 * saved test state in the background, and onPostExecute then builds the screen through
 * CreateActivity; otherwise CreateActivity runs at once. The list uses two index levels:
 * testQuestions maps a test position to a bank index, and the filter arrays map a list row to a
 * test position. State is shared through static fields on NumericalReasoningTest, QuestionsBank
 * and Parser, and onPause writes the test state to preferences under the same keys LoadData reads
 * back. Tapping a row opens ResultQuestionActivity, and the share image builds an HTML message
 * covering the whole test.
 */
package com.midenia.numericalreasoning;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ResultsPage extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Intent extra key for the run type; the code compares its value, ignoring case, with "Test"
	 * and "Practice".
	 */
	public static final String TEST_TYPE="test_type";
	
	protected ListView mList;
	protected Button pecentsButton, doneButton;
	protected TextView resultsText, nothingFoundText;
	protected ToggleButton btnAll, btnCorrect, btnWrong;
	/**
	 * True while the summary shows counts and false while it shows percentages.
	 */
	protected boolean number;
	protected ImageView shareImg;
	
	/**
	 * Per-question results in test order, so entry i belongs to testQuestions[i]; for a Test run
	 * CreateActivity replaces this list with the shared one.
	 */
	public List<QuestionResult> QuestionResultList=new ArrayList<QuestionResult>();
	/**
	 * Bank indices into QuestionsBank.QuestionsList, one per test position.
	 */
	public int[] testQuestions;
	public int correct, wrong, notAnswered;
	/**
	 * Test positions, not bank indices, in ascending order, filled by getCorrectArray and
	 * getWrongArray.
	 */
	public int[] correctQuestions, wrongQuestions;
	/**
	 * Current list filter: ALL, CORRECT or WRONG.
	 */
	protected int type;
	public String testType;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_page);
		mList=(ListView)findViewById(R.id.ResultListView);
		pecentsButton=(Button)findViewById(R.id.percents_button);
		doneButton=(Button)findViewById(R.id.done_button);
		resultsText=(TextView)findViewById(R.id.result_text);
		nothingFoundText=(TextView)findViewById(R.id.nothing_found_text);
    	btnAll=(ToggleButton)findViewById(R.id.tglbtn_all);
    	btnCorrect=(ToggleButton)findViewById(R.id.tglbtn_correct);
    	btnWrong=(ToggleButton)findViewById(R.id.tglbtn_wrong);
    	shareImg=(ImageView)findViewById(R.id.share_img);
    	shareImg.setImageResource(android.R.drawable.ic_menu_share);
	       
    	// The caller must supply TEST_TYPE, because CreateActivity, LoadData and onPause all
    	// branch on it.
    	testType=getIntent().getExtras().getString(TEST_TYPE);
    	
	    // With an empty bank the list can only be built once LoadData has finished, so
	    // CreateActivity is then called from onPostExecute instead of here.
	    if (Loading.getStatus()!=AsyncTask.Status.RUNNING)
	    {
	    	if (QuestionsBank.QuestionsList.size()==0) Loading.execute();
	    	else CreateActivity();
	    }
	     
        pecentsButton.setOnClickListener(new Button.OnClickListener() 
        {	
			public void onClick(View v) 
			{
				// Each tap switches the summary mode and relabels the button with the mode the
				// next tap will give.
				if (number) 
				{
					setPercentsResultText();
					pecentsButton.setText(getString(R.string.Numbers));
				}
				else 
				{
					setNumberResultText();
					pecentsButton.setText(getString(R.string.Percents));
				}
			}
		});
     
        doneButton.setOnClickListener(new Button.OnClickListener() 
        {	
			public void onClick(View v) 
			{
				// Clears the shared test state before leaving, the same as the back key does.
				NumericalReasoningTest.clearTest();
				finish();					
			}
		});
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Maps the tapped row to a test position with the same filter rule as UpdateListView, so
		// rows and positions line up; with wrongQuestions {1, 4}, tapping row 1 sends position 4.
		// The extra carries a test position, not a bank index.
		int[] tempTestQuestions;
		switch (type)
        {
        	case CORRECT: tempTestQuestions=correctQuestions; break;
        	case WRONG: tempTestQuestions=wrongQuestions; break;
        	default: 
        		tempTestQuestions=new int[testQuestions.length];
        		for (int i=0; i<testQuestions.length; i++) tempTestQuestions[i]=i;
        }
		
		Intent intent=new Intent(this, ResultQuestionActivity.class);
		intent.putExtra(ResultQuestionActivity.CURRENT_QUESTION, tempTestQuestions[position]);	
		intent.putExtra(TEST_TYPE, testType);	
		startActivity(intent);
	}
	
	protected final int DIALOGE_LOADING = 1;
	
	protected LoadData Loading=new LoadData();
    /**
     * Queues the showDialog call on the main thread's message queue instead of making it directly
     * from onPreExecute.
     */
    private Handler dialogeHandler = new Handler()
    {
    	@Override  
    	public void handleMessage(Message msg)
    	{
    		switch (msg.what)
    		{
 		    	case DIALOGE_LOADING: showDialog(DIALOGE_LOADING); break;
    		}
    	}
    };	
    
    protected final int ALL=1, CORRECT=2, WRONG=3;
	
	public void setNumberResultText()
	{
		number=true;
		String resultTxt="";
		// Zero counts are left out and a comma goes only between parts, so 7 correct, 0 wrong and
		// 3 unanswered gives the correct part, one comma, then the unanswered part.
		if (correct!=0) resultTxt+=String.valueOf(correct)+" "+getString(R.string.Correct);
		if (wrong!=0) 
		{				
			if (resultTxt.length()!=0) resultTxt+=", ";
			resultTxt+=String.valueOf(wrong)+" "+getString(R.string.Wrong);
		}
		if (notAnswered!=0)
		{
			if (resultTxt.length()!=0) resultTxt+=", ";
			resultTxt+=String.valueOf(notAnswered)+" "+getString(R.string.NotAnswered);
		}
		resultsText.setText(resultTxt);
	}
	
	/**
	 * The wrong share rounds the correct and wrong count together, and the not-answered share is
	 * the remainder, so the three figures add up to 100 and none is negative. With 10 questions,
	 * 3 correct and 6 wrong, this gives 30%, 60% and 10%. With 3 questions, 1 correct and 1 wrong,
	 * it gives 33%, 34% and 33%.
	 */
	public void setPercentsResultText()
	{
		number=false;
		int correct_ans=Math.round(correct*100f/testQuestions.length);
		int wrong_ans=Math.round((correct+wrong)*100f/testQuestions.length)-correct_ans;
		int notAnswered_ans=100-correct_ans-wrong_ans;
			
		String resultTxt="";
		// Parts that round to zero are dropped, as in setNumberResultText.
		if (correct_ans!=0) resultTxt+=String.valueOf(correct_ans)+"% "+getString(R.string.Correct);
		if (wrong_ans!=0) 
		{				
			if (resultTxt.length()!=0) resultTxt+=", ";
			resultTxt+=String.valueOf(wrong_ans)+"% "+getString(R.string.Wrong);
		}
		if (notAnswered_ans!=0)
		{
			if (resultTxt.length()!=0) resultTxt+=", ";
			resultTxt+=String.valueOf(notAnswered_ans)+"% "+getString(R.string.NotAnswered);
		}
		resultsText.setText(resultTxt);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key is handled here: it clears the test and finishes, and b stays false,
		// so false is returned for it.
		boolean b=false;
	    if (keyCode==KeyEvent.KEYCODE_BACK)
	    {
	    	NumericalReasoningTest.clearTest();
	    	finish();
	    }
	    else b=super.onKeyDown(keyCode, event);
	    return b;        
	}
	
	protected void CreateActivity()
	{
		// Only a Test run copies the shared static state in; for any other run type these fields
		// must already hold values before this is called.
		if (testType.equalsIgnoreCase("Test"))
    	{
	    	testQuestions=NumericalReasoningTest.testQuestions;
	    	QuestionResultList=NumericalReasoningTest.QuestionResultList;
	    	wrong=NumericalReasoningTest.wrong;
	    	notAnswered=NumericalReasoningTest.notAnswered;
	    	correct=NumericalReasoningTest.correct;
    	}
		// Both filter arrays are rebuilt from the current results each time the screen is built.
		setNumberResultText();
		getCorrectArray();
		getWrongArray();
		
		// CreateActivity always resets the filter to ALL, with only that toggle checked.
		type=ALL;
	    btnAll.setChecked(true); btnCorrect.setChecked(false); btnWrong.setChecked(false);
			
		String[] questionsTxt=new String[testQuestions.length];
		String[] questionsPic=new String[testQuestions.length];
		int[] results=new int[testQuestions.length];
		boolean[] marked=new boolean[testQuestions.length];
		// Unlike UpdateListView, this first build leaves every marked flag false and shows any
		// question not flagged correct, answered or not, as -1.
		for (int i=0; i<testQuestions.length; i++)
		{
			int id=testQuestions[i];
			questionsTxt[i]=QuestionsBank.QuestionsList.get(id).txtQuestion;
			questionsPic[i]=QuestionsBank.QuestionsList.get(id).picQuestion;
			if (!QuestionResultList.get(i).correct) results[i]=-1;
			else results[i]=1;
		}
				
		ResultListAdapter adapter=new ResultListAdapter(this, questionsTxt, questionsPic, results, marked);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);
	}
	
	public class LoadData extends AsyncTask<Void, Integer, Integer>
    {
    	@Override
    	protected Integer doInBackground(Void... values)
    	{
    		// If the bank is already filled when the task runs, only the saved test state is
    		// reloaded.
    		if (QuestionsBank.QuestionsList.size()==0)
    		{
    			//get the directory
    			File dir=getFilesDir();
    			File file=new File(dir, "QuestionsList");
    			// The stored QuestionsList file decides the path: without it the bank is parsed
    			// from the bundled plist and then topic by topic; with it the bank and topic data
    			// are read back from storage and preferences.
    			boolean fileExists=file.exists();
    			if (!fileExists)
    			{
    				int result=Parser.ParseQuestionBank(getApplicationContext(), "question_bank.plist");
    				// Any other result is returned unchanged and reaches the default branch of
    				// onPostExecute.
    				if (result==1)
    		    	{
    		    		// The topic count comes from Config, not from the parsed bank file.
    		    		Parser.topicNumber=Config.DEFAULT_NUMBER_OF_TESTS;
    		    		QuestionsBank.QuestionsList.clear();
    		    		QuestionsBank.NumberOfQuestions=new int[Parser.topicNumber];
    		    		for (int i=0; i<Parser.topicNumber; i++)
    		    		{
    		    			// Progress runs from 0 to 100 across the topics; with 5 topics, i = 0,
    		    			// 2 and 4 give 0, 50 and 100. With a single topic the division is 0/0,
    		    			// which is NaN, and the cast yields 0.
    		    			int progress=(int)((float)i/(Parser.topicNumber-1)*100f);
    		    			publishProgress(progress);
    		    			int questionsNumber=Parser.ParseTopic(getApplicationContext(), i);
    		    			// A topic with no questions stops the load with 0, which makes
    		    			// onPostExecute show Parser.error and exit.
    		    			if (questionsNumber==0)
    		    				return 0;
    		    			QuestionsBank.NumberOfQuestions[i]=questionsNumber;
    		    		}
    		    	}
    		    	else return result;
    			}
    			else
    			{	
    				QuestionsBank.QuestionsList=QuestionsBank.getQuestions(getApplicationContext());
    				QuestionsBank.NumberOfQuestions=Utils.getIntArrayFromPrefs(getApplicationContext(), "NumberOfQuestions");
    				Parser.topicNumber=Utils.getIntFromPrefs(getApplicationContext(), "topicNumber", 0);
	    	    	Parser.topicName=Utils.getStringArrayFromPrefs(getApplicationContext(), "topicName");
	    	    	Parser.pictureName=Utils.getStringArrayFromPrefs(getApplicationContext(), "pictureName");
    			}
    		}
    		// These keys must match the ones onPause writes character for character, or the stored
    		// values are not found.
    		if (testType.equalsIgnoreCase("Test"))
    		{
    			NumericalReasoningTest.QuestionResultList=Utils.
    					getQuestionResultList(getApplicationContext(), "NumericalReasoningResultList");
    			NumericalReasoningTest.testQuestions=Utils.
    					getIntArrayFromPrefs(getApplicationContext(), "NumericalReasoningTestQuestions");
    			NumericalReasoningTest.wrong=Utils.
    					getIntFromPrefs(getApplicationContext(), "NumericalReasoningTestWrong", 0);
    			NumericalReasoningTest.correct=Utils.
    					getIntFromPrefs(getApplicationContext(), "NumericalReasoningTestCorrect", 0);
    			NumericalReasoningTest.notAnswered=Utils.
    					getIntFromPrefs(getApplicationContext(), "NumericalReasoningestNotAnswered", 0);
    		}
    		return 1;
    	}

    	@Override
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
    		dialogeHandler.sendEmptyMessage(DIALOGE_LOADING);
    	}
    	    	
    	@Override
		protected void onProgressUpdate(Integer... progress) 
		{
			super.onProgressUpdate(progress);
		}

		@Override 
    	protected void onPostExecute(Integer result) 
		{
			super.onPostExecute(result);

			// The dialog is dismissed before either branch runs, so it is also gone in the error
			// case.
			dismissDialog(DIALOGE_LOADING);
			
			switch (result)
			{
				case 0:
					// Result 0 means a parse failure: the parser's error text is toasted and the
					// whole process ends with System.exit.
					Toast.makeText(getApplicationContext(), Parser.error, Toast.LENGTH_LONG).show();
					System.exit(0);
					break;
				default:
					// Display metrics go into the shared Statistics.metrics object before the list
					// is built.
					getWindowManager().getDefaultDisplay().getMetrics(Statistics.metrics);
					CreateActivity();
			}	
    	}   	
    } 

	  @Override
	  public void onPause()
	  {
	    super.onPause();
	    // Skipped while LoadData runs, so nothing is saved while the shared fields are still being
	    // loaded.
	    if (Loading.getStatus()!=AsyncTask.Status.RUNNING)
		{
	    	if (testType.equalsIgnoreCase("Test"))
	    	{
	    		Utils.setQuestionResultList(getApplicationContext(),"NumericalReasoningResultList", 
		    			NumericalReasoningTest.QuestionResultList);
		    	Utils.setIntArrayToPrefs(getApplicationContext(), "NumericalReasoningTestQuestions", 
		    			NumericalReasoningTest.testQuestions);
		    	Utils.setIntToPrefs(getApplicationContext(),"NumericalReasoningTestWrong", 
		    			NumericalReasoningTest.wrong);
		    	Utils.setIntToPrefs(getApplicationContext(),"NumericalReasoningTestCorrect", 
		    			NumericalReasoningTest.correct);
		    	Utils.setIntToPrefs(getApplicationContext(),"NumericalReasoningestNotAnswered", 
		    			NumericalReasoningTest.notAnswered);
	    	}
		}
	 }
	  
	  @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog;
    	switch(id) 
    	{
    	case DIALOGE_LOADING:
    		
    		ProgressDialog progressDialog=new ProgressDialog(this);
    		dialog=progressDialog;
    		
    		progressDialog.setMessage(getString(R.string.Loading));
    		// The dialog cannot be cancelled, so the user waits for the load to end; its key
    		// presses go to KeyListener.
    		progressDialog.setCancelable(false);
    		progressDialog.setOnKeyListener(new KeyListener());
    		
    		break;		
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	
    	return dialog;
    }
    
    private void UpdateListView(int type)
    {
    	int[] tempTestQuestions;
    	switch (type)
    	{
    		case CORRECT: tempTestQuestions=correctQuestions; break;
    		case WRONG: tempTestQuestions=wrongQuestions; break;
    		// ALL uses the identity mapping 0 to n-1, so every test position is listed in order.
    		default: 
    			tempTestQuestions=new int[testQuestions.length];
    			for (int i=0; i<testQuestions.length; i++) tempTestQuestions[i]=i;
    	}
    	String[] questionsTxt=new String[tempTestQuestions.length];
    	String[] questionsPic=new String[tempTestQuestions.length];
    	int[] results=new int[tempTestQuestions.length];
    	boolean[] marked=new boolean[tempTestQuestions.length];
    	for (int i=0; i<tempTestQuestions.length; i++)
    	{
    		// Two-level lookup: the filter entry is a test position, and testQuestions turns it
    		// into a bank index. With testQuestions {12, 40, 7} and the WRONG filter {2}, row 0
    		// shows bank question 7.
    		int id=testQuestions[tempTestQuestions[i]];
			questionsTxt[i]=QuestionsBank.QuestionsList.get(id).txtQuestion;
			questionsPic[i]=QuestionsBank.QuestionsList.get(id).picQuestion;
			// Row state: 0 for an unanswered question, only in a Practice run; -1 for any other
			// question not flagged correct; 1 for a correct one.
			if (!QuestionResultList.get(tempTestQuestions[i]).answered&&testType.equalsIgnoreCase("Practice"))
				results[i]=0;
			else if (!QuestionResultList.get(tempTestQuestions[i]).correct) results[i]=-1;
			else results[i]=1;
			if (QuestionResultList.get(tempTestQuestions[i]).marked) marked[i]=true;
		}
    	ResultListAdapter adapter=new ResultListAdapter(this, questionsTxt, questionsPic, results, marked);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);
		
		// With no rows under the ALL filter the message is made visible, but its text is not
		// changed here.
		if (tempTestQuestions.length==0)
        {
        	nothingFoundText.setVisibility(View.VISIBLE);
        	switch (type)
            {
            	case CORRECT: nothingFoundText.setText("No correct questions"); break;
            	case WRONG: nothingFoundText.setText("No wrong questions"); break;
            }
        }
        else nothingFoundText.setVisibility(View.GONE);
	}
	
	private void getCorrectArray()
	{
		// Sized by the correct counter, so the counter must equal the number of results flagged
		// correct: more flags would run past the end, and fewer would leave trailing zeros that
		// point at test position 0.
		correctQuestions=new int[correct];
		int j=0;
		for (int i=0; i<testQuestions.length; i++)
		{
			if (QuestionResultList.get(i).correct)
			{
				correctQuestions[j]=i;
				j++;
			}
		}
	}
	
	private void getWrongArray()
	{
		// Only answered, incorrect questions count as wrong, so the wrong counter must equal that
		// number; both run types apply the same test.
		wrongQuestions=new int[wrong];
		int j=0;
		for (int i=0; i<testQuestions.length; i++)
		{
			if (testType.equalsIgnoreCase("Practice"))
			{
				if (!QuestionResultList.get(i).correct&&QuestionResultList.get(i).answered)
				{
					wrongQuestions[j]=i;
					j++;
				}
			}
			else
			{
				if (!QuestionResultList.get(i).correct&&QuestionResultList.get(i).answered)
				{
					wrongQuestions[j]=i;
					j++;
				}
			}
		}
	}
	
	public void AllQuestionsShow(View v)
    {
    	// All three toggles are set on every tap so that exactly one stays checked, even when the
    	// tap has just unchecked the current one; the list is rebuilt only when the filter
    	// changes. The View parameter is not read.
    	btnAll.setChecked(true); btnCorrect.setChecked(false); btnWrong.setChecked(false);
    	if (type!=ALL)
    	{
    		type=ALL;
    		UpdateListView(type);
    	}
    	   	
    }
    
    public void CorrectQuestionsShow(View v)
    { 
    	// Same pattern as AllQuestionsShow, for the CORRECT filter.
    	btnAll.setChecked(false); btnCorrect.setChecked(true); btnWrong.setChecked(false);
    	if (type!=CORRECT)
    	{
    		type=CORRECT;
    		UpdateListView(type);
    	}
    }
    
    public void WrongQuestionsShow(View v)
    { 
    	// Same pattern as AllQuestionsShow, for the WRONG filter.
    	btnAll.setChecked(false); btnCorrect.setChecked(false); btnWrong.setChecked(true);
    	if (type!=WRONG)
    	{
    		type=WRONG;
    		UpdateListView(type);
    	}
    }
    
    public void shareBtnClick(View v)
    {    	    	    
    	// The {DATE}, {CORRECT}, {WRONG} and {NOT_ATTEMPTED} placeholders are filled below by
    	// plain string replacement.
    	String letterHeader =
    			"<!DOCTYPE html>"+
			    "<html>"+
			    "<body>"+
			    "<div>"+
				"<div style=\"font-size: 0.2em;\">"+
				"<table style=\"padding: 3px; width: 100%;\">"+
				"<tr><td style=\"font-size: large; color: #ffffff; background-color: #043268; text-align: center;\">"+
				"Numerical Reasoning Test ({DATE})<br>"+
				"Correct: {CORRECT}, wrong: {WRONG}, not attempted: {NOT_ATTEMPTED}<br>"+
				"</td></tr></table></div></div>"; 
		// MMMMMMMMM gives the full month name and kk the hour on a 1 to 24 clock, in the device's
		// default locale.
		String currentTimeString = new SimpleDateFormat("dd MMMMMMMMM y kk:mm").format(Calendar.getInstance().getTime());
		letterHeader=letterHeader.replace("{DATE}", currentTimeString);
		letterHeader=letterHeader.replace("{CORRECT}", String.valueOf(correct));
		letterHeader=letterHeader.replace("{WRONG}", String.valueOf(wrong));
		letterHeader=letterHeader.replace("{NOT_ATTEMPTED}", String.valueOf(notAnswered));
		
		StringBuilder body_text=new StringBuilder();
		
		for (int i=0; i<testQuestions.length; i++)
		{
			String headerTxt="";
			
			// The order of checks matters: an unanswered question comes first, then a used hint
			// labels the question wrong with a hint note whatever its correct flag, and only after
			// that does the correct flag decide.
			if (!QuestionResultList.get(i).answered)
			 headerTxt=getString(R.string.NotAnswered);
			else if (QuestionResultList.get(i).hintUsed)
			{
				headerTxt+=getString(R.string.Wrong)+" ("+getString(R.string.HintUsed)+")";
			}
			else
			{
				if (QuestionResultList.get(i).correct) headerTxt=getString(R.string.AnsweredCorrect);
				else headerTxt=getString(R.string.AnsweredWrong);
			}
			String question_header=
					"<div style=\"margin-top: 1.5em; border-bottom: 1px solid;\">"+
			    	"<strong>Question {NUMBER} ({CORRECT})</strong><br>";
			// Question numbers in the message are 1-based test positions.
			body_text.append(question_header.replace("{NUMBER}", String.valueOf(i+1)).replace("{CORRECT}", headerTxt));
			
			String questionImage=QuestionsBank.QuestionsList.get(testQuestions[i]).picQuestion;
			// The question image is added only when a picture name is present.
			if (questionImage.length()>0)
			{
				String image="<img src=\"http://publisher.example/images/UKTheoryTest/{IMAGE_NAME}\"><br>";
				image=image.replace("{IMAGE_NAME}", questionImage);
				body_text.append(image);
			}
			
			body_text.append(QuestionsBank.QuestionsList.get(testQuestions[i]).txtQuestion+"<br>");
			
			body_text.append("<div style=\"padding-left: 1em; padding-top: 0.5em;\">");
			// AnswerList and answersList are walked with the same index j, so the user's
			// selections must be stored in the same order as the bank's answers.
			for (int j=0; j<QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.size(); j++)
			{
				body_text.append("<div>");
				// Every correct answer gets the tick image; if the user picked it, it is shown in
				// green or as its picture, and if not, plainly.
				if (QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).correct)
				{
					body_text.append("<img src=\"http://publisher.example/images/UKTheoryTest/correctAnswer.png\">");
					if (QuestionResultList.get(i).answersList.get(j))
					{
						if (QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).picAnswer
							.equalsIgnoreCase(""))
						{
							String text_answer="<span style=\"color: green;\">{TEXT_ANSWER}</span>";
							body_text.append(text_answer.replace("{TEXT_ANSWER}", 
									QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).txtAnswer));
						}
						else
						{
							String picture="<span><img src=\"http://publisher.example/images/UKTheoryTest/{PIC_NAME}\" width=\"50px\"></span>";
							body_text.append(picture.replace("{PIC_NAME}", 
									QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).picAnswer));
						}
					}
					else
					{
						if (QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).picAnswer
								.equalsIgnoreCase(""))
						{
							String text_answer="<span>{TEXT_ANSWER}</span>";
							body_text.append(text_answer.replace("{TEXT_ANSWER}", 
									QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).txtAnswer));
						}
						else
						{
							String picture="<span><img src=\"http://publisher.example/images/UKTheoryTest/{PIC_NAME}\" width=\"50px\"></span>";
							body_text.append(picture.replace("{PIC_NAME}", 
									QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).picAnswer));
						}
					}
				}
				else
				{
					// A wrong answer the user picked gets the cross image and, as text, red
					// colouring; an unpicked wrong answer has no image and is indented by 20px
					// instead.
					if (QuestionResultList.get(i).answersList.get(j))
					{
						body_text.append("<img src=\"http://publisher.example/images/UKTheoryTest/wrongAnswer.png\">");
						if (!QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).picAnswer
								.equalsIgnoreCase(""))
						{
							String picture="<span><img src=\"http://publisher.example/images/UKTheoryTest/{PIC_NAME}\" width=\"50px\"></span>";
							body_text.append(picture.replace("{PIC_NAME}", 
									QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).picAnswer));
						}
						else
						{
							String text_answer="<span style=\"color: red;\">{TEXT_ANSWER}</span>";
							body_text.append(text_answer.replace("{TEXT_ANSWER}", 
									QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).txtAnswer));
						}
					}
					else
					{
						if (!QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).picAnswer
								.equalsIgnoreCase(""))
						{
							String picture="<span style=\"padding-left: 20px;\"><img src=\"http://publisher.example/images/UKTheoryTest/{PIC_NAME}\" width=\"50px\"></span>";
							body_text.append(picture.replace("{PIC_NAME}", 
									QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).picAnswer));
						}
						else
						{
							String text_answer="<span style=\"padding-left: 20px;\">{TEXT_ANSWER}</span>";
							body_text.append(text_answer.replace("{TEXT_ANSWER}", 
									QuestionsBank.QuestionsList.get(testQuestions[i]).AnswerList.get(j).txtAnswer));
						}
					}
				}														
				body_text.append("</div><br>");
			}
			body_text.append("</div>");
			
			// The bank's hint text serves as the explanation.
			body_text.append("<strong>Explanation:</strong>"+QuestionsBank.QuestionsList.get(testQuestions[i]).txtHint);
			
			body_text.append("</div>");
		}
		
		// A fixed footer closes the body and the HTML document that the header opened.
		body_text.append("<table style=\"padding: 3px; width: 100%;\">" +
					"<tbody><tr><td style=\"font-size: large; color: #ffffff; background-color: #043268; text-align: center;\">" +
					"END OF TEST" +
					"</td></tr></tbody></table>" +
					"<div style=\"font-size: 0.2em;\"><br>" +
					"This email is generated by Northwind Software \u2013 a leading educational software publisher for iPhone, Android, Mac and PC. " +
					"Visit our <a href=\"http://publisher.example\">web site</a> to find out more about us or use one of the quick links below:" +
					"<ul><li>" +
					"<a href=\"http://itunes.apple.com/WebObjects/MZStore.woa/wa/viewArtist?id=ARTIST_ID\">Apps for iPhone, iPod Touch and iPad</a>" +
					"</li><li><a href=\"http://itunes.apple.com/gb/artist/northwind-software/idARTIST_ID?mt=12\">Apps for Mac OS X</a></li>" +
					"<li><a href=\"https://play.google.com/store/apps/developer?id=Northwind+Software\">Apps for Android</a></li></ul>" +
					"</div>" +
					"</body></html>");
		
    	Intent emailIntent=new Intent(Intent.ACTION_SEND);

		// ACTION_SEND with type text/html offers any app that accepts that type, and the HTML
		// travels as plain EXTRA_TEXT.
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Test results");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,letterHeader+body_text);
		
		// With no app to take the intent, startActivity throws ActivityNotFoundException, which
		// becomes a short toast.
		try 
		{
		    startActivity(emailIntent);
		} 
		catch (ActivityNotFoundException ex) 
		{
		    Toast.makeText(getApplicationContext(), "There are no email clients installed.",
		      Toast.LENGTH_SHORT).show();
		}
    }

}
