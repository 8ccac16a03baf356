/*
 * Builds one list row per test name, inflating each row from its own layout and showing the name,
 * the latest stored percentage for that name from Statistics.NumericalReasoningStat, and a check
 * mark on the selected position.
 */
package com.midenia.numericalreasoning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListViewAdapter extends ArrayAdapter<String>{

	private final String[] text;
    private final Context context;
    private final int layout[];
    private int selectedTest = 0;
	
	public ListViewAdapter(Context context, String[] text, int layout[], int selectedTest ) {
		// Only layout[0] goes to the superclass, but getView inflates layout[position], so layout
		// needs at least one entry per item in text.
		super(context, layout[0], text);
		this.context = context;
		this.text = text;
		this.layout = layout;
		this.selectedTest = selectedTest;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(layout[position], parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.Text);
		TextView lastResult = (TextView) rowView.findViewById(R.id.last_result);
		
		ImageView selectionImage = (ImageView) rowView.findViewById(R.id.check);
		textView.setText(text[position]);
		
		/*init numerical reasoning*/
		if( Statistics.NumericalReasoningStat.get(text[position]).size() == 0)
			lastResult.setText("");
		else
			lastResult.setText(String.valueOf(Statistics.NumericalReasoningStat.get(text[position]).get(Statistics.NumericalReasoningStat.get(text[position]).size()-1))+"% correct");
		
		// A selectedTest of -2 blanks every score label, and since no position equals -2, every
		// row then shows no_check.
		if(selectedTest == -2)
			lastResult.setText("");
		
		if(selectedTest == position)
			selectionImage.setImageResource(R.drawable.check);
		else
			selectionImage.setImageResource(R.drawable.no_check);
		
		return rowView;
	}
}
