package com.midenia.numericalreasoning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter class of answers
 */
public class AnswerResultListAdapter extends ArrayAdapter<String>{

	/*array list containg current labels*/
	private final String[] text;
	
	/*array list containg current images*/
	private final String[] pic;
	
	/*array containg answered items*/
	private final ArrayList<Boolean> answeredItems;
	
	/*array list containg correct items*/
	private final ArrayList<Boolean> answersList;
	
	/*context object*/
    private final Context context;
    
    /*was hint pressed?*/
    private final boolean hintUsed;
	
	/**
	 * Constructor
	 * @param context - context
	 * @param text - array list containg current labels
	 * @param pic - array list containg current images
	 * @param answeredItems - array list containg all marked items
	 * @param hintUsed - was hint pressed?
	 * @param answersList - answers list
	 */
	public AnswerResultListAdapter(Context context, String[] text, String[] pic, ArrayList<Boolean> answeredItems, boolean hintUsed, ArrayList<Boolean> answersList) {
		// Row count comes from text, so the other arrays and lists must cover every index of text.
		super(context, R.layout.answer, text);
		this.context = context;
		this.text = text;
		this.answeredItems = answeredItems;
		this.hintUsed = hintUsed;
		this.answersList = answersList;
		this.pic = pic;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.answer, parent, false);
		LinearLayout answer = (LinearLayout) rowView.findViewById(R.id.answer);
		LinearLayout answer_border = (LinearLayout) rowView.findViewById(R.id.answer_border);
		TextView textView = (TextView) rowView.findViewById(R.id.answer_txt);
		ImageView picView = (ImageView) rowView.findViewById(R.id.answer_pic);
		
		// A picked answer gets a correct or wrong border; an unpicked one gets a border only if it
		// was correct, so a missed correct answer still shows.
		if(answeredItems.get(position)){
			answer.setBackgroundResource(R.drawable.answer_background_answered_not_clicked);
			if(answersList.get(position))
				answer_border.setBackgroundResource(R.drawable.answer_background_correct);
			else
				answer_border.setBackgroundResource(R.drawable.answer_background_wrong);
		}else{
			answer.setBackgroundResource(R.drawable.answer_background_not_clicked);
			if(answersList.get(position))
				answer_border.setBackgroundResource(R.drawable.answer_background_correct);
		}
		
		// A used hint resets the fill to not-clicked, but the borders set above stay.
		if(hintUsed){
			answer.setBackgroundResource(R.drawable.answer_background_not_clicked);
			if(answersList.get(position))
				answer_border.setBackgroundResource(R.drawable.answer_background_correct);
		}	
		
		if(pic[position].length() > 0){
			// Drops a four-character extension, e.g. "Chart1.png" becomes "chart1" after
			// lowercasing.
			String mDrawableName = pic[position].substring(0, pic[position].length()-4);
			int resID = context.getResources().getIdentifier(mDrawableName.toLowerCase() , "drawable", context.getPackageName());
			picView.setImageResource(resID);
			textView.setVisibility(View.GONE);
		}else{
			textView.setText(text[position]);
			picView.setVisibility(View.GONE);
		}
		
		return rowView;
	}
}
