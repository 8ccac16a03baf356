/*
 * Holds app-wide static state: display metrics filled by an activity, and two maps from topic name
 * to a list of integers. Each map is stored in the default shared preferences under its own key as
 * one JSON object string, such as {"Topic A":[3,5]}. The set methods serialize the map and commit
 * synchronously; the get methods parse it back into a new map. When a key is absent, the get
 * methods seed one empty list per topic from Parser.topicName and store that, so
 * Parser.topicNumber and topicName must be loaded first or the result is empty.
 */
package com.midenia.numericalreasoning;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistics 
{
	//This variable use various activities for detect device resolution.
	public static DisplayMetrics metrics = new DisplayMetrics();
	
	public static Map<String, List<Integer>> NumericalReasoningStat = new HashMap<String, List<Integer>>();
	public static Map<String, List<Integer>> NumericalReasoningFirstResult = new HashMap<String, List<Integer>>();
	
	public static void setStatisticsToPref(Context context, Map<String, List<Integer>> stat)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);		
		SharedPreferences.Editor editor = prefs.edit();		
		JSONObject jsonObject = new JSONObject();
		// Each list becomes a JSON array in the same order. If put throws for a key, the trace is
		// printed and that key is left out.
		for(String s : stat.keySet())
		{
			JSONArray jsonArray = new JSONArray();
			for(int j = 0; j < stat.get(s).size(); j++)
			{
				jsonArray.put(stat.get(s).get(j));
			}
			try 
			{
				jsonObject.put(s, jsonArray);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		String data = jsonObject.toString();
		
		if (data.length() > 0)
		{
		    editor.putString("NumericalReasoningStat", data);
		}
		else
		{
			editor.putString("NumericalReasoningStat", null);
		}
			
		editor.commit();
	}
	
	public static Map<String, List<Integer>> getStatisticsFromPref(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String json = prefs.getString("NumericalReasoningStat", null);
		Map<String, List<Integer>> stat = new HashMap<String, List<Integer>>();
		if (json == null)
		{
			// With topicNumber 0 the loop adds nothing, and an empty object is stored.
			for (int i = 0; i < Parser.topicNumber; i++)
			{
				List<Integer> list = new ArrayList<Integer>();
				stat.put(Parser.topicName[i], list);	
			}
			setStatisticsToPref(context, stat);
			return stat;
		}
		
		try
		{
  		    JSONObject jsonObject = new JSONObject(json);
  		    Iterator<String> iterator = jsonObject.keys();
  		    // optInt turns any entry that is not a number into 0. If the JSON is malformed, a
  		    // toast shows the error and the keys parsed before it are returned.
  		    while (iterator.hasNext()) 
  		    {
  		        String k = iterator.next();
  		        JSONArray jsonArray = jsonObject.getJSONArray(k);
  		       
  		        List<Integer> list = new ArrayList<Integer>();
  		        for(int j = 0; j < jsonArray.length(); j++)
  				{
  					list.add(jsonArray.optInt(j));
  				}
  		        stat.put(k, list);
  		    }
  		}
  		catch (JSONException e)
  		{
  			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();		
  		}
		
		return stat;
	}
	
	/**
	 * Same format as setStatisticsToPref but under a separate key, so the two maps are stored
	 * independently.
	 */
	public static void setFirstResultToPref(Context context, Map<String, List<Integer>> stat)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);		
		SharedPreferences.Editor editor = prefs.edit();		
		JSONObject jsonObject = new JSONObject();
		for(String s : stat.keySet())
		{
			JSONArray jsonArray = new JSONArray();
			for(int j = 0; j < stat.get(s).size(); j++)
			{
				jsonArray.put(stat.get(s).get(j));
			}
			try 
			{
				jsonObject.put(s, jsonArray);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		String data = jsonObject.toString();
		
		if (data.length() > 0)
		{
		    editor.putString("FirstNumericalReasoningStat", data);
		}
		else
		{
			editor.putString("FirstNumericalReasoningStat", null);
		}
			
		editor.commit();
	}
	
	/**
	 * Mirrors getStatisticsFromPref for the first-result key, including the seeding of empty topic
	 * lists.
	 */
	public static Map<String, List<Integer>> getFirstResultFromPref(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String json = prefs.getString("FirstNumericalReasoningStat", null);
		Map<String, List<Integer>> stat = new HashMap<String, List<Integer>>();
		if (json == null)
		{
			for (int i = 0; i < Parser.topicNumber; i++)
			{
				List<Integer> list = new ArrayList<Integer>();
				stat.put(Parser.topicName[i], list);	
			}
			setFirstResultToPref(context, stat);
			return stat;
		}
		
		try
		{
  		    JSONObject jsonObject = new JSONObject(json);
  		    Iterator<String> iterator = jsonObject.keys();
  		    while (iterator.hasNext()) 
  		    {
  		        String k = iterator.next();
  		        JSONArray jsonArray = jsonObject.getJSONArray(k);
  		       
  		        List<Integer> list = new ArrayList<Integer>();
  		        for(int j = 0; j < jsonArray.length(); j++)
  				{
  					list.add(jsonArray.optInt(j));
  				}
  		        stat.put(k, list);
  		    }
  		}
  		catch (JSONException e)
  		{
  			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();		
  		}
		
		return stat;
	}
}
