/*
 * Builds one list row per question for a results screen. Each row shows the question text, an
 * optional picture looked up by name among the app's drawables, and an icon for the outcome. The
 * text, picture and result arrays are read by the same position, so they must be at least as long
 * as the text array the adapter is built on.
 */
package com.midenia.numericalreasoning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ResultListAdapter extends ArrayAdapter<String>
{
	  private final Context context;
	  private final String[] text;
	  private final String[] pic;
	  private final int[] result;
	  private final boolean[] marked;
	  
	  public ResultListAdapter(Context context, String[] txt, String[] pic, int[] result, boolean[] marked) 
	  {
		super(context, R.layout.answer, txt);
		this.context = context;
		this.text = txt;
		this.result = result;
		this.pic = pic;
		this.marked = marked;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is never reused.
		View rowView = inflater.inflate(R.layout.result_list_view, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.question_txt);
		ImageView pictureView = (ImageView) rowView.findViewById(R.id.question_pic);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.result_pic);

		// An empty name hides the picture. Any other name needs at least four characters, so
		// "q1.png" becomes "q1" and is lower-cased for the lookup.
		if (pic[position].length() > 0)
		{
			// Strip the file extension to get the drawable resource name
			String mDrawableName = pic[position].substring(0, pic[position].length() - 4);
			int resID = context.getResources().getIdentifier(mDrawableName.toLowerCase(), "drawable", context.getPackageName());
			pictureView.setImageResource(resID);
			pictureView.setVisibility(View.VISIBLE);
		}
		else
		{
			pictureView.setVisibility(View.GONE);
		}
		                  
		textView.setText(text[position]);
		
		int resPicId = -1;
		// Result codes map to icons as 0 for skipped, -1 for wrong and 1 for correct. Any other
		// value keeps resPicId at -1.
		switch (result[position])
		{
			case 0 : 
				resPicId = context.getResources().getIdentifier("skipped", "drawable", context.getPackageName());
				break;
			case -1 : 
				resPicId = context.getResources().getIdentifier("wrong_answer", "drawable", context.getPackageName());
				break;
			case 1 : 
				resPicId = context.getResources().getIdentifier("correct_answer", "drawable", context.getPackageName());
				break;
		}
		
		imageView.setImageResource(resPicId);

		return rowView;
	  }
	}
