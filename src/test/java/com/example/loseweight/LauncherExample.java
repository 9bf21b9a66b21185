package com.example.loseweight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher in Robolectric, the host, and prints what the main screen
 * shows. Run it with the command in README.md; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {

	@Test
	public void start() throws Exception {
		ShowActivity splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		SwitcherItem page = (SwitcherItem) main.mSwitcher.getCurrentView().getTag();
		System.out.println("Titles: " + page.text1.getText() + " | " + page.text2.getText() + " | "
				+ page.text3.getText() + " | " + page.text4.getText());
		System.out.println("Page dots: " + main.mPointLinearLayout.getChildCount());
		System.out.println("Version: " + main.mVersionText.getText());
	}
}
