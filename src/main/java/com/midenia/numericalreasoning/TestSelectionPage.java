/*
 * Shows the list of tests the user may start, after making sure the question bank is in memory. On
 * resume, if QuestionsBank.QuestionsList is empty, a LoadData task behind a non-cancelable
 * progress dialog either reloads the saved bank and topic metadata or parses the plist files and
 * saves them; otherwise the purchase check runs at once. The purchase check reads the purchases
 * table on a new thread, then on the UI thread rebuilds availableTests, saves it and the selection
 * to shared preferences, and refills the list through ResumeActivity. A tap toggles selectedTest,
 * which the start button needs before it opens the pre-test screen.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestSelectionPage extends Activity implements AdapterView.OnItemClickListener , AdapterView.OnItemLongClickListener
{
	/**
	 * Opened in onCreate, queried on the worker thread started by initializeOwnedItems, and closed
	 * in onDestroy.
	 */
	private PurchaseDatabase mPurchaseDatabase;
	protected ListView mList;
	protected Button startButton;	    
	/**
	 * List position of the chosen test, or -1 for none; saved under "selectedTest" on each tap,
	 * and reset to -1 when it points past the end of availableTests.
	 */
	protected int selectedTest;
	protected SharedPreferences prefs;
	private Handler mHandler;
    /**
     * The current load. An AsyncTask can run only once, so calling execute() a second time on one
     * object would throw; onResume makes a new one for each load.
     */
    protected LoadData Loading = new LoadData();
    /**
     * Used both as the Message.what sent to dialogeHandler and as the dialog id for onCreateDialog
     * and dismissDialog.
     */
    protected final int DIALOGE_LOADING=1;
    /**
     * Indices into Parser.topicName of the tests shown, in list order; each rebuild adds 0, and
     * adds 1 to 5 only when test_pack_b is owned.
     */
    private ArrayList<Integer> availableTests = new ArrayList<Integer>();
    /**
     * Purchase flag read from preferences by loadData before the worker thread starts; when true,
     * the worker adds test_pack_b even if the database has no such row.
     */
    private boolean skuTestPackBIsBuy=false;

    /**
     * Created on the UI thread, so showDialog runs there no matter which thread sends the message.
     */
    private Handler dialogeHandler = new Handler() 
    {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case DIALOGE_LOADING:
					TestSelectionPage.this.showDialog(DIALOGE_LOADING);
					
					break;
				default:
					break;
			}
		}
    	
    };
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_selection_page); 
        
		prefs= PreferenceManager.getDefaultSharedPreferences(this);

		mList=(ListView)findViewById(R.id.TestSelectionListView);
		startButton=(Button)findViewById(R.id.start_button);
		selectedTest=-1;

	    View footer = getLayoutInflater().inflate(R.layout.view_full_app_button, null);
	    mList.addFooterView(footer);

	    // Open purchase database
		mPurchaseDatabase=new PurchaseDatabase(this);             
        // Handler that will run callbacks on the UI thread. 
       	mHandler = new Handler();
       	
        // If everything is loaded
        if(QuestionsBank.QuestionsList.size()!=0 && Loading.getStatus()!=AsyncTask.Status.RUNNING)
        	CreateActivity(); 
	}
	    
    /**
     * Bound from the layout; does nothing while no test is selected. The choice is not put in the
     * Intent; it travels only through the "selectedTest" preference written in onItemClick.
     */
    public void StartBtnClick(View v) 
    {
    	if(selectedTest!=-1)	
    	{
    		Intent intent = new Intent(getApplicationContext(),BeforeTestStartPage.class);
    		startActivity(intent);
    	}
	}
    
	public void BuyBtnClick(View v) 
	{		
		Intent intent = new Intent(this, MoreTests.class);			
        startActivity(intent);	
	}

    /**
     * Does nothing while a load is running, because onPostExecute will call initializeOwnedItems
     * itself. With an empty bank a fresh LoadData starts; otherwise the list is rebuilt at once,
     * rereading the purchase flag and table each time the page returns.
     */
    public void onResume()
    {
		super.onResume();
        // AsyncTask is running?  
		if(Loading.getStatus()!=AsyncTask.Status.RUNNING)
		{
	        //Check if QuestionsList is empty
	        if(QuestionsBank.QuestionsList.size()==0)
			{
				// Start loading and parsing data  
				Loading = new LoadData();
				Loading.execute();
			}
	        else
	        	//If everything is loaded yet
	        	initializeOwnedItems();
		}
    }
    

	/**
	 * Only the background shows whether starting is possible; the button stays clickable and
	 * StartBtnClick checks selectedTest itself.
	 */
	protected void updatePage()
	{
		if(selectedTest==-1)
			startButton.setBackgroundResource(R.drawable.btn_blue_disable);
		else
			startButton.setBackgroundResource(R.drawable.simple_button);
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) 
	{		
		int n,i;
		// set off check images
		i=mList.getFirstVisiblePosition();
		n=mList.getLastVisiblePosition();

		
		for(int ii=0;ii<=(n-i);ii++)
		{	           	   
	   		try
	   		{
	    	   ((ImageView)mList.getChildAt(ii).findViewById(R.id.check)).setImageResource(R.drawable.no_check);
	   		}
	   		catch(Exception e){ }
		}
				
		// Get selected image
        ImageView	image=(ImageView)v.findViewById(R.id.check);
		
		// A tap on the selected row deselects it, a tap on any other row selects that row; e.g.
		// with selectedTest 2, tapping position 2 gives -1 and tapping position 4 gives 4.
		if(selectedTest==position)
		{
			selectedTest=-1;
			
			try
			{
				image.setImageResource(R.drawable.no_check);
			}
			catch(Exception e){ }
				
			
		}
		else
		{
	        selectedTest=position;

	        try
	   		{
	    	   image.setImageResource(R.drawable.check);
	   		}
	   		catch(Exception e){ }

		}  
		
    	// Saved on every tap, deselection included, as -1.
    	Utils.setIntToPrefs(this,"selectedTest",selectedTest);
    	
		updatePage();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) 
	{
		// Returning true consumes the long press, so the list does not also deliver it as a click.
		return true;
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
   	    boolean answer=false;
   	 
		// Back ends the whole process instead of returning to the previous screen.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			System.exit(0);
		}
		else
		{
		 answer=super.onKeyDown(keyCode, event);
		}
   	   
   	   return answer;
    }
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		mPurchaseDatabase.close();
		this.finish();
	}
        
	
	    //Create item list in case of purchase  
	    private void initializeOwnedItems() 
	    {
	    	loadData();
	    	
	        Thread t = new Thread(new Runnable() {
	            public void run() {
	                doInitializeOwnedItems();
	            }
	        });
	        t.start();
	    }
	    
	    private void doInitializeOwnedItems() 
	    {
	        // A null cursor ends the work without touching availableTests or the adapter.
	        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
	        if (cursor == null) 
	        {
	            return;
	        }

	        final List<String> ownedItems = new ArrayList<String>();
	        try
	        {
	        // Each row's _id value is taken as a product id string.
	        int productIdCol = cursor.getColumnIndexOrThrow("_id");
	        while (cursor.moveToNext()) 
	        {
	            String productId = cursor.getString(productIdCol);
	            ownedItems.add(productId);
	        }
	        }
	        finally
	        {
		        cursor.close();	            
	        }

	           if(skuTestPackBIsBuy)
	        	   ownedItems.add("test_pack_b");     
	           
	           // This runs on a worker thread, so the list is updated on the UI thread
	           mHandler.post(new Runnable() {
	    		   
                public void run() 
                {
                		// Rebuilt from scratch each time, so repeated resumes leave no duplicate
                		// entries.
                		availableTests.clear();
                		availableTests.add(0);	                	

            	   		if(ownedItems.contains("test_pack_b"))
            	   		{
            	   			availableTests.add(1);
            	   			availableTests.add(2);
            	   			availableTests.add(3);
            	   			availableTests.add(4);
            	   			availableTests.add(5);
            	   		}
                	
                		// Save data to Shared preferences
                		Utils.setIntArrayListToPrefs(TestSelectionPage.this,"availableTests", availableTests);
                		
                		// Drops a saved selection beyond the list; e.g. a saved 3 with only entry
                		// 0 available gives 3 >= 1, so it resets to -1 and is saved.
                		if(selectedTest>=availableTests.size())
                		{
                			selectedTest=-1;
                			// Save selectedTest to Shared preferences
                			Utils.setIntToPrefs(TestSelectionPage.this, "selectedTest", selectedTest);
                		}
                		                			             				
                	ResumeActivity();  
                }
            });
       
}
	    
	    
	protected void CreateActivity()
	{
		// Get selectedTest from Shared preferences
		selectedTest=Utils.getIntFromPrefs(this, "selectedTest", -1);
	}
	
	protected void ResumeActivity()
	{		
		// Refreshes the shared statistics from preferences each time the list is rebuilt, before
		// the adapter is made.
		Statistics.NumericalReasoningStat=Statistics.getStatisticsFromPref(this);

		String[] topicName = new String[availableTests.size()];
		int[] layouts = new int[availableTests.size()];
		
		// create data
		for(int i=0;i<availableTests.size();i++)
		{		
			// Maps each available index to its topic title, e.g. availableTests [0,1,2] takes
			// topicName[0] to topicName[2]; LoadData fills Parser.topicName before this path runs.
			topicName[i] = Parser.topicName[availableTests.get(i)];
			layouts[i]=  R.layout.practice_list_view;
		}		 

		ListViewAdapter adapter = new ListViewAdapter(this, topicName, layouts, selectedTest);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);
		mList.setOnItemLongClickListener(this);
		updatePage(); 
	}	
	
    /**
     * Yields 1 when the bank is ready, 0 when a topic fails to parse, or any other code
     * ParseQuestionBank returns; onPostExecute acts on that value on the UI thread.
     */
    public class LoadData extends AsyncTask<Void, Integer, Integer> 
    {

        @Override
    	//Code executes at a separate thread
        protected Integer doInBackground(Void... values) 
        {
            // Repeats onResume's check, so a bank already in memory skips all loading and returns
            // 1.
            if(QuestionsBank.QuestionsList.size()==0)
            {
            	 File dir = getFilesDir();
                 File file = new File(dir, "QuestionsList");

                 // Checking to see if questions has been already parsed from plist file and saved in app data
                 boolean exists = file.exists();
                 // The saved file marks an earlier completed parse; the counts and topic metadata
                 // then come from the preference values written at the end of that parse.
                 if (exists)
                 {
                	 // Load previously saved data
                	 QuestionsBank.QuestionsList=QuestionsBank.getQuestions(getApplicationContext());
                	 QuestionsBank.NumberOfQuestions=Utils.getIntArrayFromPrefs(getApplicationContext(), "NumberOfQuestions");
         	 
                	 Parser.topicNumber = Utils.getIntFromPrefs(getApplicationContext(), "topicNumber", 0);         	 	 
                	 Parser.topicName = Utils.getStringArrayFromPrefs(getApplicationContext(), "topicName");
                	 Parser.pictureName = Utils.getStringArrayFromPrefs(getApplicationContext(), "pictureName");    	 
                 }	
                 else
                 {
                	int error;
                	// parse questions and load them in QuestionsBank
    
     	 			// Parsing 'question bank' plist file
     	 			error=Parser.ParseQuestionBank(getApplicationContext(), "question_bank.plist");
     				// ParseQuestionBank signals success with 1; any other value ends the task and
     				// is returned unchanged.
     				if (error!=1) 
     				{ 
     					return error;
     				}
               			
     				// The topic count comes from Config, not from the parsed bank, and sizes
     				// NumberOfQuestions.
     				Parser.topicNumber = Config.DEFAULT_NUMBER_OF_TESTS;
     				
     					QuestionsBank.QuestionsList.clear();
     					QuestionsBank.NumberOfQuestions = new int[Parser.topicNumber];
     				     		
     					// Parse to QuestionsBank current question 
     					for(int i=0; i<Parser.topicNumber; i++)
     					{
     						// Percent across topics; e.g. with 5 topics, i from 0 to 4 gives 0,
     						// 25, 50, 75, 100.
     						publishProgress((int)( (float)i/(float)(Parser.topicNumber-1) * 100));
	
     						// ParseTopic returns the topic's question count, and 0 means failure,
     						// which ends the task with result 0.
     						error=Parser.ParseTopic(getApplicationContext(), i);
	
     						if (error==0) 
     						{ 
     							return 0; 
     						}
     						else
     						{
     							QuestionsBank.NumberOfQuestions[i] = error;
     						}		
     					}
                 
     					//Save QuestionsBank
     					QuestionsBank.setQuestions(TestSelectionPage.this, QuestionsBank.QuestionsList);
     					publishProgress(100);
                    
     					// Save data to Shared Preferences
     					Utils.setIntArrayToPrefs(TestSelectionPage.this, "NumberOfQuestions", QuestionsBank.NumberOfQuestions);   
     					Utils.setIntToPrefs(TestSelectionPage.this, "topicNumber", Parser.topicNumber);         	 	 
     					Utils.setStringArrayToPrefs(TestSelectionPage.this, "topicName", Parser.topicName);
     					Utils.setStringArrayToPrefs(TestSelectionPage.this, "pictureName",Parser.pictureName);
                 }
            }
            
            return 1;
        }

		
		//Code executes before doInBackground()       
        @Override
        protected void onPreExecute() 
        {
       	 	// display a progress dialog
			super.onPreExecute();
			// Posting to dialogeHandler shows the dialog on the UI thread's next message pass
			// rather than inside onPreExecute.
			dialogeHandler.sendEmptyMessage(DIALOGE_LOADING);
        }

        //Code executes at a main thread with progress updates
		@Override
        protected void onProgressUpdate(Integer... progress)
        {
			super.onProgressUpdate(progress);
        }

        //Code executes at a main after doInBackground()  
        @Override
        protected void onPostExecute(Integer result)
        {
                super.onPostExecute(result);
  
                // Dismissed before the result is examined, whichever way the load ended.
                dismissDialog(DIALOGE_LOADING);
  
                switch (result)
                {
                // Result 0 shows Parser.error and ends the process.
                case 0:
                		Toast.makeText(getApplicationContext(), Parser.error, Toast.LENGTH_LONG).show();
                		System.exit(0);
                		
                        break;
                // Every other code, 1 included, stores display metrics into Statistics.metrics and
                // then runs the purchase check that fills the list.
                default:
                		//Get current screen metrics
                		getWindowManager().getDefaultDisplay().getMetrics(Statistics.metrics);
                    
                		//Create item list in case of purchase  
                		initializeOwnedItems();
                }
        }
    }
	
	//Creates the loading dialog
	@Override
	protected Dialog onCreateDialog(int id) 
	{	
	 // Managed dialog, built once per id; it cannot be cancelled, and KeyListener receives its key
	 // events.
	 final ProgressDialog progressDialog;
	 	
	 switch (id) 
	 {	 
		 case DIALOGE_LOADING:
	 	    progressDialog = new ProgressDialog(this);
	 	    progressDialog.setMessage(getString(R.string.Loading));
	 	    progressDialog.setCancelable(false);
	 	   	progressDialog.setOnKeyListener(new KeyListener());
	 	
	 	    return progressDialog;
	 	    
	 	default:
	 		return super.onCreateDialog(id);
	 }

	} 
	
	/**
	 * Reads the test_pack_b purchase flag, false when absent; called by initializeOwnedItems on
	 * the UI thread before the worker starts.
	 */
	void loadData()	
    {
		//Get purchase status from shared preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        skuTestPackBIsBuy = prefs.getBoolean("test_pack_b", false);
        
	    Log.v("numerical", "skuTestPackBIsBuy: "+skuTestPackBIsBuy);
    }

}
