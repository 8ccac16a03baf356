/*
 * Shows the settings screen and handles its buttons, each handler a public method that takes the
 * clicked View. One handler resets the stored practice statistics after a confirm dialog. The
 * others each open a link held in a string resource.
 */
package com.midenia.numericalreasoning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class Settings extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
    }
	
	public void OnBtnResetPracticeStat(View v) 
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Nothing changes unless Reset is pressed; Cancel, or dismissing the dialog, just closes
		// it.
		builder.setMessage(getString(R.string.ResetStatisticsTxt)).setTitle(
				getString(R.string.ResetStatistics)).setCancelable(true)
				.setPositiveButton(getString(R.string.Reset),
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int id) 
							{
								//Reset statistics
								Statistics.NumericalReasoningStat = Statistics
										.getStatisticsFromPref(getApplicationContext());
								for (String s : Statistics.NumericalReasoningStat.keySet()) 
								{
									Statistics.NumericalReasoningStat.get(s).clear();
								}
								Statistics
										.setStatisticsToPref(
												getApplicationContext(),
												Statistics.NumericalReasoningStat);
								Toast.makeText(
										Settings.this,
										getString(R.string.StatisticsWasReset),
										Toast.LENGTH_LONG).show();
							}
						})
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int id) 
							{
								// Do nothing.
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	public void FollowTwitter(View v) 
    {
		 // ACTION_VIEW hands the URI to whichever app handles it; when none is installed,
		 // startActivity throws ActivityNotFoundException.
		 Intent browse = new Intent(Intent.ACTION_VIEW, 
	            Uri.parse(getString(R.string.UriTwitter)));

	     startActivity(browse);
    }
	
	
	public void JoinGoogle(View v) 
    {
		 Intent browse = new Intent(Intent.ACTION_VIEW, 
	            Uri.parse(getString(R.string.UriGoogle)));

	     startActivity(browse);
    }
	
	public void JoinFacebook(View v) 
    {
		 Intent browse = new Intent(Intent.ACTION_VIEW, 
	            Uri.parse(getString(R.string.UriFacebook)));

	     startActivity(browse);
    }
}
