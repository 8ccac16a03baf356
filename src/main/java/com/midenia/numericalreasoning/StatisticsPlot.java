/*
 * Shows the stored results of one test as a plot; the test name arrives as an Intent extra and is
 * kept in a static field. On resume, an empty shared question bank is loaded in the background
 * behind a progress dialog, using the same sequence as the statistics list. Once loading is done,
 * or when the bank is already loaded, ResumeActivity either hides the plot view or sets its
 * height. The height depends on Statistics.metrics, which the load task fills from the display.
 */
package com.midenia.numericalreasoning;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class StatisticsPlot extends Activity {
	protected View Plot;
	protected TextView headerText;

	public final static String TEST_NAME = "test_name";
	/**
	 * Static, and overwritten by each onCreate from the TEST_NAME extra.
	 */
	public static String testName;

	protected final int DIALOGE_LOADING = 1;
	protected LoadData Loading = new LoadData();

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
		setContentView(R.layout.statistics);
		Plot = findViewById(R.id.plot);
		headerText = (TextView) findViewById(R.id.header_text);

		Bundle bundle = getIntent().getExtras();
		// The caller must supply TEST_NAME, as StatisticsPage does; statistics are looked up by
		// this name.
		testName = bundle.getString(StatisticsPlot.TEST_NAME);
		headerText.setText(testName);

	}

	public void onResume() {
		super.onResume();
		// A load already RUNNING is left alone; its onPostExecute calls ResumeActivity when it
		// finishes.
		if (Loading.getStatus() != AsyncTask.Status.RUNNING) {
			if (QuestionsBank.QuestionsList.size() == 0) {
				Loading = new LoadData();
				Loading.execute();
			} else {
				ResumeActivity();
			}
		}
	}

	protected void ResumeActivity() {
		Statistics.NumericalReasoningStat = Statistics
				.getStatisticsFromPref(getApplicationContext());
		// With no stored results for this test, the plot view is hidden entirely.
		if (Statistics.NumericalReasoningStat.get(testName).size() == 0) {
			Plot.setVisibility(View.GONE);
		} else {
			// Android's baseline density is 160 dpi, so this factor scales 212 density-independent
			// units to pixels; e.g. xdpi 320 gives a factor of 2.0 and a 424-pixel plot at full
			// parent width.
			float densityKoev = Statistics.metrics.xdpi / 160;
			int plotHeight = (int) (212 * densityKoev);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, plotHeight);
			Plot.setLayoutParams(params);
		}
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Runs the same load sequence as the list screen's task; on success it fills the display
	 * metrics and then lays out the plot instead of refreshing purchases.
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
							publishProgress((int) ((float) i / (Parser.topicNumber - 1) * 100.0F));
							int topicSize = Parser.ParseTopic(
									getApplicationContext(), i);
							// A topic with no questions returns 0, which ends in an error toast
							// and a process exit.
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
			dismissDialog(DIALOGE_LOADING);
			switch (result) {
			case 0:
				Toast.makeText(getApplicationContext(), Parser.error,
						Toast.LENGTH_LONG).show();
				System.exit(0);
				break;
			default:
				getWindowManager().getDefaultDisplay().getMetrics(
						Statistics.metrics);
				ResumeActivity();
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
			// The dialog stays up until onPostExecute dismisses it.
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
}
