/*
 * Builds the start screen as a tab host of three tabs, each embedding its own activity through an
 * explicit intent.
 */
package com.midenia.numericalreasoning;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The start screen: three tabs, Tests, Review and Settings.
 */
public class MainPage extends TabActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		// The tag strings are how the tabs are found again by tag, so renaming one breaks any
		// lookup by that tag.
		tabHost.addTab(tabHost.newTabSpec("Tests").setIndicator(getString(R.string.Tests))
				.setContent(new Intent(this, TestSelectionPage.class)));
		tabHost.addTab(tabHost.newTabSpec("Review").setIndicator(getString(R.string.Review))
				.setContent(new Intent(this, StatisticsPage.class)));
		tabHost.addTab(tabHost.newTabSpec("Settings").setIndicator(getString(R.string.Settings))
				.setContent(new Intent(this, Settings.class)));
	}
}
