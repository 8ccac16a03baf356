/*
 * Static helpers that read and write values in the default shared preferences of a given context.
 * Scalars use the typed getters and putters; int arrays, integer lists, string arrays and lists of
 * QuestionResult are stored as one JSON array string per key and parsed back. Every setter commits
 * synchronously, and every array reader returns an empty result for a missing key and shows a
 * Toast when the stored text is not valid JSON.
 */
package com.midenia.numericalreasoning;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils 
{
	// The following methods read and write values in Shared preferences
	
    public static int[] getIntArrayFromPrefs(Context context, String key) 
    {
    	
    	String json ;
    	int[] values = new int[0];
    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	json = prefs.getString(key, null);
    	
    	try
    	{    
        	if (json != null) 
        	{
        		JSONArray jsonArray = new JSONArray(json);

        		values = new int[jsonArray.length()];

        		for (int i = 0; i < jsonArray.length(); i++) 
        		{
        			values[i] = jsonArray.optInt(i);
        		}
        	}
    		
    	}
    	catch (JSONException e) 
    	{
    		Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
    	}
    	
    	return values;

    }

    /**
     * Writes e.g. {3,7} as the string "[3,7]"; values must not be null, and an empty array still
     * stores a JSON array string that reads back with length zero.
     */
    public static void setIntArrayToPrefs(Context context, String key, int[] values) 
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        
        String json;
        
	    JSONArray jsonArray = new JSONArray();
	    
	    for(int i=0; i<values.length;i++)
        {
	        jsonArray.put(values[i]);
	    	                	
        }
	    
	    json = jsonArray.toString();

	    if(json.length()>0)
	    	editor.putString(key, json);
	    else
	    	editor.putString(key, null);		    
	    
	    // commit writes on the calling thread and returns only after the write completes.
	    editor.commit();
    }
    
	  /**
	   * Stores each QuestionResult as one inner array: answered, correct, hintUsed and marked at
	   * indices 0 to 3, then every answersList entry in order; e.g. answers [true,false] give
	   * [a,c,h,m,true,false]. getQuestionResultList depends on this layout.
	   */
	  public static void setQuestionResultList(Context context, String key,List<QuestionResult> QuestionResultList) 
	  {	    	
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        SharedPreferences.Editor editor = prefs.edit();
	        
	        String json;
	        
		    JSONArray jsonList = new JSONArray();
		    
		    for(int i=0; i<QuestionResultList.size();i++)
	        {
		        JSONArray jsonArray = new JSONArray();
		        
		        jsonArray.put(QuestionResultList.get(i).answered);
		        jsonArray.put(QuestionResultList.get(i).correct);
		        jsonArray.put(QuestionResultList.get(i).hintUsed);
		        jsonArray.put(QuestionResultList.get(i).marked);

		    	for(int j=0;j<QuestionResultList.get(i).answersList.size();j++)   
		        {	
		    		jsonArray.put(QuestionResultList.get(i).answersList.get(j));
		        }
		    	  
		    	jsonList.put(jsonArray);
	    	                	
	        }
		    
		    json = jsonList.toString();

		    if(json.length()>0)
		    	editor.putString(key, json);
		    else
		    	editor.putString(key, null);		    
		    
		    editor.commit();


	    }
	    
	    
	  /**
	   * Reverses setQuestionResultList: the first four entries become the flags and all entries
	   * from index 4 on become answersList, so an inner array of length 4 yields an empty
	   * answersList. Absent or non-boolean values read as false through optBoolean.
	   */
	  public static List<QuestionResult> getQuestionResultList(Context context, String key) 
	  {
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    	String json = prefs.getString(key, null);
	    	List<QuestionResult> QuestionResultList = new ArrayList<QuestionResult>();
	    	
	    	try 
	    	{
	        	if (json != null) 
	        	{
	        		JSONArray jsonList = new JSONArray(json);
	        		
	        		for (int i = 0; i < jsonList.length(); i++) 
	        		{
	        			JSONArray jsonArray = jsonList.optJSONArray(i);
        				
		        		boolean answered=jsonArray.optBoolean(0);
		        		boolean correct=jsonArray.optBoolean(1);		        			
		        		boolean hintUsed=jsonArray.optBoolean(2);
		        		boolean marked=jsonArray.optBoolean(3);
		        		
		        		ArrayList<Boolean> answersList = new ArrayList<Boolean>();
		        		
		        		// Starts at 4 because indices 0 to 3 hold the four flags.
		        		for(int j=4;j<jsonArray.length();j++)   
		        		{	
		        			answersList.add(jsonArray.optBoolean(j));
		        	    }
		        		
		        		QuestionResultList.add(new QuestionResult(answered,correct,hintUsed,marked,answersList));
	        		}
	        	}
	    		
	    	}
	    	catch (JSONException e) 
	    	{
	    		// The Toast shows the parser's message, and the list comes back empty because the
	    		// parse throws before anything is added.
	    		Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
	    	} 
	    	
	    	return QuestionResultList;
	    }
    
    /**
     * Returns defaultValue when the key is absent; TestSelectionPage passes -1 for "selectedTest"
     * so a missing value means no selection.
     */
    public static int getIntFromPrefs(Context context, String key, int defaultValue) 
    {
    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	return prefs.getInt(key, defaultValue);

    }

    /**
     * Overwrites any earlier value under the key and commits at once, so a following read sees the
     * new value.
     */
    public static void setIntToPrefs(Context context, String key, int value) 
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        
	    editor.putInt(key, value);		    
	    
	    editor.commit();
    } 
    
    public static boolean getBooleanFromPrefs(Context context, String key, boolean defaultValue) 
    {
    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	return prefs.getBoolean(key, defaultValue);

    }

    public static void setBooleanToPrefs(Context context, String key, boolean value) 
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        
	    editor.putBoolean(key, value);		    
	    
	    editor.commit();
    }     
    
    /**
     * Returns defaultValue when the key is absent.
     */
    public static long getLongFromPrefs(Context context, String key, long defaultValue) 
    {    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);    	
    	return prefs.getLong(key, defaultValue);
    }

    public static void setLongToPrefs(Context context, String key, long value) 
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();        
	    editor.putLong(key, value);		    	    
	    editor.commit();
    } 
    
    /**
     * Same JSON format as getIntArrayFromPrefs, so a key written by either int-array setter can be
     * read by either reader; non-numeric entries become 0.
     */
    public static ArrayList<Integer> getIntArrayListFromPrefs(Context context, String key) 
    {
    	
    	String json ;
    	ArrayList<Integer> values = new ArrayList<Integer>();
    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    	
	    	json = prefs.getString(key, null);
	    	
	    	try
	    	{    
	        	if (json != null) 
	        	{
	        		JSONArray jsonArray = new JSONArray(json);

	        		// The parsed length only presizes the list; its size grows with each add.
	        		values = new ArrayList<Integer>(jsonArray.length());

	        		for (int i = 0; i < jsonArray.length(); i++) 
	        		{
	        			values.add(jsonArray.optInt(i));
	        		}
	        	}
	    		
	    	}
	    	catch (JSONException e) 
	    	{
	    		Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
	    	}
    	
    	return values;

    }

    /**
     * Used for availableTests; e.g. [0,1,2] is stored as the string "[0,1,2]".
     */
    public static void setIntArrayListToPrefs(Context context, String key, ArrayList<Integer> values) 
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        
        String json;
        
	    JSONArray jsonArray = new JSONArray();
	    
	    for(int i=0; i<values.size();i++)
        {
	        jsonArray.put(values.get(i));
	    	                	
        }
	    
	    json = jsonArray.toString();

	    if(json.length()>0)
	    	editor.putString(key, json);
	    else
	    	editor.putString(key, null);		    
	    
	    editor.commit();
    }
    
    /**
     * optString turns non-string entries into their text, e.g. stored ["a",5] gives {"a","5"}; a
     * missing key or unparsable text gives a zero-length array.
     */
    public static String[] getStringArrayFromPrefs(Context context, String key) 
    {
    	
    	String json ;
    	String[] values = new String[0];
    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	json = prefs.getString(key, null);
    	
    	try
    	{    
        	if (json != null) 
        	{
        		JSONArray jsonArray = new JSONArray(json);

        		values = new String[jsonArray.length()];

        		for (int i = 0; i < jsonArray.length(); i++) 
        		{
        			values[i] = jsonArray.optString(i);
        		}
        	}
    		
    	}
    	catch (JSONException e) 
    	{
    		Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
    	}
    	
    	return values;

    }

    /**
     * LoadData saves topic and picture names with this; each string becomes one JSON element, with
     * quotes and special characters escaped by JSONArray.
     */
    public static void setStringArrayToPrefs(Context context, String key, String[] values) 
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        
        String json;
        
	    JSONArray jsonArray = new JSONArray();
	    
	    for(int i=0; i<values.length;i++)
        {
	        jsonArray.put(values[i]);
	    	                	
        }
	    
	    json = jsonArray.toString();

	    if(json.length()>0)
	    	editor.putString(key, json);
	    else
	    	editor.putString(key, null);		    
	    
	    editor.commit();
    }
    
}
