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
public class AnswerListAdapter extends ArrayAdapter<String>{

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
	
    /*should we give results?*/
    private final boolean showResult;
    
	/**
	 * Constructor
	 * @param context - context
	 * @param text - array list containg current labels
	 * @param pic - array list containg current images
	 * @param answeredItems - array list containg all marked items
	 * @param hintUsed - was hint pressed?
	 * @param showResult - should we give results?
	 * @param answersList - answers list
	 */
	public AnswerListAdapter(Context context, String[] text, String[] pic, ArrayList<Boolean> answeredItems, boolean hintUsed, boolean showResult, ArrayList<Boolean> answersList) {
		// The adapter counts and indexes its rows by text, so pic, answeredItems and answersList
		// must hold at least as many entries as text.
		super(context, R.layout.answer, text);
		this.context = context;
		this.text = text;
		this.answeredItems = answeredItems;
		this.hintUsed = hintUsed;
		this.showResult = showResult;
		this.answersList = answersList;
		this.pic = pic;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every row is inflated again and convertView is never reused, so a row shows only the
		// state given to this adapter.
		View rowView = inflater.inflate(R.layout.answer, parent, false);
		LinearLayout answer = (LinearLayout) rowView.findViewById(R.id.answer);
		LinearLayout answer_border = (LinearLayout) rowView.findViewById(R.id.answer_border);
		TextView textView = (TextView) rowView.findViewById(R.id.answer_txt);
		ImageView picView = (ImageView) rowView.findViewById(R.id.answer_pic);
		
		answer.setBackgroundResource(R.drawable.answer_background);
		
		// The backgrounds are applied in order and the last one wins: a used hint overrides the
		// answered look.
		if(answeredItems.get(position))
			answer.setBackgroundResource(R.drawable.answer_background_answered);
		
		if(hintUsed)
			answer.setBackgroundResource(R.drawable.answer_background_not_clicked);
		
		// Only the border marks correct answers here; wrong picks get no border of their own.
		if(showResult){
			if(answersList.get(position))
				answer_border.setBackgroundResource(R.drawable.answer_background_correct);
		}
		
		// An empty picture name means a text answer; a non-empty one is shown as an image and the
		// text is hidden.
		if(pic[position].length() > 0){
			// The last four characters are dropped as a file extension, e.g. "Chart1.png" becomes
			// "Chart1", then lowercased to "chart1" to match a drawable name. A name shorter than
			// four characters throws.
			String mDrawableName = pic[position].substring(0, pic[position].length()-4);
			// getIdentifier returns 0 when no drawable has that name.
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
