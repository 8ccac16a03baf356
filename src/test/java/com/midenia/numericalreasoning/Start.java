/*
 * Runs as a test so one tab can be shown without a device. It builds the start screen and prints
 * the tab labels, with the chosen one in brackets. It then launches the chosen tab's activity and
 * lets the main looper run for about five seconds. Last, it prints every visible text and saves
 * the screen as a PNG.
 */
package com.midenia.numericalreasoning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start command (see README): opens MainPage, does the tab host's part for tab N
 * (-Dtab=N, default 0), prints the tab labels and the screen's texts and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		MainPage main = Robolectric.setupActivity(MainPage.class);
		ShadowTabHost host = shadowOf(main.getTabHost());
		String[] tags = {"Tests", "Review", "Settings"};
		// Reads the tab index from a system property, 0 when unset; a value above 2 throws at the
		// tags lookup below.
		int tab = Integer.getInteger("tab", 0);
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = host.getSpecByTag(tags[i]);
			System.out.println((i == tab ? "[" : " ") + shadowOf(spec).getIndicatorLabel() + (i == tab ? "]" : " "));
		}
		Intent intent = shadowOf(host.getSpecByTag(tags[tab])).getContentAsIntent();
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Five hundred rounds of idling with a 10 ms sleep give background loading time to post
		// its results; unlike waitFor, the loop has no end condition.
		for (int i = 0; i < 500; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist for the file to open.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/screen.png");
	}

	private static void printTexts(View v) {
		// A hidden view hides its whole subtree, so nothing under it is printed.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
