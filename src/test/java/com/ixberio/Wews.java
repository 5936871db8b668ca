/*
 * Shared test plumbing. restart() stops any earlier replacement server and starts one from the
 * stubs data file. It publishes the server's URL in the ixberio.serviceUrl system property and
 * resets the MyProperties singleton fields, so every test starts signed out against new in-memory
 * service state. The other helpers sign in directly, pump the main looper while polling, and read
 * preferences, strings and view text.
 */
package com.ixberio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;

import java.net.URL;

import org.robolectric.RuntimeEnvironment;

import wews.WewsServer;

/**
 * Test helper: a fresh WEWS replacement from stubs/ for each test, always at the same address,
 * which the address setting names, and the app's process-wide state cleared.
 */
public final class Wews {
	private static WewsServer server;
	/**
	 * Zero until the first start, which lets the server choose a free port. Later restarts reuse
	 * that port, so the service URL stays the same across tests.
	 */
	private static int port;

	public static void restart() throws Exception {
		if (server != null)
			server.stop();
		server = WewsServer.start(port, "stubs/wews-data.txt");
		port = new URL(server.url()).getPort();
		System.setProperty("ixberio.serviceUrl", server.url());
		MyProperties properties = MyProperties.getInstance();
		properties.sesData = null;
		properties.wordList = null;
		properties.activeWord = null;
		properties.currentPackageId = 0;
		properties.currentPackageName = null;
		properties.IsMember = false;
		properties.setWordCountInSet(0);
	}

	/** Signs in through the service, as Login does, and keeps the session for every screen. */
	public static SesData signIn(String user, String password) {
		SesData sesData = new IxberioService().Login(user, password);
		MyProperties.getInstance().sesData = sesData;
		return sesData;
	}

	/** The replacement answers one call at a time under its own lock: holding it holds every answer back. */
	public static Object answers() {
		return server;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean idleUntil(Condition condition) throws Exception {
		// 1000 rounds with a 10 ms sleep each give the ten-second bound. The sleep lets other
		// threads progress between idles.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
	}

	public static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public interface Condition {
		boolean holds() throws Exception;
	}
}
