/*
 * Runs a timed multiple-choice numerical reasoning test whose state lives in static fields shared
 * with other classes: the question bank, the chosen question order (testQuestions), the
 * per-question results and the current index. On resume, a background task either parses or
 * restores the bank, reloads the saved test progress from preferences and then calls
 * ResumeActivity, which shows the current question and starts the countdown. Answer taps toggle
 * selections in the result entry for the current question and grade it once the required number is
 * selected. On pause the remaining seconds, index, order and results are written back to
 * preferences so the test continues where it stopped. Finishing tallies the results, stores a
 * percentage in the statistics and opens the results page, while exiting clears the results and
 * question order.
 */
package com.midenia.numericalreasoning;

import static com.midenia.numericalreasoning.NumericalReasoningTest.QuestionResultList;
import static com.midenia.numericalreasoning.NumericalReasoningTest.correct;
import static com.midenia.numericalreasoning.NumericalReasoningTest.notAnswered;
import static com.midenia.numericalreasoning.NumericalReasoningTest.testQuestions;
import static com.midenia.numericalreasoning.NumericalReasoningTest.topicId;
import static com.midenia.numericalreasoning.NumericalReasoningTest.wrong;
import static com.midenia.numericalreasoning.QuestionsBank.NumberOfQuestions;
import static com.midenia.numericalreasoning.QuestionsBank.QuestionsList;
import static com.midenia.numericalreasoning.QuestionsBank.getQuestions;
import static com.midenia.numericalreasoning.Utils.getBooleanFromPrefs;
import static com.midenia.numericalreasoning.Utils.getIntArrayFromPrefs;
import static com.midenia.numericalreasoning.Utils.getIntFromPrefs;
import static com.midenia.numericalreasoning.Utils.getLongFromPrefs;
import static com.midenia.numericalreasoning.Utils.getQuestionResultList;
import static com.midenia.numericalreasoning.Utils.getStringArrayFromPrefs;
import static com.midenia.numericalreasoning.Utils.setBooleanToPrefs;
import static com.midenia.numericalreasoning.Utils.setIntArrayToPrefs;
import static com.midenia.numericalreasoning.Utils.setIntToPrefs;
import static com.midenia.numericalreasoning.Utils.setLongToPrefs;
import static com.midenia.numericalreasoning.Utils.setQuestionResultList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers itself as the list's item listener so that taps on answer rows arrive in onItemClick.
 */
public class NumericalReasoningTestActivity extends Activity implements OnItemClickListener 
{
	protected TextView questionText;
	protected ImageView questionPic;
	protected TextView headerText;
	protected TextView timerTxt;
	protected Button Next;
	protected Button Exit;
	protected ListView mList;
	/**
	 * Created only in ResumeActivity, so it stays null until loading completes; onPause checks for
	 * null, but the exit handlers call cancel on it directly.
	 */
	protected MyCount timer;

	/**
	 * Position within the test, used to index both testQuestions and QuestionResultList; the bank
	 * index of the shown question is testQuestions[curQuestion].
	 */
	public static int curQuestion;
	protected SharedPreferences prefs;
	/**
	 * Orientation is read once in onCreate; it selects how the picture is sized, the header text
	 * format and whether the window goes full screen.
	 */
	protected int display_mode;
	
	protected LinearLayout answerContainer;
	
