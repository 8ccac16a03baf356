package com.midenia.numericalreasoning;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Starting page before start button to start assessments test.
 */
public class BeforeTestStartPage extends Activity {
   
    /*back button*/
    protected Button backButton;
    
    /*start practice button*/
	protected Button startPracticeButton;
    
	/*header text*/
    private TextView headerText;
    
    /*preferences*/
    protected SharedPreferences prefs;
    
    /*constants for dialogs*/
    protected final int DIALOGE_LOADING = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.before_test_start_page);
        
        backButton = (Button) findViewById(R.id.back_button);
        startPracticeButton = (Button) findViewById(R.id.start_practice);
        headerText = (TextView) findViewById(R.id.header_text);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
       
        /*Load question bank or parse it if it is neccessary*/
        if (Loading.getStatus() != AsyncTask.Status.RUNNING) {
        	if(QuestionsBank.QuestionsList.size() == 0){
        		// An AsyncTask can be executed only once, so each activity instance makes its own
        		// task through the Loading field.
        		Loading.execute(new Void[0]);
        	}else
        		CreateActivity();
        }
    }
    
    /**
     * Back button click
     * @param v - view
     */
    public void BackBtnClick(View v){
    	finish();
    }
    
    /**
     * Start button click
     * @param v - view
     */
    public void StartBtnClick(View v){
    	startNumericalTest();
    }
    
	/**
	 * When the user presses button start
	 */
    protected void startNumericalTest(){
    	/*obtain topic id*/
    	ArrayList<Integer>vect = Utils.getIntArrayListFromPrefs(this, "availableTests");
    	// The stored selectedTest is a position in availableTests, not a topic id; the list maps
    	// it to the topic id.
    	NumericalReasoningTest.topicId = vect.get(Utils.getIntFromPrefs(getApplicationContext(), "selectedTest", NumericalReasoningTest.topicId)).intValue();
        
    	/*allocate array*/
    	int Questions[] = new int[Config.NUMBER_OF_QUESTIONS_FOR_ONE_TEST];
    	
    	/*generate a list of available questions*/
    	ArrayList<Integer>availableQuestions = availableQuestionsList();
    	
    	/*take the first n available questions*/
		NumericalReasoningTest.QuestionResultList.clear();
		// The first NUMBER_OF_QUESTIONS_FOR_ONE_TEST matching questions are taken in bank order;
		// with fewer than 20 questions for the topic, get throws.
		for(int j=0; j<Questions.length; j++){
			
			Questions[j] = availableQuestions.get(j).intValue();
			
			/*clear array*/
			ArrayList<Boolean> answerList = new ArrayList<Boolean>();
			
			/*shuffle answers*/
			QuestionsBank.QuestionsList.get(Questions[j]).shuffleAnswers();
			
			/*fill the array with false, until now the question is not answered*/
			int answersNumber = QuestionsBank.QuestionsList.get(Questions[j]).AnswerList.size();
			for(int i=0; i<answersNumber; i++){
				answerList.add(false);
			}
			
			/*add question result to the list*/
			NumericalReasoningTest.QuestionResultList.add(new QuestionResult(false,false,
																			 false,false,
																			 answerList));
		}	
		
		/*inits before starting*/
		NumericalReasoningTest.initTest(Questions, this);
		
		/*start numerical test*/    
		Intent numericalReasoningAssessmentTest = new Intent(this, NumericalReasoningTestActivity.class);
		// finish() removes this page from the back stack, so leaving the test does not return
		// here.
		startActivity(numericalReasoningAssessmentTest);
		finish();
    }
    
	
	/**
	 * Generates list with available questions according to the topicId
	 * @return list with available questions
	 */
	protected ArrayList<Integer> availableQuestionsList(){
		/*question id list*/
		ArrayList<Integer>Questions = new ArrayList<Integer>();
		
		/*go through all questions*/
		for(int i=0; i<QuestionsBank.QuestionsList.size(); i++)
			if(NumericalReasoningTest.topicId == QuestionsBank.QuestionsList.get(i).topicId){
				Questions.add(i);
			}
		
		return Questions;
	}
	
    /**
     * Starts an activity after loading data
     */
    protected void CreateActivity(){
    	
    	/*obtain topic id*/
    	ArrayList<Integer>vect = Utils.getIntArrayListFromPrefs(this, "availableTests");
    	int topicId = vect.get(Utils.getIntFromPrefs(this, "selectedTest", 0)).intValue();
    	
    	/*set texts*/
    	headerText.setText(Parser.topicName[topicId]);
    }
	
    /*code for the loading block in parallel background thread*/
    public class LoadData extends AsyncTask<Void, Integer, Integer> {
    	@Override
    	protected Integer doInBackground(Void... params)
    	{
    		/*load data if possible*/
	    	if(QuestionsBank.QuestionsList.size() == 0){
	    		File directory = getFilesDir();
	    		File tempFile = new File (directory,"QuestionsList");
	    		// With no cached "QuestionsList" file the plist is parsed; otherwise the bank and
	    		// topic data are restored from the file and preferences.
	    		if(!tempFile.exists()){
    				int status = Parser.ParseQuestionBank(getApplicationContext(), "question_bank.plist"); 
    				// Only a status of 1 counts as success; any other status is returned
    				// unchanged.
    				if(status != 1){
    					return status;
    				}else{
    					Parser.topicNumber = Config.DEFAULT_NUMBER_OF_TESTS;
    					
    					/*add questions to the common list*/
    					QuestionsBank.QuestionsList.clear();
    					
    					/*NumberOfQuestions*/
    					QuestionsBank.NumberOfQuestions = new int [Parser.topicNumber];
    					
    					for(int i=0; i<Parser.topicNumber; i++){
    		        		/*update state*/
    		        		publishProgress((int) ((i / (float) (Parser.topicNumber - 1)) * 100));
    						int status_internal = Parser.ParseTopic(getApplicationContext(),i);
    		            	// ParseTopic returns the topic's question count, and 0 means failure.
    		            	if(status_internal == 0){
    		            		return status_internal;
    		            	}else
    		            		QuestionsBank.NumberOfQuestions[i] = status_internal;
    		            }
    				}
	    		}else{
	    			QuestionsBank.QuestionsList = QuestionsBank.getQuestions(getApplicationContext());
	    			QuestionsBank.NumberOfQuestions = Utils.getIntArrayFromPrefs(getApplicationContext(), "NumberOfQuestions");
	    			Parser.topicNumber = Utils.getIntFromPrefs(getApplicationContext(), "topicNumber", 0);
		            Parser.topicName = Utils.getStringArrayFromPrefs(getApplicationContext(), "topicName");
		            Parser.pictureName = Utils.getStringArrayFromPrefs(getApplicationContext(), "pictureName");
	    		}	
	    	}
	    	
	    	return 1;
    	}
    	
    	/*first time initialization*/
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();    		
    		// The dialog is shown through the handler, which runs on the thread the handler was
    		// created on.
    		dialogeHandler.sendEmptyMessage(DIALOGE_LOADING);
    	}
    	
    	/*updating udata*/
    	@Override
    	protected void onProgressUpdate(Integer... progress) {
    		super.onProgressUpdate(progress);
    	}
    	
    	@Override
    	protected void onPostExecute(Integer result) {
    		super.onPostExecute(result);
    		
    		/*close dialog*/
    		dismissDialog(DIALOGE_LOADING);
    		
    		switch(result){
				/*error*/
	    		case 0:
	    					Toast.makeText(getApplicationContext(), Parser.error, Toast.LENGTH_LONG).show();
	    					// On error the message is shown and then the whole process exits.
	    					System.exit(0);
	    					break;
    				/*success*/
	    		default:	
	    					/*store the display metrics*/
		    		        getWindowManager().getDefaultDisplay().getMetrics(Statistics.metrics);
		    		        
	    					CreateActivity();
    					break;
    		}
    	}
    }
    
    /**
    * Shows dialogs requested by the loading task
    */
    private Handler dialogeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {		    	
		   switch (msg.what) {
		        case DIALOGE_LOADING:  
		        					    showDialog(DIALOGE_LOADING);
		               					break;
		         default:
		        		break;
		   		}   
		  }
   	};
    
    /*create dialog*/
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOGE_LOADING:
        						ProgressDialog mDialog = new ProgressDialog(this);
        						dialog = mDialog;
        						mDialog.setMessage(getString(R.string.Loading));
        						mDialog.setCancelable(false);
        						// The dialog cannot be cancelled, and KeyListener also swallows
        						// MENU and SEARCH presses.
        						mDialog.setOnKeyListener(new KeyListener());
            					break;
        default:
            				dialog = super.onCreateDialog(id);
            				break;
        }
        return dialog;
    }
    
    /*loading bank*/
    protected LoadData Loading = new LoadData();
}
