/*
 * Robolectric tests of sign-in and the main menu, each run against a replacement service that
 * setUp restarts through Wews.restart, which also clears the shared MyProperties state. signIn
 * drives the real Login screen: it types the credentials, clicks, waits for a result and returns
 * the activity Login started, or null when sign-in failed. The tests then check the session parcel
 * carried under "com.ixberio.sesData", and that each menu button launches its screen with that
 * same session.
 */
package com.ixberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		Wews.restart();
	}

	private Intent signIn(String user, String password) throws Exception {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.txt_username)).setText(user);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		// Polls because the login result may reach the main looper only later. Either a finish
		// (success) or a toast (failure) ends the wait. If neither comes within the time limit,
		// idleUntil's false result is ignored and the next line gives null.
		Wews.idleUntil(new Wews.Condition() {
			public boolean holds() {
				return login.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// Robolectric returns null here when Login started nothing, which is what
		// aWrongPasswordShowsCannotLogin relies on.
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void rightPasswordsOpenTheMainMenuWithEachUsersSession() throws Exception {
		Intent menu = signIn("ann@example.com", "ann123");
		assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
		SesData ann = menu.getParcelableExtra("com.ixberio.sesData");
		assertEquals(1, ann.getId());
		assertEquals("Lee", ann.getLastName());
		// Login must also keep the session process-wide, not only pass it in the intent; the guid
		// shows both come from this one sign-in.
		assertEquals(ann.getGuid(), MyProperties.getInstance().sesData.getGuid());

		// A second sign-in without restarting the service must still yield the other account's own
		// session, not Ann's.
		SesData demo = signIn("demo", "demo").getParcelableExtra("com.ixberio.sesData");
		assertEquals(2, demo.getId());
		assertTrue(demo.isDemoUser());
	}

	@Test
	public void eachMainMenuButtonOpensItsScreenWithTheSession() throws Exception {
		// Signs in straight through the service and skips the Login screen, so this test covers
		// the menu alone.
		SesData ann = Wews.signIn("ann@example.com", "ann123");
		Intent menuIntent = new Intent().putExtra("com.ixberio.sesData", ann);
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, menuIntent).setup().get();
		int[] buttons = { R.id.quiz_button, R.id.practice_button, R.id.package_button, R.id.report_button,
				R.id.user_button };
		Class<?>[] screens = { QuizActivity.class, PracticePageActivity.class, PackageListActivity.class,
				Report.class, InfoActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own launch only.
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(ann.getGuid(), ((SesData) intent.getParcelableExtra("com.ixberio.sesData")).getGuid());
			if (screens[i] == PackageListActivity.class)
				assertEquals("all", intent.getStringExtra("com.ixberio.packageType"));
			// the screen starts from that intent without a crash
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
			// Runs the work the screen posted during setup, so a crash there fails in this
			// iteration rather than in a later one.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aWrongPasswordShowsCannotLogin() throws Exception {
		assertEquals(null, signIn("ann@example.com", "wrong"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_login), ShadowToast.getTextOfLatestToast());
	}
}
