/*
 * Renders review rows: each row uses its own layout id from layout[position], shows text[position]
 * as its title and results[position] as an attempt count, and the three arrays are read by the
 * same position.
 */
package com.midenia.numericalreasoning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ReviewListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] text;
	private final int[] layout;
	private int[] results;

	public ReviewListAdapter(Context context, String[] text, int[] layout, int [] results) {
		// layout[0] is only the default resource for the superclass; getView inflates a layout per
		// position.
		super(context, layout[0], text);
		this.context = context;
		this.text = text;
		this.layout = layout;
		this.results = results;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		// A new row is inflated on every call and convertView is ignored, since rows can differ in
		// layout.
		rowView = inflater.inflate(layout[position], parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.Text);
		TextView lastResult = (TextView) rowView.findViewById(R.id.last_result);
		ImageView check = (ImageView) rowView.findViewById(R.id.check);
		textView.setText(text[position]);
		String lastResultTxt = "";
		
		// Only exactly 1 uses the singular string; 0 and 3 both use the plural one.
		if (results[position] ==1){
			lastResultTxt = "1"+ " "+ context.getString(R.string.attempt);
		}else {
			lastResultTxt = String.valueOf(results[position])+ " "+ context.getString(R.string.attempts);
		}
		lastResult.setText(lastResultTxt);
		Button btn = (Button) rowView.findViewById(R.id.review_plot);

		// A focusable button would take focus from the row and stop list item clicks.
		btn.setFocusable(false);

		return rowView;
	}

}
