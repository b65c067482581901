/*
 * Starts ProviderServer on the sample accounts file, points both provider URLs at it and launches
 * ActivityMain under Robolectric. It then follows each activity the top screen starts until none
 * is left, and prints the top screen's name and the text of its visible text views. The server is
 * stopped in finally, so a failed launch doesn't leave it running.
 */
package org.zentenor.mobisoft.consovideotron;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.zentenor.mobisoft.AppTestRunner;
import org.robolectric.Shadows;
import org.zentenor.stubs.ProviderServer;

/**
 * The host's part, for README's start command (not part of the test run): starts the provider
 * stand-in server on 127.0.0.1, points the provider URLs at it, launches the launcher activity
 * under Robolectric, follows the screens it opens and prints the text of the one on top.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The path is resolved against the working directory.
		ProviderServer server = new ProviderServer(0, new File("stubs/sample-accounts.json")).start();
		System.setProperty("consotron.url.videotron", server.getBaseUrl());
		System.setProperty("consotron.url.ebox", server.getBaseUrl());
		try {
			Activity top = Robolectric.buildActivity(ActivityMain.class).setup().get();
			Intent next;
			// Each started intent is built and set up in turn, so a screen that opens another at
			// start leads to that one; the loop ends at the first screen that starts nothing.
			while ((next = Shadows.shadowOf(top).getNextStartedActivity()) != null) {
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				top = Robolectric.buildActivity(screen, next).setup().get();
			}
			System.out.println("== " + top.getClass().getSimpleName());
			print(top.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private void print(View view) {
		// An invisible view hides its whole subtree, so its children are skipped too; empty texts
		// are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
