/*
 * Shows a saved review test one question at a time: the question text, an optional picture sized
 * to the screen, and a list of answers. The question bank and the review-test state live in static
 * fields of other classes. onResume either starts the LoadData task, whose onPostExecute then
 * draws the current question, or draws the current question directly. The static curQuestion moves
 * with Next and Prev; onPause writes it, the test's question ids and the topic to preferences, and
 * LoadData reads them back. Dialogs are shown by posting messages to dialogeHandler.
 */
package com.midenia.numericalreasoning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ReviewTestActivity extends Activity 
{
	protected TextView questionText;
	protected TextView headerText;
	protected ListView mList;
	protected ImageView questionPic;
	protected Button Next;
	protected Button Prev;
	protected Button Exit;
	protected Button ShowAnswer;
	protected SharedPreferences prefs;	
	protected int display_mode;
	/**
	 * Static, so the index survives the activity being recreated in the same process. It always
	 * indexes ReviewTest.testQuestions, whose entries are themselves indexes into
	 * QuestionsBank.QuestionsList.
	 */
	public static int curQuestion = 0;
	/**
	 * Kept so that onSaveInstanceState can tell whether the hint dialog is on screen.
	 */
	protected AlertDialog alert;
	
	/**
	 * Both ids serve as Message.what values for dialogeHandler; DIALOGE_LOADING is also the id
	 * given to showDialog and onCreateDialog.
	 */
	protected final int DIALOGE_LOADING = 1;	
	protected final int ALERT_DIALOGE = 2;
	
	protected LinearLayout answerContainer;
	
	/**
	 * One task instance serves the activity's whole life; onResume and onPause check its status so
	 * they neither start a second load nor save while state is still being restored.
	 */
	protected LoadData Loading = new LoadData();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.review_test);
		
		headerText = (TextView) findViewById(R.id.header_text);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);		
		
		//Create Quesion header
		mList = (ListView) findViewById (R.id.AnswerListView);
		// The question text and picture are inflated as a list header so they scroll together with
		// the answers; addHeaderView runs here, before askQuestion ever calls setAdapter.
		View header = getLayoutInflater().inflate(R.layout.header_question, null);
		questionText = (TextView) header.findViewById(R.id.question_text);
		questionPic = (ImageView) header.findViewById(R.id.question_pic);
		
        mList.addHeaderView(header);
		
		Next = (Button)findViewById(R.id.next_button);
		Prev = (Button)findViewById(R.id.prev_button);
        Exit = (Button)findViewById(R.id.exit_button);
        ShowAnswer = (Button)findViewById(R.id.show_answer_button);
		
        Next.setOnClickListener(new OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				// Next is only restyled at the last question, never disabled, so a click there is
				// ignored here; NextQuestion repeats the same bound check.
				if (curQuestion < ReviewTest.testQuestions.length - 1)
				{
					NextQuestion();
				}
			}
		});
		
		Prev.setOnClickListener(new OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				PrevQuestion();
			}
		});
		
		Exit.setOnClickListener(new OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				// Clears the review test before finishing, as the back key does in onKeyDown.
				ReviewTest.clearTest();
				ReviewTestActivity.this.finish();
			}
		});
		
		ShowAnswer.setOnClickListener(new OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				try
				{
					// The header is position 0, so answer n is position n + 1. getChildAt counts
					// only rows on screen from the first visible position and gives null otherwise.
					// Any exception here falls into the catch, which redraws the question with
					// results shown.
					int n = QuestionsBank.QuestionsList.get(ReviewTest.testQuestions[curQuestion]).getCorrectAnswerNumber();
					//Highlight correct answer
					LinearLayout tempItem = (LinearLayout) mList.getChildAt(n + 1 - mList.getFirstVisiblePosition()).findViewById(R.id.answer_border);
					tempItem.setBackgroundResource(R.drawable.answer_background_correct);
				}
				catch (Exception e)
				{
					//Question was answered, so we need to ask it again
					askQuestion(ReviewTest.testQuestions[curQuestion], true);
				}
				
				// The hint is posted rather than shown directly, so it opens after this click and
				// any redraw from the catch have finished. Whether the answer was highlighted or
				// the question redrawn, the current question's hint follows.
				Message msg = new Message();
				msg.what = ALERT_DIALOGE;
				msg.obj = QuestionsBank.QuestionsList.get(ReviewTest.testQuestions[curQuestion]).txtHint;
				dialogeHandler.sendMessage(msg);
			}
		});
		
		display_mode = getResources().getConfiguration().orientation;
		setTitleBar();
    }
	
	/**
	 * Created while the activity is built on the main thread, so every message is handled there.
	 * what selects the dialog; for the alert, obj carries its text.
	 */
	private Handler dialogeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DIALOGE_LOADING:
				{
					showDialog(DIALOGE_LOADING);
					break;
				}
				case ALERT_DIALOGE:
				{
					AlertDialog(msg.obj.toString());
					break;
				}
			}
		}
	};
	
	/**
	 * Draws bank question i (a bank index, not a position in the test) and rebuilds the answer
	 * list; showResult is passed through to the adapter.
	 */
	protected void askQuestion(int i, boolean showResult)
	{
		String questionImage = QuestionsBank.QuestionsList.get(i).picQuestion.toLowerCase();
		if (questionImage.length() > 0)
		{
			// Drops the last four characters of the picture name so that the rest, with _2x added,
			// can be looked up as a drawable name; a name of one to three characters makes
			// substring throw.
			questionImage = questionImage.substring(0, questionImage.length() - 4);
			int resID = getResources().getIdentifier(questionImage + "_2x", "drawable", getPackageName());
			questionPic.setVisibility(View.VISIBLE);
			// Portrait fits the picture to the display width; landscape fits it to the display
			// height minus a band. In both, half the decoded _2x bitmap's size is taken as dp,
			// xdpi/160 converts that to pixels, and the height/width ratio gives the other side.
			if (display_mode == Configuration.ORIENTATION_PORTRAIT)
			{
				//Get picture size in pixels on x2.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
				double heigth = bitmap.getHeight();
				double width = bitmap.getWidth();
				double ratio = heigth/width; //worker constant. It's for resize ratio. 
				double densityKoev = Statistics.metrics.xdpi/160.0; //How many pixels in dp
				double needWidthInDp = width/2;
				int needWidthInPx = (int)(needWidthInDp * densityKoev);
				
				Display display = getWindowManager().getDefaultDisplay();
				int widthDisplay = display.getWidth();
				int heightDisplay = display.getHeight(); 
				
				// True when xdpi/160 is at most about 1, so scaling does not enlarge the size; the
				// plain resource without _2x is then shown instead.
				if (needWidthInPx <= needWidthInDp) {
					resID = getResources().getIdentifier(questionImage, "drawable", getPackageName());
				}

				// Example: a 600x300 bitmap gives ratio 0.5 and 300 dp. At xdpi 320 that is 600
				// px, wider than a 480 px display, so the view becomes 480x240; on a 720 px
				// display it stays 600x300.
				if (needWidthInPx > widthDisplay)
				{					
					double h = ratio * widthDisplay;
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthDisplay, (int) h);
					questionPic.setLayoutParams(layoutParams);					
				}
				else
				{
					double h = ratio * needWidthInPx;
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(needWidthInPx, (int) h);
					questionPic.setLayoutParams(layoutParams);
				}
			}
			else
			{
				//Get picture size in pixels on x2.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
				double heigth = bitmap.getHeight();
				double width = bitmap.getWidth();
				double ratio = heigth/width; //worker constant. It's for resize ratio. 
				double densityKoev = Statistics.metrics.xdpi/160.0; //How many pixels in dp.
				double needHeightInDp = heigth/2;
				int needHeightInPx = (int)(needHeightInDp * densityKoev);
				
				Display display = getWindowManager().getDefaultDisplay();
				int widthDisplay = display.getWidth();
				// The band is 50 scaled by the density factor, e.g. 75 px at xdpi 240.
				int heightDisplay = display.getHeight() - (int)(50*densityKoev);			
				if (needHeightInPx <= needHeightInDp) {
					resID = getResources().getIdentifier(questionImage, "drawable", getPackageName());
				}
				// Example: a 600x300 bitmap at xdpi 240 needs 150 dp, or 225 px high. With 405 px
				// available it fits, so the view is 450x225, the width being 225 / 0.5.
				if (needHeightInPx > heightDisplay)
				{
					double w = (heightDisplay/ratio); 
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)w, heightDisplay);
					questionPic.setLayoutParams(layoutParams);
				}
				else 
				{
					double w = (needHeightInPx/ratio);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)w, needHeightInPx);
					questionPic.setLayoutParams(layoutParams);
				}
			}
			questionPic.setImageResource(resID);
		}				
		else 
		{
			questionPic.setVisibility(View.GONE);
		}
		
		questionText.setText(QuestionsBank.QuestionsList.get(i).txtQuestion);

		if (display_mode == Configuration.ORIENTATION_PORTRAIT)
		{
			// Portrait shows a short "3 of 10"; any other orientation prefixes the Question
			// string.
			headerText.setText(String.valueOf(curQuestion + 1) + " of " + String.valueOf(ReviewTest.testQuestions.length));
		}
		else
		{
			headerText.setText(getString(R.string.Question) + " " + String.valueOf(curQuestion + 1) + " of " + String.valueOf(ReviewTest.testQuestions.length));
		}
		
		// The three lists are parallel by answer index; answeredItems starts all false because the
		// review never records a choice.
		int answersNumber = QuestionsBank.QuestionsList.get(i).AnswerList.size();
		String[] answersTxt = new String[answersNumber];
		String[] answersPic = new String[answersNumber];
		ArrayList<Boolean> answersList = new ArrayList<Boolean>();
		ArrayList<Boolean> answeredItems = new ArrayList<Boolean>(); 

		for (int j = 0; j < answersNumber; j++)
		{
			answersTxt[j] = QuestionsBank.QuestionsList.get(i).AnswerList.get(j).txtAnswer;
			answersPic[j] = QuestionsBank.QuestionsList.get(i).AnswerList.get(j).picAnswer;
			answersList.add(QuestionsBank.QuestionsList.get(i).AnswerList.get(j).correct);
			answeredItems.add(false);
		}
        AnswerListAdapter adapter = new AnswerListAdapter( this, 
        		answersTxt, answersPic, answeredItems, 
        		true, showResult, answersList);
        mList.setAdapter(adapter);
		// Only the background changes and both buttons stay clickable, so NextQuestion and
		// PrevQuestion guard the bounds themselves.
		if (curQuestion >= ReviewTest.testQuestions.length - 1)
		{
			Next.setBackgroundResource(R.drawable.btn_blue_disable);
		}
		else
		{
			Next.setBackgroundResource(R.drawable.simple_button);
		}
		if (curQuestion <= 0)
		{
			Prev.setBackgroundResource(R.drawable.btn_blue_disable);
		}
		else
		{
			Prev.setBackgroundResource(R.drawable.simple_button);
		}			
	}
	
	protected void NextQuestion()
	{
		if (curQuestion < ReviewTest.testQuestions.length - 1)
		{
			// Each move redraws with results hidden; ShowAnswer reveals them again.
			curQuestion++;
			
			askQuestion(ReviewTest.testQuestions[curQuestion], false);
		}			
	}
	
	protected void PrevQuestion()
	{
		if (curQuestion > 0)
		{					
			curQuestion--;
			
			askQuestion(ReviewTest.testQuestions[curQuestion], false);
		}
	}
	
	/**
	 * Gives an answer row its plain background; position and NumberOfAnswers are not read, here or
	 * in selectAnswerItem.
	 */
	protected void deselectAnswerItem(View v, int position, int NumberOfAnswers)
	{
		v.setBackgroundResource(R.drawable.answer_background);
	}

	protected void selectAnswerItem(View v, int position, int NumberOfAnswers)
	{	
		v.setBackgroundResource(R.drawable.answer_background_answered);
	}
	
 	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		   
    	// Clears the test before the key goes on to the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{	    		
    		ReviewTest.clearTest();
    	}
    				    				    	
    	return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// While the loader is running nothing is done here, because its onPostExecute draws the
		// question. An empty bank starts the load; otherwise the current question is redrawn from
		// the static state.
		if(Loading.getStatus() != Status.RUNNING)
		{
			if (QuestionsBank.QuestionsList.size() == 0)
			{
				Loading.execute();
			}
			else
			{
				ResumeActivity();
			}
		}
	}
	
	//Reload data after resume.
	protected void ResumeActivity()
	{						
		headerText.setText(String.valueOf(curQuestion + 1) + "/" + String.valueOf(ReviewTest.testQuestions.length) + " - ");
		
		askQuestion(ReviewTest.testQuestions[curQuestion], false);				
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Skipped while loading, because curQuestion and testQuestions are then being read back
		// from these same keys on a background thread. Saving now could overwrite the stored
		// values before they are restored.
		if(Loading.getStatus() != Status.RUNNING)
		{
			Utils.setIntToPrefs(getApplicationContext(), "ReviewTestCurQuestion", curQuestion);
			Utils.setIntArrayToPrefs(getApplicationContext(), "ReviewTestQuestions", ReviewTest.testQuestions);
			Utils.setIntToPrefs(getApplicationContext(), "ReviewTestTopicId", ReviewTest.topicId);
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog;
    	
        switch(id) 
        {
        	case DIALOGE_LOADING: 
		    {
		    	// The loading dialog cannot be cancelled, so it stays up until onPostExecute
		    	// dismisses it; other ids fall back to the platform's handling.
		    	dialog = new ProgressDialog(this);
		        ((ProgressDialog)dialog).setMessage(getString(R.string.Loading));
		        dialog.setCancelable(false);
		        dialog.setOnKeyListener(new KeyListener());
		        
		        break;
		    }
		    default:
		    {
		    	dialog = super.onCreateDialog(id);
		       

		        break;
		    }
        }

        return dialog;
    }
	
	/**
	 * Builds a one-button dialog with the given text and keeps it in alert. The OK listener needs
	 * no code because pressing the button dismisses the dialog.
	 */
	protected void AlertDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() 
		{					
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				//Do nothing
			}
		});
		alert = builder.create();
		alert.show();	
	}
	
	public class LoadData extends AsyncTask<Void, Integer, Integer> 
	{
		/**
		 * Returns 1 on success, 0 when a topic yields no questions, or the parser's own code when
		 * the bank fails to parse. The bank is built only when empty: by parsing the plist and
		 * each topic when there is no QuestionsList file in internal storage, otherwise from
		 * preferences. Every path that reaches the end then reads the review-test state from
		 * preferences.
		 */
		protected Integer doInBackground(Void... voids) 
		{

			if (QuestionsBank.QuestionsList.size() == 0)
			{
				File dir = getFilesDir();
				File file = new File(dir, "QuestionsList");

				boolean exists = file.exists();
				if (!exists)
				{
					int result = Parser.ParseQuestionBank(getApplicationContext(), "question_bank.plist");
					if (result != 1)
					{
						return result;
					}

					Parser.topicNumber = Config.DEFAULT_NUMBER_OF_TESTS;

					QuestionsBank.QuestionsList.clear();
					QuestionsBank.NumberOfQuestions = new int[Parser.topicNumber];
					
					for(int i = 0; i < Parser.topicNumber; i++)
					{
						// Progress runs from 0 to 100 in even steps, e.g. 0, 25, 50, 75 and 100
						// for five topics; with one topic, 0/0 gives NaN, which the cast turns
						// into 0.
						publishProgress((int) (((float)i / (Parser.topicNumber - 1)) * 100));
						
						int questionsNumber = Parser.ParseTopic(getApplicationContext(), i);
						if (questionsNumber == 0)
						{
							return 0;
						}
						QuestionsBank.NumberOfQuestions[i] = questionsNumber;
					}
				}
				else
				{
					//Need to load data from preferences
					QuestionsBank.QuestionsList = QuestionsBank.getQuestions(getApplicationContext()); 
					//Restore number of questions in each Topic
					QuestionsBank.NumberOfQuestions = Utils.getIntArrayFromPrefs(getApplicationContext(), "NumberOfQuestions");
					//Restore topics
					Parser.topicNumber = Utils.getIntFromPrefs(getApplicationContext(), "topicNumber", 0);
					Parser.topicName = Utils.getStringArrayFromPrefs(getApplicationContext(), "topicName");
					Parser.pictureName = Utils.getStringArrayFromPrefs(getApplicationContext(), "pictureName");
				}
			}
			
			//Restore review test
			curQuestion = Utils.getIntFromPrefs(getApplicationContext(), "ReviewTestCurQuestion", 0);

			ReviewTest.testQuestions = Utils.getIntArrayFromPrefs(getApplicationContext(), "ReviewTestQuestions");
			ReviewTest.topicId = Utils.getIntFromPrefs(getApplicationContext(), "ReviewTestTopicId", ReviewTest.topicId);
			return 1;
		}
		
		@Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        // Posted rather than shown directly. The message is queued before the task's result,
	        // so it is handled first and dismissDialog in onPostExecute finds the dialog already
	        // shown.
	        dialogeHandler.sendEmptyMessage(DIALOGE_LOADING);
        }						
		
		@Override
		protected void onProgressUpdate(Integer... values) 
		{			 
			super.onProgressUpdate(values);
		}
		
	   @Override
	   protected void onPostExecute(Integer result) 
	   {
	       super.onPostExecute(result);
	       
	       ReviewTestActivity.this.dismissDialog(DIALOGE_LOADING);
	       
	       // Only 0 stops the app, after showing the parser's error; any other result goes on to
	       // draw the question.
	       switch(result)
	       {
	       		case 0:
	       		{
	       			Toast.makeText(getApplicationContext(), Parser.error, Toast.LENGTH_LONG).show();
	       			System.exit(0);
	       			
	       			return;
	       		}
	       }
	       	
	       	// Fills the shared metrics before ResumeActivity, since askQuestion reads xdpi from
	       	// them to size the picture.
	       	ReviewTestActivity.this.getWindowManager().getDefaultDisplay().getMetrics(
	       			Statistics.metrics);
	       	ResumeActivity();					
		} 
	}
	
	public void setTitleBar()
	{
		// Any orientation other than portrait runs fullscreen. display_mode is read once in
		// onCreate, so an activity recreated after rotation picks up the new mode.
		if (display_mode != Configuration.ORIENTATION_PORTRAIT)
		{		
			//Hide StatusBar
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		              WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
        super.onSaveInstanceState(savedInstanceState);
        // Save values here  
        if (alert != null && alert.isShowing())
        {
        	// The hint is stored as text, looked up for the current question at save time.
        	savedInstanceState.putBoolean("hintDialogeShow", true);
        	savedInstanceState.putString("hintText", QuestionsBank.QuestionsList.get(ReviewTest.testQuestions[curQuestion]).txtHint);
        	alert.cancel();	//Because need hide warning when orientation changes
        }
    }

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore values here 
    	boolean hintDialogeShow = savedInstanceState.getBoolean("hintDialogeShow");
    	// getBoolean yields false when the key is absent, so the hint reopens only after a save
    	// made while it was showing.
    	if (hintDialogeShow)
    	{
	    	//Restore dialog
			Message msg = new Message();
			msg.what = ALERT_DIALOGE;
			// The hint text is saved, because after a process restart the bank is still empty here.
			msg.obj = savedInstanceState.getString("hintText");
			dialogeHandler.sendMessage(msg); 
    	}	
    }
}
