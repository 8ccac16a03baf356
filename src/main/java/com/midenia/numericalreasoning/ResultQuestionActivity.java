/*
 * Shows one already graded question of the numerical reasoning test, or one search hit, in review
 * form. The question text and optional picture sit in a list header, and AnswerResultListAdapter
 * renders the answers with their correct flags and the stored selections. onCreate reads the test
 * position and test type from the intent extras. If the shared QuestionsBank is empty, LoadData
 * loads it in the background and calls CreateActivity when it finishes; otherwise CreateActivity
 * runs at once. CreateActivity copies the static results of NumericalReasoningTest into fields
 * before askQuestion reads them. Loading and hint dialogs are requested through dialogeHandler
 * messages, and onPause writes the results back to preferences in "Test" mode.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResultQuestionActivity extends Activity {
	public int correct;
	public int wrong;
	/**
	 * Per-position result records, indexed by curQuestion; CreateActivity replaces this empty list
	 * with the static NumericalReasoningTest list.
	 */
	public List<QuestionResult> QuestionResultList = new ArrayList<QuestionResult>();
	public int notAnswered;
	/**
	 * Maps a test position to an index in QuestionsBank.QuestionsList.
	 */
	public int[] testQuestions;
	protected int display_mode;
	/**
	 * Starts as the intent extra, but LoadData overwrites it with the "ResultTestCurQuestion"
	 * preference written by onPause.
	 */
	protected int curQuestion;
	public static final String CURRENT_QUESTION = "question";
	public static final String TEST_TYPE = "test_type";
	protected String testType;
	/**
	 * Used both as dialogeHandler message codes and, for loading, as the showDialog id.
	 */
	protected final int DIALOGE_LOADING = 1;
	protected final int ALERT_DIALOGE = 2;
	private Handler dialogeHandler;
	/**
	 * One task per activity instance; an AsyncTask can be executed only once.
	 */
	protected LoadData Loading = new LoadData();
	/**
	 * Hide reuses next_button and closes the screen; Hint reuses exit_button and posts the hint
	 * alert.
	 */
	protected Button Hide;
	protected Button Hint;
	protected TextView questionText;
	protected ImageView questionPic;
	protected ListView mList;
	protected LinearLayout answerContainer;
	protected AlertDialog alert;
	protected TextView headerText;
	protected SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		Bundle extras = getIntent().getExtras();
		curQuestion = extras.getInt(CURRENT_QUESTION);
		testType = extras.getString(TEST_TYPE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		headerText = (TextView) findViewById(R.id.header_text);
		mList = (ListView) findViewById(R.id.AnswerListView);
		LayoutInflater li = getLayoutInflater();
		View headerLayout = li.inflate(
				R.layout.header_question, null);
		questionText = (TextView) headerLayout
				.findViewById(R.id.question_text);
		questionPic = (ImageView) headerLayout.findViewById(R.id.question_pic);
		// The header goes in before askQuestion sets the adapter, which older Android versions
		// require for ListView headers.
		mList.addHeaderView(headerLayout);
		Hide = (Button) findViewById(R.id.next_button);
		Hint = (Button) findViewById(R.id.exit_button);
		Hint.setText(R.string.Hint);
		Hide.setText(R.string.Hide);
		Hint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				Message msg = new Message();
				msg.what = ALERT_DIALOGE;
				msg.obj = QuestionsBank.QuestionsList
						.get(testQuestions[curQuestion]).txtHint;
				dialogeHandler.sendMessage(msg);

			}
		});
		Hide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				finish();

			}
		});
		display_mode = getResources().getConfiguration().orientation;
		setTitleBar();

		// With an empty bank, CreateActivity runs from LoadData.onPostExecute instead of here,
		// once the data exists.
		if (Loading.getStatus() != AsyncTask.Status.RUNNING) {
			if (QuestionsBank.QuestionsList.size() == 0) {
				Loading.execute();
			} else {
				CreateActivity();

			}
		}
	}

	protected void askQuestion(int questionIndex) {
		String questionImage;

		// The drawable name is the picture file name lowercased with its last four characters cut,
		// so "Chart1.PNG" becomes "chart1".
		questionImage = QuestionsBank.QuestionsList.get(questionIndex).picQuestion
				.toLowerCase();
		if (questionImage.length() > 0) {

			questionImage = questionImage.substring(0,
					questionImage.length() - 4);
			int resID = getResources().getIdentifier(questionImage, "drawable",
					getPackageName());
			questionPic.setVisibility(View.VISIBLE);
			questionPic.setImageResource(resID);

			// getting image dimension
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);

			// Only images wider than the screen are resized, keeping their aspect ratio: an
			// 800x400 bitmap on a 480 px wide display gives ratio 0.5, h = 240 and a 480x240 view.
			double heigth = bitmap.getHeight();
			double width = bitmap.getWidth();
			double ratio = heigth / width;
			Display display = getWindowManager().getDefaultDisplay();
			int widthDisplay = display.getWidth();
			int h = display.getHeight();
			if (width > widthDisplay) {
				h = (int) (ratio * widthDisplay);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthDisplay, h);
				questionPic.setLayoutParams(layoutParams);
			}
		} else {
			questionPic.setVisibility(View.GONE);
		}

		questionText
				.setText(QuestionsBank.QuestionsList.get(questionIndex).txtQuestion);

		// Search hits have no result record, so no Correct/Wrong header is set.
		if (!testType.equalsIgnoreCase("Search")){
			setHeaderText();
		}
		int answersNumber = QuestionsBank.QuestionsList.get(questionIndex).AnswerList
				.size();
		String[] answersTxt = new String[answersNumber];
		String[] answersPic = new String[answersNumber];
		// Holds the correct flag of each answer, in the same order as answersTxt and answersPic.
		ArrayList<Boolean> answersList = new ArrayList<Boolean>();

		for (int i = 0; i < answersNumber; i++) {
			answersTxt[i] = QuestionsBank.QuestionsList.get(questionIndex).AnswerList
					.get(i).txtAnswer;
			answersPic[i] = QuestionsBank.QuestionsList.get(questionIndex).AnswerList
					.get(i).picAnswer;
			answersList.add(QuestionsBank.QuestionsList.get(questionIndex).AnswerList
					.get(i).correct);
		}
		ArrayList<Boolean> answeredItems = new ArrayList<Boolean>();
		boolean hintUsed = false;
		// Search hits have no stored selections, so every answer is passed as unselected and
		// hintUsed is passed as true.
		if (testType.equalsIgnoreCase("Search")) {
			for (int i = 0; i < QuestionsBank.QuestionsList.get(questionIndex).AnswerList
					.size(); i++) {
				answeredItems.add(false);
			}
			hintUsed = true;
		} else {
			// The record is read by test position, while questionIndex is the bank index; both
			// refer to the same question because CreateActivity passes testQuestions[curQuestion].
			answeredItems = QuestionResultList.get(curQuestion).answersList;
			hintUsed = QuestionResultList.get(curQuestion).hintUsed;
		}
		AnswerResultListAdapter adapter = new AnswerResultListAdapter(this,
				answersTxt, answersPic, answeredItems, hintUsed, answersList);
		mList.setAdapter(adapter);
	}

	/**
	 * The OK button only closes the alert; the alert is kept in a field so onSaveInstanceState can
	 * tell whether it is showing.
	 */
	protected void AlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(true)
				.setPositiveButton(getString(R.string.Ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		alert = builder.create();
		alert.show();
	}

	protected void setHeaderText() {

		String headerTxt = "";
		if (QuestionResultList.get(curQuestion).correct) {
			headerTxt = getString(R.string.Correct);
		} else {
			headerTxt = getString(R.string.Wrong);
		}

		headerText.setText(headerTxt);
	}

	protected void CreateActivity() {

		// These must be set before askQuestion, which reads testQuestions and QuestionResultList;
		// the fields refer to the same array and list objects as the statics.
		testQuestions = NumericalReasoningTest.testQuestions;
		QuestionResultList = NumericalReasoningTest.QuestionResultList;
		wrong = NumericalReasoningTest.wrong;
		notAnswered = NumericalReasoningTest.notAnswered;
		correct = NumericalReasoningTest.correct;

		// askQuestion sets the plain Correct/Wrong header, which the fuller one below replaces.
		askQuestion(testQuestions[curQuestion]);

		if (!testType.equalsIgnoreCase("Search")){
			String headerTxt = "";
			// Precedence: unanswered first, then any hint use, which is reported as Wrong whatever
			// the correct flag says, then correct or wrong. The third of ten questions ends with "
			// 3/10".
			if (!QuestionResultList.get(curQuestion).answered) {
				headerTxt = getString(R.string.NotAnswered);
			}else if (QuestionResultList.get(curQuestion).hintUsed) {
				headerTxt = getString(R.string.Wrong) + " ("
						+ getString(R.string.HintUsed) + ")";
			} else {
				if (QuestionResultList.get(curQuestion).correct) {
					headerTxt = getString(R.string.AnsweredCorrect);
				} else {
					headerTxt = getString(R.string.AnsweredWrong);
				}
			}
			headerText.setText(headerTxt
					+ " " + String.valueOf(curQuestion + 1) + "/"
					+ String.valueOf(testQuestions.length));
		}
	}

	public void onPause() {
		super.onPause();
		// Skipped while loading so partly restored statics are not saved. The keys must stay
		// identical to those LoadData reads back.
		if ((Loading.getStatus() != AsyncTask.Status.RUNNING)
				&& (testType.equalsIgnoreCase("Test"))) {
			Utils.setQuestionResultList(getApplicationContext(),
					"NumericalReasoningResultList",
					NumericalReasoningTest.QuestionResultList);
			Utils.setIntArrayToPrefs(getApplicationContext(),
					"NumericalReasoningTestQuestions",
					NumericalReasoningTest.testQuestions);
			Utils.setIntToPrefs(getApplicationContext(),
					"NumericalReasoningTestWrong", NumericalReasoningTest.wrong);
			Utils.setIntToPrefs(getApplicationContext(),
					"NumericalReasoningTestCorrect",
					NumericalReasoningTest.correct);
			Utils.setIntToPrefs(getApplicationContext(),
					"NumericalReasoningestNotAnswered",
					NumericalReasoningTest.notAnswered);
			Utils.setIntToPrefs(getApplicationContext(), "ResultTestCurQuestion",
					curQuestion);
		}
	}

	/**
	 * Only the loading dialog is built here; showDialog caches it, and onPostExecute dismisses it
	 * by the same id. It cannot be cancelled, and KeyListener receives its key events.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOGE_LOADING:
				ProgressDialog progress_dialog = new ProgressDialog(this);
				dialog = progress_dialog;
				progress_dialog.setMessage(getString(R.string.Loading));
				progress_dialog.setCancelable(false);
				progress_dialog.setOnKeyListener(new KeyListener());

				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * doInBackground returns 1 on success, the ParseQuestionBank result when that is not 1, or 0
	 * when a topic has no questions.
	 */
	public class LoadData extends AsyncTask<Void, Integer, Integer> {
		protected Integer doInBackground(Void... arg0) {
			{
				// A "QuestionsList" file in the app files directory selects deserializing the
				// cached bank; without it the bank is parsed from the plist.
				if (QuestionsBank.QuestionsList.size() == 0) {
					File rootFile = getFilesDir();
					File file = new File(rootFile, "QuestionsList");

					if (!file.exists()) {
						int result = Parser.ParseQuestionBank(
								getApplicationContext(), "question_bank.plist");
						if (result != 1) {
							return result;
						}
						// After parsing, the topic count comes from Config.DEFAULT_NUMBER_OF_TESTS
						// and sizes NumberOfQuestions.
						Parser.topicNumber = Config.DEFAULT_NUMBER_OF_TESTS;
						QuestionsBank.QuestionsList.clear();
						QuestionsBank.NumberOfQuestions = new int[Parser.topicNumber];
						for (int i = 0; i < Parser.topicNumber; i++) {
							// Spreads progress from 0 to 100 over the topics: with 5 topics, i =
							// 0, 2 and 4 give 0, 50 and 100.
							int progress = (int) (((float) i / (Parser.topicNumber - 1)) * 100);

							publishProgress(progress);
							int questionsNumber = Parser.ParseTopic(
									getApplicationContext(), i);

							// A topic with no questions aborts the load, and onPostExecute handles
							// 0 by exiting the process.
							if (questionsNumber == 0) {
								return 0;
							} else {
								QuestionsBank.NumberOfQuestions[i] = questionsNumber;
							}
						}
					} else {
						QuestionsBank.QuestionsList = QuestionsBank
								.getQuestions(getApplicationContext()); // deserialize
						QuestionsBank.NumberOfQuestions = Utils
								.getIntArrayFromPrefs(getApplicationContext(),
										"NumberOfQuestions");
						Parser.topicNumber = Utils.getIntFromPrefs(
								getApplicationContext(), "topicNumber", 0);
						Parser.topicName = Utils.getStringArrayFromPrefs(
								getApplicationContext(), "topicName");
						Parser.pictureName = Utils.getStringArrayFromPrefs(
								getApplicationContext(), "pictureName");
					}
				}
				// Runs even when the bank was already loaded, restoring the results that onPause
				// saved.
				if (testType.equalsIgnoreCase("Test")) {
					NumericalReasoningTest.QuestionResultList = Utils
							.getQuestionResultList(getApplicationContext(),
									"NumericalReasoningResultList");
					NumericalReasoningTest.testQuestions = Utils
							.getIntArrayFromPrefs(getApplicationContext(),
									"NumericalReasoningTestQuestions");
					NumericalReasoningTest.wrong = Utils.getIntFromPrefs(
							getApplicationContext(),
							"NumericalReasoningTestWrong", 0);
					NumericalReasoningTest.correct = Utils.getIntFromPrefs(
							getApplicationContext(),
							"NumericalReasoningTestCorrect", 0);
					NumericalReasoningTest.notAnswered = Utils.getIntFromPrefs(
							getApplicationContext(),
							"NumericalReasoningestNotAnswered", 0);
				}
				// Set on the background thread; the UI thread reads it only after onPostExecute
				// calls CreateActivity.
				curQuestion = Utils.getIntFromPrefs(getApplicationContext(),
						"ResultTestCurQuestion", 0);
			}

			return 1;
		}

		protected void onPreExecute() {

			super.onPreExecute();
			// The dialog is shown by dialogeHandler on the main thread's message queue instead of
			// directly.
			dialogeHandler.sendEmptyMessage(DIALOGE_LOADING);
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissDialog(DIALOGE_LOADING);
			// Only 0 is fatal; every other value goes to the default branch and builds the screen.
			switch (result) {
				case 0:
					Toast.makeText(getApplicationContext(),
							Parser.error, Toast.LENGTH_LONG).show();
					System.exit(0);
					break;
				default:
					// Fills the shared Statistics.metrics with the display metrics before the
					// screen is built.
					getWindowManager().getDefaultDisplay().getMetrics(
							Statistics.metrics);
					CreateActivity();
					break;
			}
		}
	}

	public void setTitleBar() {
		// Goes full screen in any orientation other than portrait.
		if (display_mode != Configuration.ORIENTATION_PORTRAIT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The hint text is stored with the flag, and the alert is cancelled so it is not left
		// attached to the activity being destroyed; onRestoreInstanceState reopens it.
		if (alert != null) {
			if (alert.isShowing()) {
				savedInstanceState.putBoolean("hintDialogeShow", true);
				savedInstanceState.putString("hintText", QuestionsBank.QuestionsList
						.get(testQuestions[curQuestion]).txtHint);
				alert.cancel();
			}
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getBoolean returns false when the key is absent, so no alert is posted then.
		boolean hintDialogeShow = savedInstanceState
				.getBoolean("hintDialogeShow");

		// The hint text is saved with the flag, because after a process restart the bank is
		// still empty here.
		if (hintDialogeShow == true) {
			Message msg = new Message();
			msg.what = ALERT_DIALOGE;
			msg.obj = savedInstanceState.getString("hintText");
			dialogeHandler.sendMessage(msg);
		}

	}

	{
		// Created in an instance initializer, so it exists before onCreate and is bound to the
		// main thread's Looper, which lets the click listeners and LoadData callbacks post to it.
		dialogeHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case DIALOGE_LOADING:
						showDialog(DIALOGE_LOADING);
						break;
					case ALERT_DIALOGE:
						// msg.obj is expected to hold the hint text.
						AlertDialog(msg.obj.toString());
						break;
				}
			}
		};
	}
}
