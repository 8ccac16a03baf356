/*
 * Lists the tests the user has both unlocked and finished at least once, and opens either a review
 * of a chosen test or a plot of its stored results. On resume, if the shared question bank is
 * empty, a LoadData task fills it in the background behind a progress dialog the user cannot
 * cancel. Once the bank is loaded, both paths lead to initializeOwnedItems. That method reads the
 * purchase flag, queries purchased items on a worker thread, and posts back to the UI thread to
 * rebuild availableTests and the list. The screen depends on static state in QuestionsBank,
 * Parser, Statistics and ReviewTest.
 */
package com.midenia.numericalreasoning;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StatisticsPage extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	protected ListView mList;
	protected Button startButton;
	protected TextView headerText, nothingFoundTxt;

	protected SharedPreferences prefs;
	/**
	 * Its status is checked in onCreate and onResume so that a second load does not start while
	 * one is still RUNNING.
	 */
	protected LoadData Loading = new LoadData();
	protected final int DIALOGE_LOADING = 1;
	private PurchaseDatabase mPurchaseDatabase;
	/**
	 * Topic indices the user has unlocked; rebuilt on the UI thread after the purchase query and
	 * saved to preferences under "availableTests".
	 */
	private ArrayList<Integer> availableTests = new ArrayList<Integer>();

	/**
	 * Subset of availableTests with at least one stored result, kept in the same order; list
	 * positions index into it, so it must match the adapter's rows.
	 */
	private ArrayList<Integer> completedTests = new ArrayList<Integer>();
	/**
	 * Copied from the "test_pack_b" preference by loadData before each purchase query.
	 */
	private boolean skuTestPackBIsBuy = false;
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it from the worker thread run
	 * on the UI thread.
	 */
	private Handler mHandler;

	private Handler dialogeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOGE_LOADING:
				showDialog(DIALOGE_LOADING);
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_selection_page);

		// get prefs
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// set View
		mList = (ListView) findViewById(R.id.TestSelectionListView);
		startButton = (Button) findViewById(R.id.start_button);
		startButton.setVisibility(View.GONE);
		headerText = (TextView) findViewById(R.id.header_text);
		headerText.setText(R.string.Review);
		nothingFoundTxt = (TextView) findViewById(R.id.nothing_found_text);

		mPurchaseDatabase = new PurchaseDatabase(this);
		mHandler = new Handler();

		if ((QuestionsBank.QuestionsList.size() != 0)
				&& (Loading.getStatus() != AsyncTask.Status.RUNNING)) {
			CreateActivity();
		}
	}

	public void onResume() {
		super.onResume();
		if (Loading.getStatus() != AsyncTask.Status.RUNNING) {
			if (QuestionsBank.QuestionsList.size() == 0) {
				// An AsyncTask can run only once, so each load gets a new LoadData.
				Loading = new LoadData();
				Loading.execute();
			} else {
				// The bank is already in memory, so loading is skipped and purchases and the list
				// are refreshed directly.
				initializeOwnedItems();
			}
		}
	}

	/**
	 * Collects indices into QuestionsList of the questions whose topicId equals
	 * ReviewTest.topicId, in bank order; e.g. topics [0,1,1,0] with topicId 1 give [1,2].
	 */
	protected ArrayList<Integer> availableQuestionsList() {
		ArrayList<Integer> Questions = new ArrayList<Integer>();
		for (int i = 0; i < QuestionsBank.QuestionsList.size(); i++) {
			if (ReviewTest.topicId == QuestionsBank.QuestionsList.get(i).topicId) {
				Questions.add(i);
			}
		}
		return Questions;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position maps through completedTests to a topic index, which must be stored before
		// availableQuestionsList reads it.
		ReviewTest.topicId = completedTests.get(position);
		int Questions[] = new int[Config.NUMBER_OF_QUESTIONS_FOR_ONE_TEST];
		ArrayList<Integer> availableQuestionsList = availableQuestionsList();
		// Takes the first NUMBER_OF_QUESTIONS_FOR_ONE_TEST matching questions in bank order and
		// shuffles each one's answers before the review is initialised.
		for (int i = 0; i < Questions.length; i++) {
			Questions[i] = availableQuestionsList.get(i);
			QuestionsBank.QuestionsList.get(Questions[i]).shuffleAnswers();
		}
		ReviewTest.initTest(Questions, this);
		Intent intent = new Intent(this, ReviewTestActivity.class);
		startActivity(intent);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The plot screen receives the topic name, not its index, and looks up statistics by that
		// name.
		Intent plotIntent = new Intent();
		plotIntent.setClass(this, StatisticsPlot.class);
		plotIntent.putExtra(StatisticsPlot.TEST_NAME,
				Parser.topicName[completedTests.get(position)]);
		startActivity(plotIntent);
		return true;
	}

	public void btnReviewPlotClick(View view) {
		// The button sits inside a list row; the row view gives the list position, which maps
		// through completedTests as in a click.
		View parent = (View) view.getParent();
		int position = mList.getPositionForView(parent);

		Intent plotIntent = new Intent();
		plotIntent.setClass(this, StatisticsPlot.class);
		plotIntent.putExtra(StatisticsPlot.TEST_NAME,
				Parser.topicName[completedTests.get(position)]);
		startActivity(plotIntent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onStatus = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back terminates the process; every other key falls through to the default Activity
			// handling.
			System.exit(0);
			break;
		default:
			onStatus = super.onKeyDown(keyCode, event);
			break;
		}
		return onStatus;
	}

	public void onDestroy() {
		super.onDestroy();
		mPurchaseDatabase.close();
		finish();
	}

	protected void CreateActivity() {

	}

	private void initializeOwnedItems() {
		loadData();
		// loadData runs first on the UI thread so skuTestPackBIsBuy is current when the worker
		// thread reads it.
		new Thread(new Runnable() {
			public void run() {
				doInitializeOwnedItems();
			}
		}).start();
	}

	private void doInitializeOwnedItems() {
		// If the query returns null, nothing is posted and the list is not refreshed.
		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		if (cursor != null) {
			final List<String> ownedItems = new ArrayList<String>();

			try {
				// Each purchased product id is read from the "_id" column; the finally block
				// closes the cursor even if a read throws.
				int productIdCol = cursor
						.getColumnIndexOrThrow("_id");

				while (cursor.moveToNext()) {
					String productId = cursor.getString(productIdCol);
					ownedItems.add(productId);
				}
			} finally {
				cursor.close();
			}

			// The preference flag counts as ownership even without a database row.
			if (skuTestPackBIsBuy) {
				ownedItems.add("test_pack_b");
			}

			mHandler.post(new Runnable() {
				public void run() {
					// Runs on the UI thread: topic 0 is always available, and owning "test_pack_b"
					// adds topics 1 to 5, giving [0,1,2,3,4,5].
					availableTests.clear();
					availableTests.add(0, 0);
					if (ownedItems.contains("test_pack_b")) {
						availableTests.add(1, 1);
						availableTests.add(2, 2);
						availableTests.add(3, 3);
						availableTests.add(4, 4);
						availableTests.add(5, 5);
					}
					Utils
							.setIntArrayListToPrefs(StatisticsPage.this,
									"availableTests", availableTests);
					// Must run after availableTests is rebuilt, since getCompletedTests filters
					// that list.
					ResumeActivity();
				}
			});
		}
	}

	protected void ResumeActivity() {
		// Reloads statistics from preferences so results recorded elsewhere show up when returning
		// to this screen.
		Statistics.NumericalReasoningStat = Statistics
				.getStatisticsFromPref(getApplicationContext());
		completedTests = getCompletedTests();
		if (completedTests.size() != 0) {
			nothingFoundTxt.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// Three parallel arrays, one entry per completed test, feed the adapter: topic name,
			// row layout and stored result count.
			final String[] topicName = new String[completedTests.size()];
			final int[] layouts = new int[completedTests.size()];
			final int[] results = new int[completedTests.size()];
			for (int i = 0; i < completedTests.size(); i++) {
				topicName[i] = Parser.topicName[completedTests.get(i)];
				layouts[i] = R.layout.review_list;

				// number of stored results for the test
				results[i] = Statistics.NumericalReasoningStat
						.get(Parser.topicName[completedTests.get(i)]).size();
			}

			ReviewListAdapter adapter = new ReviewListAdapter(this, topicName,
					layouts, results);

			mList.setAdapter(adapter);
			mList.setOnItemClickListener(this);
			mList.setOnItemLongClickListener(this);
		} else {
			nothingFoundTxt.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the static QuestionsBank and Parser state on a background thread; returns 1 on
	 * success, 0 when a topic yields no questions, or the bank parser's own result when that is
	 * not 1.
	 */
	public class LoadData extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... values) {

			if (QuestionsBank.QuestionsList.size() == 0) {
				// check, is question bank available
				File dir = getFilesDir();
				File file = new File(dir, "QuestionsList");
				if (!file.exists()) {
					// Parse file
					int result = Parser.ParseQuestionBank(
							getApplicationContext(), "question_bank.plist");
					if (result == 1) {
						Parser.topicNumber = Config.DEFAULT_NUMBER_OF_TESTS;

						QuestionsBank.QuestionsList.clear();
						QuestionsBank.NumberOfQuestions = new int[Parser.topicNumber];

						for (int i = 0; i < Parser.topicNumber; i++) {
							// The progress percentage is i divided by topicNumber-1; e.g. with 5
							// topics, i=2 gives 50.
							publishProgress((int) ((float) i / (Parser.topicNumber - 1) * 100.0F));
							int topicSize = Parser.ParseTopic(
									getApplicationContext(), i);
							// A topic with no questions aborts the load with 0, which
							// onPostExecute turns into an error toast and a process exit.
							if (topicSize == 0) {
								return 0;
							} else {
								QuestionsBank.NumberOfQuestions[i] = topicSize;
							}
						}
					} else
						return result;
				} else {
					// get Question Bank from internal memory
					QuestionsBank.QuestionsList = QuestionsBank
							.getQuestions(getApplicationContext());
					// Counts, names and picture names are read from preferences under the shown
					// keys; topicNumber falls back to 0 when absent.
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
			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogeHandler.sendEmptyMessage(DIALOGE_LOADING);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			super.onProgressUpdate(progress);

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is dismissed before either branch so it does not stay over the error
			// toast or the list.
			dismissDialog(DIALOGE_LOADING);
			switch (result) {
			case 0:
				Toast.makeText(getApplicationContext(), Parser.error,
						Toast.LENGTH_LONG).show();
				System.exit(0);
				break;
			default:
				// Fills the shared display metrics, which StatisticsPlot reads to size its plot.
				getWindowManager().getDefaultDisplay().getMetrics(
						Statistics.metrics);
				initializeOwnedItems();
				break;
			}
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOGE_LOADING:
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.Loading));
			// The user cannot dismiss the dialog while the load runs; key events are passed to a
			// KeyListener.
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new KeyListener());
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Keeps each available topic whose statistics entry, looked up by topic name, holds at least
	 * one result; order follows availableTests.
	 */
	private ArrayList<Integer> getCompletedTests() {
		Statistics.NumericalReasoningStat = Statistics
				.getStatisticsFromPref(this);
		ArrayList<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < availableTests.size(); i++) {
			String name = Parser.topicName[availableTests.get(i)];
			if ((Statistics.NumericalReasoningStat.get(name).size()) > 0) {
				l.add(availableTests.get(i));
			}
		}
		return l;
	}

	void loadData() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		skuTestPackBIsBuy = prefs.getBoolean("test_pack_b", false);
	}
}
