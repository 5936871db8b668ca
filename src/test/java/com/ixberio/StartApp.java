/*
 * Runs the app once, outside the assertions, and prints what its first screen shows. A WewsServer
 * is started on a free port and its address is published as a system property. The launcher
 * activity named by the manifest is built and its view tree printed, then the server is stopped.
 */
package com.ixberio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wews.WewsServer;

/**
 * The start example (README: mvn test -Dtest=StartApp). Android's part, the host that creates the
 * launcher activity, is Robolectric's here: it starts the WEWS replacement from stubs/, points
 * the address setting at it, launches the manifest's launcher activity and prints its screen.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; url() then gives the address actually used.
		WewsServer server = WewsServer.start(0, "stubs/wews-data.txt");
		System.setProperty("ixberio.serviceUrl", server.url());
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ixberio");
		// The launcher class is resolved from the intent's component name, so whichever activity
		// the manifest declares as launcher is started.
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
		System.out.println("Screen " + screen.getSimpleName() + " (service at " + server.url() + "):");
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	/**
	 * Walks the tree depth first. EditText is a TextView, so it is checked first and prints its
	 * hint and text even when hidden; other text views print only when shown.
	 */
	private static void print(View view) {
		if (view instanceof EditText)
			System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
		else if (view instanceof TextView && view.isShown())
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