	protected boolean testStoped = false;
	/**
	 * Seconds remaining on the countdown, taken from the timer in onPause and saved to
	 * preferences.
	 */
	protected long testTime;
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.test);

		headerText = (TextView) findViewById(R.id.header_text);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		mList = (ListView) findViewById(R.id.AnswerListView);

		
		// The question text and picture sit in a list header, so list position 0 is this header
		// and answer rows start at position 1, as onItemClick expects.
		View header = getLayoutInflater().inflate(R.layout.header_question, null);

		questionText = (TextView) header.findViewById(R.id.question_text);
		questionPic = (ImageView) header.findViewById(R.id.question_pic);
		timerTxt = (TextView) findViewById(R.id.timer_text);
		// The header is added here, before askQuestion sets any adapter on the list.
		mList.addHeaderView(header);
		Next = (Button) findViewById(R.id.next_button);
		Exit = (Button) findViewById(R.id.exit_button);
		
		Next.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				// Advances while a later question exists; on the last index the tap opens the
				// finish confirmation instead. With 10 questions, curQuestion 9 leads to
				// finishTestDialog.
				if(curQuestion < testQuestions.length - 1)
				{
		        	NextQuestion();
				}else
				{
					finishTestDialog();
				}
			}	
		});
        
        timerTxt.setVisibility(View.VISIBLE);
        
		Exit.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(NumericalReasoningTestActivity.this);
				                
				builder.setMessage(getString(R.string.ExitTestTxt))
			       .setCancelable(true)
			       .setTitle(getString(R.string.ExitTest))
			       .setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() 
			       {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			                // Confirmed exit stops the clock and empties the shared results and
			                // order; onPause, which runs as the activity finishes, then stores
			                // these emptied values.
			                timer.cancel();
			        	   
			        		QuestionResultList.clear();
			        		testQuestions = new int[0];
			        		
			           		finish();
			           }
			       })
			    .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() 
			       {
			          public void onClick(DialogInterface dialog, int id) 
			         	{
			          		
			          	}
			       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		display_mode = this.getResources().getConfiguration().orientation;
        setTitleBar();
    }
    /**
     * questionIndex is a bank index, while the hint flag and selections are read from
     * QuestionResultList at curQuestion, so callers must set curQuestion before calling.
     */
    protected void askQuestion(int questionIndex)
    {	
    	//Установка картинки к вопросу
    	String questionImage = QuestionsList.get(questionIndex).picQuestion.toLowerCase();
    	int resID = 0;
    	if(questionImage.length() > 0)
    	{
        	// Drops the last four characters (a file extension such as ".png") and looks up a
        	// drawable with the same base name plus "_2x".
        	questionImage = questionImage.substring(0, questionImage.length() - 4);
    		
        	resID = this.getResources().getIdentifier(questionImage + "_2x", "drawable", this.getPackageName());
    		
    		questionPic.setVisibility(View.VISIBLE);
    		
        	// In portrait the size is limited by width; otherwise, below, it is limited by height.
        	if(display_mode == Configuration.ORIENTATION_PORTRAIT) //Вертикальная ориентация
        	{       		
        		// The _2x bitmap supplies the pixel size and the aspect ratio. The target width is
        		// half the bitmap width taken as dp, converted with xdpi/160: a 600x400 bitmap at
        		// xdpi 320 gives a factor of 2, 300 dp and 600 px.
        		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
        		double heigth = bitmap.getHeight();
        		double width = bitmap.getWidth();
        		double ratio = heigth / width;
        		
        		double densityKoev = Statistics.metrics.xdpi / 160.0;
        		double needWidthInDp = width/2;
        		int needWidthInPx = (int)(needWidthInDp * densityKoev);
        		
        		Display display = getWindowManager().getDefaultDisplay();  
        		int widthDisplay = display.getWidth();
        		int heigthDisplay = display.getHeight();
        		// When the density factor is 1 or less, the pixel width does not exceed the dp
        		// width, so the plain drawable without "_2x" is shown. Its size is still computed
        		// from the _2x bitmap.
        		if(needWidthInPx <= needWidthInDp) //при низкой плотности берём обычное изображение
        			resID = this.getResources().getIdentifier(questionImage, "drawable", this.getPackageName());
        		
    			
            	// A picture wider than the display is clamped to the display width, and its height
            	// follows the ratio: a display width of 480 with ratio 400/600 gives 480x320.
            	if(needWidthInPx > widthDisplay) //Ширина изображения превышает ширину экрана
            	{
            		//Тогда высота будет равна 
            		int questionPicWidth = widthDisplay;
            		double questionPicHeight = questionPicWidth * ratio;
                	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(questionPicWidth, (int)questionPicHeight); 	 
            		questionPic.setLayoutParams(layoutParams);
            	}else
                {
            		int questionPicWidth = needWidthInPx;
            		double questionPicHeight = questionPicWidth * ratio;
                	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(questionPicWidth, (int)questionPicHeight); 	 
                	
            		questionPic.setLayoutParams(layoutParams);
              }
            }else //Горизонтальная ориентация
            {
            	// Landscape mirrors the portrait case using heights, and 50 dp is reserved for the
            	// buttons. Example: bitmap height 400 at factor 2 needs 400 px; a display height
            	// of 480 minus 100 leaves 380, so the picture becomes 380 high and 380/0.667 ≈ 570
            	// wide.
            	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
        		double heigth = bitmap.getHeight();
        		double width = bitmap.getWidth();
        		double ratio = heigth / width;
        		
        		double densityKoev = Statistics.metrics.xdpi / 160.0;
        		double needHeightInDp = heigth/2;
        		int needHeightInPx = (int)(needHeightInDp * densityKoev);
        		
        		Display display = getWindowManager().getDefaultDisplay();  
        		int widthDisplay = display.getWidth();
        		int heightDisplay = display.getHeight();
        		int height_without_buttons = (int)(50 * densityKoev);
        		int possibleHeight = heightDisplay - height_without_buttons;
        		
        		if(needHeightInPx <= needHeightInDp) //при низкой плотности берём обычное изображение
        			resID = this.getResources().getIdentifier(questionImage, "drawable", this.getPackageName());
        		
    			
            	if(needHeightInPx > possibleHeight) //Высота изображения превышает доступную высоту экрана
            	{
                	 
            		int questionPicHeight = possibleHeight;
            		double questionPicWidth = questionPicHeight / ratio;
            		
                	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)questionPicWidth, questionPicHeight); 	 
            		questionPic.setLayoutParams(layoutParams);
            	}else
                {
            		int questionPicHeight = needHeightInPx;
            		double questionPicWidth = questionPicHeight / ratio;           		
                	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)questionPicWidth, questionPicHeight); 	 
                	
            		questionPic.setLayoutParams(layoutParams);
                }               
         	}
        	// The resource ID is set after the layout params, so it may be either the _2x or the
        	// plain drawable chosen above.
        	questionPic.setImageResource(resID);
    	}else
    	{
    		// A question with an empty picture name hides the image view entirely.
    		questionPic.setVisibility(View.GONE);
    	}

		//Установка текста вопроса
		questionText.setText(QuestionsList.get(questionIndex).txtQuestion);
		
		if(display_mode == Configuration.ORIENTATION_PORTRAIT)
		{
			// Shows the 1-based position; question 3 of 10 reads "3 of 10 - ", and landscape
			// prefixes the localized word for question.
			headerText.setText(String.valueOf(curQuestion + 1) + " of " +  String.valueOf(testQuestions.length) + " - ");
		}else
		{
			headerText.setText(getString(R.string.Question)+ " " + String.valueOf(curQuestion + 1) + " of " +  String.valueOf(testQuestions.length) + " - ");
		}
		
		// Copies each answer's text, picture and correct flag into parallel arrays that the
		// adapter takes together.
		int answersNumber = QuestionsList.get(questionIndex).AnswerList.size();
		
		String[] answersTxt = new String[answersNumber];
		String[] answersPic = new String[answersNumber];
		
		ArrayList<Boolean> answersList = new ArrayList<Boolean>();
		
		for(int j = 0; j < answersNumber; j++)
		{
			answersTxt[j] = QuestionsList.get(questionIndex).AnswerList.get(j).txtAnswer;
			answersPic[j] = QuestionsList.get(questionIndex).AnswerList.get(j).picAnswer;
			
			answersList.add(QuestionsList.get(questionIndex).AnswerList.get(j).correct);
		}
		
		boolean hintUsed = QuestionResultList.get(curQuestion).hintUsed;
		
		// The adapter receives the stored selection list itself, so answers chosen earlier stay
		// highlighted when the user returns to this question.
		ArrayList<Boolean> answeredItems = QuestionResultList.get(curQuestion).answersList;
		AnswerListAdapter adapter = new AnswerListAdapter(this, answersTxt, answersPic, answeredItems, hintUsed, false, answersList);
		mList.setAdapter(adapter);
		
		mList.setOnItemClickListener(this);    
		
		// On the last question the Next button is relabelled Finish; otherwise only its background
		// is reset.
		if(curQuestion >= testQuestions.length - 1)
		{
    		Next.setText(R.string.Finish);
		}else
		{
    		Next.setBackgroundResource(R.drawable.simple_button);
		}
    }
	/**
	 * Position 0 is the question header and is ignored; answer rows map to answerIndex = position
	 * - 1.
	 */
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
	{
		if (position > 0) 
		{		
			LinearLayout answerItem = (LinearLayout) view.findViewById(R.id.answer);		
			
			int answerIndex = position - 1;
			
			int correctAnswers = QuestionsList.get(testQuestions[curQuestion]).correctAnswers;
			
			// Once a hint was used for this question, taps change nothing.
			if(!QuestionResultList.get(curQuestion).hintUsed)
			{
				// Tapping a selected answer deselects it and clears both answered and correct,
				// because the selection count has dropped below the requirement.
				if(QuestionResultList.get(curQuestion).answersList.get(answerIndex) == true)
				{
					QuestionResultList.get(curQuestion).answersList.set(answerIndex, false);
					QuestionResultList.get(curQuestion).answered = false;
					QuestionResultList.get(curQuestion).correct = false;
					
					deselectAnswerItem(answerItem, answerIndex, QuestionsList.get(testQuestions[curQuestion]).AnswerList.size());
					
				//Проверка на неправильный выбор
				}else
				{	
					// When answered is already set, the required number of answers is selected, so
					// another selection is refused with a dialog. With correctAnswers 2 and two
					// answers chosen, a third tap is rejected until one is deselected.
					if(QuestionResultList.get(curQuestion).answered)
					{
						String message = getString(R.string.Select) + " " + String.valueOf(correctAnswers) + " ";
						if(correctAnswers == 1)
							message += getString(R.string.answer);
						else
							message += getString(R.string.answers);
							
						AlertDialog(message, getString(R.string.YouNeedToDeselect));
						return;
					}
					QuestionResultList.get(curQuestion).answersList.set(answerIndex, true);
					selectAnswerItem(answerItem, answerIndex, QuestionsList.get(testQuestions[curQuestion]).AnswerList.size());
				}
				
				// The question is graded only when exactly correctAnswers items are selected.
				// Deselecting clears both answered and correct.
				if(QuestionResultList.get(curQuestion).getNumberOfAnswers() == correctAnswers)
				{
					QuestionResultList.get(curQuestion).answered = true;
					// Grading compares the stored selections with the bank entry for this
					// question, and the result is written to the correct flag.
					boolean result = QuestionResultList.get(curQuestion).isCorrectAnswers(QuestionsList.get(testQuestions[curQuestion]));
					if(result)
					{
						QuestionResultList.get(curQuestion).correct = true;
					}else
					{
						QuestionResultList.get(curQuestion).correct = false;
					}
				}	
			}
		}
	}
	/**
	 * An empty title means no title is set.
	 */
	protected void AlertDialog(String message, String title)
	{
		// Cancelable dialog with a single OK button that only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		                
		builder.setMessage(message)
	       .setCancelable(true)
	       .setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() 
	       {
	           public void onClick(DialogInterface dialog, int id) 
	           {
	           		
	           }
	       });
	    if(title.length() != 0)
		{
			builder.setTitle(title);
		}
	    
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Guarded so that a call on the last question leaves curQuestion unchanged.
	 */
	protected void NextQuestion()
	{
		if(curQuestion < testQuestions.length - 1)
        {
        	curQuestion++;
      		askQuestion(testQuestions[curQuestion]);       
        }
	}
	/**
	 * Only the row background changes, to the unselected drawable; the selection state is kept in
	 * QuestionResultList by the caller.
	 */
	protected void deselectAnswerItem(View view, int position, int NumberOfAnswers)
	{
		view.setBackgroundResource(R.drawable.answer_background);
	}
	protected void selectAnswerItem(View view, int position, int NumberOfAnswers)
	{
		view.setBackgroundResource(R.drawable.answer_background_answered);
	}
	/**
	 * Each question counts toward exactly one counter: correct, otherwise not answered, otherwise
	 * wrong. The counters are incremented from whatever values they currently hold.
	 */
	protected void finishTest() 
	{
		for(int i = 0; i < testQuestions.length; i++)
		{
			if(QuestionResultList.get(i).correct)
			{
				correct++;
			}else
			{
				if(!QuestionResultList.get(i).answered)
				{
	        		notAnswered++;
	        	}else
	        	{
	        		wrong++;
	        	}				
			}
		}
		
		// Rounded percentage of correct answers: 7 of 10 gives round(70.0) = 70.
		int correctPercents = Math.round((float)100 * NumericalReasoningTest.correct / (float)NumericalReasoningTest.testQuestions.length);
		// Statistics are reloaded from preferences, the percentage is appended under the name of
		// the current topic, then they are saved and read back.
		Statistics.NumericalReasoningStat = Statistics.getStatisticsFromPref(this);
		
		Statistics.NumericalReasoningStat.get(Parser.topicName[NumericalReasoningTest.topicId]).add(correctPercents);
		
		Statistics.setStatisticsToPref(this, Statistics.NumericalReasoningStat);
		
		Statistics.NumericalReasoningStat = Statistics.getStatisticsFromPref(this);
		
		Statistics.NumericalReasoningFirstResult = Statistics.getFirstResultFromPref(this);
		// A first result is recorded only while the topic's first-result list is still empty, so
		// later tests never replace it.
		if(Statistics.NumericalReasoningFirstResult.get(Parser.topicName[NumericalReasoningTest.topicId]).size() == 0)
		{
			Statistics.NumericalReasoningFirstResult.get(Parser.topicName[NumericalReasoningTest.topicId]).add(correctPercents);
		}
		Statistics.setFirstResultToPref(this, Statistics.NumericalReasoningFirstResult);

        // Cancelling here keeps the timer's onFinish from opening its dialog after the results
        // page has started.
        timer.cancel();
		
		Intent intent = new Intent(this, ResultsPage.class);
		intent.putExtra(ResultsPage.TEST_TYPE, "Test");
		startActivity(intent);
		this.finish();
	}

	/**
	 * Counts the questions whose answered flag is false, which includes questions with fewer
	 * selections than required.
	 */
	protected int getNumberOfUnansweredQuestions()
	{
		int number = 0;
		for(int i = 0; i < testQuestions.length; i++)
		{
			if(!QuestionResultList.get(i).answered)
			{
				number++;
			}		
		}
		
		return number;
	}
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean result;
    	// Back shows the same exit confirmation as the Exit button and reports the key as
    	// unhandled. All other keys go to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	         AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            
	         builder.setMessage(getString(R.string.ExitTestTxt))
			       .setCancelable(true)
			       .setTitle(getString(R.string.ExitTest))
			       .setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() 
			       {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			        	   timer.cancel();
			        		QuestionResultList.clear();
			        		testQuestions = new int[0];
			        		
			           		finish();
			           }
			       })
			    .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() 
			       {
			          public void onClick(DialogInterface dialog, int id) 
			         	{
			          		
			          	}
			       });
	         AlertDialog alert = builder.create();
	         alert.show();	    	
	         result = false;
	     }
	     else
	     {
	        result = super.onKeyDown(keyCode, event);
	     }
	     return result;
    }
    
	@Override
	public void onResume()
	{
        super.onResume();
    	// Nothing happens while the loader is still running, because it calls ResumeActivity
    	// itself when it finishes. An empty bank starts the loader; otherwise the test resumes at
    	// once.
    	if(Loading.getStatus() != Status.RUNNING)
		{
	    	if(QuestionsList.size() == 0)
			{
		   		Loading.execute();
			}else 
			{	
    			ResumeActivity();
			}
		}
	}
    /**
     * Requires testQuestions, QuestionResultList and curQuestion to be loaded. The "3/10 - "
     * header set first is replaced by askQuestion's own format.
     */
    protected void ResumeActivity()
    {  
		headerText.setText(String.valueOf(curQuestion + 1) + "/" +  String.valueOf(testQuestions.length) + " - ");
		askQuestion(testQuestions[curQuestion]);
        testStoped = getBooleanFromPrefs(getApplicationContext(), "NumericalReasoningTestStoped", false);		
        //Время теста в секундах
        long time = Config.NUMERICAL_REASONING_TEST_STARTING_TIME;
		// The saved remaining time is used only when the stopped flag was stored; its default is
		// the configured starting time.
		if(testStoped)
		{
			testTime = Config.NUMERICAL_REASONING_TEST_STARTING_TIME;
			time = getLongFromPrefs(getApplicationContext(), "NumericalReasoningTestTime", testTime);
		}

        // MyCount takes seconds, so the clock runs time + 1 seconds and ticks once per second.
        timer = new MyCount(time + 1, 1);
        timer.start();
    }
    @Override
    public void onPause()
    {
    	super.onPause();  	
    	// The current time and position are stored only if loading has finished. While the loader
    	// runs, the shared lists may not yet hold this test.
    	testStoped = true;
    	if(timer != null)
    	{
    		testTime = timer.getTime();
    		timer.cancel();
    	}
    	if(Loading.getStatus() != Status.RUNNING)
		{
	    	setQuestionResultList(getApplicationContext(), "NumericalReasoningResultList", QuestionResultList);
		   	setIntToPrefs(getApplicationContext(), "NumericalReasoningCurQuestion", curQuestion);
		   	setIntArrayToPrefs(getApplicationContext(), "NumericalReasoningTestQuestions", testQuestions);
	    	setBooleanToPrefs(getApplicationContext(), "NumericalReasoningTestStoped", testStoped);
	    	setLongToPrefs(getApplicationContext(), "NumericalReasoningTestTime", testTime);
		}
    }
    
	//Создание диалога
	protected final int DIALOGE_LOADING = 1;
	
	/**
	 * Builds the loading dialog for DIALOGE_LOADING. It cannot be cancelled and has the
	 * KeyListener attached; other IDs go to the default.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
		case DIALOGE_LOADING:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.Loading));
			pd.setCancelable(false);
			pd.setOnKeyListener(new KeyListener());
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * One task instance per activity object, checked by status in onResume and onPause.
	 */
	protected LoadData Loading = new LoadData();
	/**
	 * Shows the loading dialog by posting a message to the main thread's queue rather than calling
	 * showDialog directly.
	 */
	private Handler dialogeHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case DIALOGE_LOADING:
				showDialog(DIALOGE_LOADING);
				break;
			}
		}
	};
	/**
	 * Returns 1 on success, 0 when a topic yields no questions, or the bank parser's own result
	 * when that is not 1.
	 */
	public class LoadData extends AsyncTask<Void, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Void... values)
		{
			// With an empty bank, a missing "QuestionsList" file in the app's files directory
			// means a fresh parse of the bundled plist; otherwise the bank and topic data are
			// restored from that storage and from preferences.
			if(QuestionsList.size() == 0)
			{
				File dir = getFilesDir();
				File file = new File(dir, "QuestionsList");
				
				if(!file.exists())
				{
					int result;
					result = Parser.ParseQuestionBank(getApplicationContext(), "question_bank.plist");
					if(result != 1)
					{
						return result;
					}
					Parser.topicNumber = Config.DEFAULT_NUMBER_OF_TESTS;

					QuestionsList.clear();
					
					NumberOfQuestions = new int[Parser.topicNumber];
					for(int i = 0; i < Parser.topicNumber; i++)
					{
						// Progress runs i/(topicNumber - 1) as a percentage: with 5 topics it
						// reports 0, 25, 50, 75 and 100. With a single topic, 0/0f is NaN, which
						// casts to 0.
						publishProgress((int)((i / (float)(Parser.topicNumber - 1)) * 100));
						
						int questionsNumber = Parser.ParseTopic(getApplicationContext(), i);
						if(questionsNumber == 0)
						{	
							return 0;
						}
						// Question counts are kept per topic index; parsing stops at the first
						// topic that yields none.
						NumberOfQuestions[i] = questionsNumber;
					}				
				}else
				{
					QuestionsList = getQuestions(getApplicationContext());
					NumberOfQuestions = getIntArrayFromPrefs(getApplicationContext(), "NumberOfQuestions");

					Parser.topicNumber = getIntFromPrefs(getApplicationContext(), "topicNumber", 0);
					Parser.topicName = getStringArrayFromPrefs(getApplicationContext(), "topicName");
					Parser.pictureName = getStringArrayFromPrefs(getApplicationContext(), "pictureName");
				}
			}
			
			// Test progress is restored from preferences on every path, and the selected topic
			// falls back to the current topicId.
			QuestionResultList = getQuestionResultList(getApplicationContext(), "NumericalReasoningResultList");
			curQuestion = getIntFromPrefs(getApplicationContext(), "NumericalReasoningCurQuestion", 0);
			testQuestions = getIntArrayFromPrefs(getApplicationContext(), "NumericalReasoningTestQuestions");
			
			topicId = getIntFromPrefs(getApplicationContext(), "selectedTest", topicId);
			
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
			dismissDialog(DIALOGE_LOADING);
			
			// Only 0 ends the app with the parser's error toast. Any other value, including a
			// failed parse code, fills the display metrics askQuestion needs and resumes the test.
			switch(result)
			{
			case 0:
				Toast.makeText(getApplicationContext(), Parser.error, Toast.LENGTH_LONG).show();
				System.exit(0);
				break;
			default:
			{
				getWindowManager().getDefaultDisplay().getMetrics(Statistics.metrics);
				ResumeActivity();
				break;
			}			
			}
		}		
	}
	    
    /**
     * Converts its second-based arguments to milliseconds for the platform timer.
     */
    public class MyCount extends CountDownTimer 
	{
    	/**
    	 * Updated on each tick, so getTime returns the seconds shown at the last tick, or 0 before
    	 * the first tick.
    	 */
    	long secondsUntilFinished;
		public MyCount(long millisInFuture, long countDownInterval) 
		{
		    super(millisInFuture * 1000, countDownInterval * 1000);
		}
		
		@Override
		public void onFinish() 
		{
			// The dialog cannot be cancelled, so the only way on is OK, which finishes the test.
			timerTxt.setText("0:00");		
			AlertDialog.Builder builder = new AlertDialog.Builder(NumericalReasoningTestActivity.this);
			                
			builder.setMessage(getString(R.string.TimeIsFinished))
		       .setCancelable(false)
		       .setTitle(getString(R.string.TimeElapsed))
		       .setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		           		finishTest();
		           }
		       });
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		@Override
		public void onTick(long millisUntilFinished) 
		{
			secondsUntilFinished = millisUntilFinished / 1000;
		    // Formats as minutes and zero-padded seconds: 125000 ms becomes 125 s, shown as
		    // "2:05".
		    int seconds = (int) (millisUntilFinished / 1000);
		    int minutes = seconds / 60;
		    seconds     = seconds % 60;
		    timerTxt.setText(String.format("%d:%02d", minutes, seconds));
		}
		public long getTime()
		{
			return secondsUntilFinished;
		}
	}  
	
	/**
	 * Confirms before finishing; choosing to continue only closes the dialog.
	 */
	private void finishTestDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(R.string.FinishNumericalTxt)
	       .setTitle(getString(R.string.FinishTest))
	       .setCancelable(true)
	       .setPositiveButton(getString(R.string.FinishTest), new DialogInterface.OnClickListener() 
	       {
	           public void onClick(DialogInterface dialog, int id) 
	           {
	           		finishTest();
	           }
	       })
	    .setNegativeButton(getString(R.string.ContinueTest), new DialogInterface.OnClickListener() 
	       {
	          public void onClick(DialogInterface dialog, int id) 
	         	{
	          		
	          	}
	       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * In any orientation other than portrait the window is switched to full screen.
	 */
	@SuppressWarnings("deprecation")
	public void setTitleBar()
	{
		if (display_mode != Configuration.ORIENTATION_PORTRAIT) 
		{
			// Make application full screen
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
