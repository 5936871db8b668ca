/*
 * Drives the package list, user info, dictionary list, web page and login screens under
 * Robolectric as the signed-in account ann. It checks what they show, what they save to the shared
 * preferences and MyProperties, and which screen they open next. The screens load their lists on
 * background threads and post back to the main looper, so the helpers pump that looper. list waits
 * for an adapter with the expected rows, loads counts adapter swaps, and idle drains what remains.
 * Row 0 of each list is the pull-to-refresh header, so rows and names start at position 1.
 */
package com.ixberio;

import static com.ixberio.Wews.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberio.Data.CategoryData;
import com.ixberio.Data.WordData;
import com.ixberio.util.Dictionary;
import com.ixberio.util.MyProperties;
import com.ixberio.util.StaticVars;
import com.ixberio.util.WordObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
	@Before
	public void setUp() throws Exception {
		Wews.restart();
		Wews.signIn("ann@example.com", "ann123");
	}

	/**
	 * Formats a string resource with arguments, e.g. s(R.string.selected_package, "Colours", "0",
	 * "6") for the toast that follows a download.
	 */
	private static String s(int id, Object... args) {
		return String.format(RuntimeEnvironment.getApplication().getString(id), args);
	}

	private static <T extends Activity> T start(Class<T> c, String key, String value) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		i.putExtra(key, value);
		// The session is copied from MyProperties, so a test that clears it there also starts the
		// screen without one.
		i.putExtra("com.ixberio.sesData", MyProperties.getInstance().sesData);
		// setup runs create, start and resume, so the screen's first load has begun by the time
		// this returns.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Runs main-looper tasks one by one until the list got n new adapters. */
	private static void loads(ListView lv, int n) throws Exception {
		ListAdapter last = lv.getAdapter();
		// Each finished load sets a new adapter, so identity changes count loads; sleeping while
		// idle gives the background thread time to post, and 3000 turns bound the wait.
		for (int i = 0; i < 3000 && n > 0; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(5);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
			if (lv.getAdapter() != last) {
				last = lv.getAdapter();
				n--;
			}
		}
		// n above 0 means fewer adapter swaps arrived than expected within the bound.
		assertEquals(0, n);
		// Runs whatever was posted together with the last swap before the test looks at the
		// screen.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<View> rows(ListView lv) {
		List<View> r = new ArrayList<View>();
		// Starts at 1 to skip the header, so rows(lv).get(0) is the first data row, which is
		// adapter position 1.
		for (int i = 1; i < lv.getAdapter().getCount(); i++)
			r.add(lv.getAdapter().getView(i, null, lv));
		return r;
	}

	private static List<String> names(ListView lv) {
		List<String> r = new ArrayList<String>();
		for (View v : rows(lv))
			r.add(((TextView) v.findViewById(R.id.categoryName)).getText().toString());
		return r;
	}

	private static ListView list(final Activity a, final int rows) throws Exception {
		final ListView lv = (ListView) a.findViewById(android.R.id.list);
		// rows + 1 counts the header; the assertion fails once idleUntil gives up.
		assertTrue(Wews.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 1));
		return lv;
	}

	private static PackageListActivity packages() {
		return start(PackageListActivity.class, "com.ixberio.packageType", "all");
	}

	/**
	 * The top-level names in the order the server gives them.
	 */
	private static final List<String> TOP = Arrays.asList("Everyday English", "Travel", "Colours");

	private static void answer(AlertDialog d, int button) {
		// getButton only works on a shown dialog; idle then runs whatever the click posted.
		d.getButton(button).performClick();
		idle();
	}

	private static AlertDialog click(ListView lv, int pos) {
		// The position counts the header, so position 3 is the third data row, Colours.
		lv.performItemClick(null, pos, pos);
		// The newest alert dialog shown, which is the one this click opened when it opens one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void choosingAPackageSavesItDownloadsItsWordsAndShowsItsStatus() throws Exception {
		PackageListActivity a = packages();
		ListView lv = list(a, 3);
		assertEquals(TOP, names(lv));
		View travel = rows(lv).get(1), colours = rows(lv).get(2);
		// Travel is a category with a sub-level, so its count and rating stay hidden; Colours is a
		// package and shows its 6 words.
		assertEquals(View.INVISIBLE, travel.findViewById(R.id.downloadRatingBar).getVisibility());
		assertEquals(View.INVISIBLE, travel.findViewById(R.id.countLabel).getVisibility());
		assertEquals(View.VISIBLE, colours.findViewById(R.id.downloadRatingBar).getVisibility());
		assertEquals("6 words", ((TextView) colours.findViewById(R.id.countLabel)).getText().toString());

		AlertDialog d = click(lv, 3);
		assertEquals(s(R.string.ask_selected_package), shadowOf(d).getTitle().toString());
		answer(d, AlertDialog.BUTTON_POSITIVE);
		// The choice goes to both the preferences and MyProperties before the activity finishes.
		assertEquals(104, prefs().getInt("currentPackageId", 0));
		assertEquals("Colours", prefs().getString("currentPackageName", ""));
		assertEquals(104, MyProperties.getInstance().currentPackageId);
		assertEquals("Colours", MyProperties.getInstance().currentPackageName);
		assertTrue(ShadowToast.showedToast(s(R.string.package_saved, "Colours")));
		assertTrue(a.isFinishing());
		// The word download goes on after finish; its toast carries the package name, "0" and "6",
		// matching the 6 words stored in WordData.
		assertTrue(Wews.idleUntil(() -> ShadowToast.showedToast(s(R.string.selected_package, "Colours", "0", "6"))));
		List<WordObj> words = new WordData(RuntimeEnvironment.getApplication()).GetAll();
		assertEquals(6, words.size());
		// Every stored word belongs to package 104, so the download kept no other package's words.
		for (WordObj w : words)
			assertEquals(104, w.getPackageDefId());
	}

	@Test
	public void categoriesGoDownAndUpAndAHiddenEntryDoesNotShiftTheRows() throws Exception {
		PackageListActivity a = packages();
		ListView lv = list(a, 3);
		// Travel at position 2 is a category, so the click loads its children instead of asking
		// for confirmation.
		click(lv, 2);
		loads(lv, 1);
		assertEquals(Arrays.asList("...", "Travel Phrases"), names(lv));
		// Position 1 is now the "..." row, which goes back up to the top level.
		click(lv, 1);
		loads(lv, 1);
		assertEquals(TOP, names(lv));
		click(lv, 2);
		loads(lv, 1);

		// As the test's name says, this level holds a hidden entry; position 2 must still reach
		// Travel Phrases, the row shown there.
		AlertDialog d = click(lv, 2);
		assertTrue(shadowOf(d).getMessage().toString().startsWith("Travel Phrases"));
		// Declining keeps the screen open and saves nothing, so the default 0 comes back.
		answer(d, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		assertEquals(0, prefs().getInt("currentPackageId", 0));
		answer(click(lv, 2), AlertDialog.BUTTON_POSITIVE);
		assertEquals(106, prefs().getInt("currentPackageId", 0));
		assertEquals("Travel Phrases", prefs().getString("currentPackageName", ""));
		// The toast after the download reports 20 words for Travel Phrases.
		assertTrue(Wews.idleUntil(() -> ShadowToast.showedToast(s(R.string.selected_package, "Travel Phrases", "0", "20"))));
	}

	@Test
	public void pullToRefreshReloadsAndTheMenuOpensPracticeOrExits() throws Exception {
		// a stored copy, longer than the service's list, answers the first load
		String old = "";
		for (int i = 1; i <= 4; i++)
			old += "anyType{name=Old " + i + "; address=x; top=0; left=" + i + "; type=0; voice=true; }\n";
		new CategoryData(RuntimeEnvironment.getApplication()).insert(StaticVars.CategoryData,
				MyProperties.getInstance().sesData.getId() + "_0", old, "2024-01-01");
		PackageListActivity a = packages();
		// Four rows show the stored copy answered, not the service's list of three.
		ListView lv = list(a, 4);
		List<String> stored = names(lv);
		View header = lv.getAdapter().getView(0, null, lv);
		// Clicking the header starts a refresh, as a pull would.
		header.performClick();
		// the rows shown stay whole while the new list comes in, and the refresh ends with it
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		assertEquals(stored, names(lv));
		TextView label = header.findViewById(com.markupartist.android.widget.pulltorefresh.R.id.pull_to_refresh_text);
		String done = Wews.str(com.markupartist.android.widget.pulltorefresh.R.string.pull_to_refresh_tap_label);
		// Pumps the looper until the header label returns to the tap text, which marks the end of
		// the refresh.
		for (int i = 0; i < 3000 && !label.getText().toString().equals(done); i++)
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(5);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(done, label.getText().toString());
		// The service's answer has now replaced the stored rows.
		assertEquals(TOP, names(lv));
		idle();

		// Menu item 1 opens the quiz with packageType "self" and keeps the list open; item 0 then
		// finishes it.
		shadowOf(a).clickMenuItem(1);
		Intent quiz = shadowOf(a).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
		assertEquals("self", quiz.getStringExtra("com.ixberio.packageType"));
		assertFalse(a.isFinishing());
		shadowOf(a).clickMenuItem(0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutASessionTheListSendsToLoginAndLeavesNoDialog() throws Exception {
		MyProperties.getInstance().sesData = null;
		PackageListActivity a = packages();
		// The last dialog shown must end up closed before the screen sends the user to Login.
		assertTrue(Wews.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static int row(ListView lv, int title) {
		// Info rows keep their title in engWord; -1 when no row has the title.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((WordObj) lv.getAdapter().getItem(i)).getEngWord().equals(s(title)))
				return i;
		return -1;
	}

	private static String value(ListView lv, int title) {
		// An info row's shown value sits in source.
		return ((WordObj) lv.getAdapter().getItem(row(lv, title))).getSource();
	}

	private static Intent tap(InfoActivity a, int title) {
		ListView lv = a.getListView();
		lv.performItemClick(null, row(lv, title), 0);
		// Null when the row opens a dialog instead of a screen, as the word-count row does below.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void userInfoShowsTheSettingsAndEachRowOpensItsScreen() throws Exception {
		// Written before start, so the info screen reads these values when it builds its rows.
		prefs().edit().putString("currentPackageName", "Food").putString("DictionaryWebAddress", "http://d/[word]").commit();
		InfoActivity a = start(InfoActivity.class, "x", "");
		ListView lv = a.getListView();
		assertEquals("Ann Lee", value(lv, R.string.name_lastname));
		// Row 1 joins two account values with " / ".
		assertEquals("annie / ann@example.com", ((WordObj) lv.getAdapter().getItem(1)).getSource());
		assertEquals(Locale.getDefault().getDisplayLanguage(), value(lv, R.string.current_locale));
		// Ann has a rate row; the demo account below has none.
		assertTrue(row(lv, R.string.rate_header) > 0);
		assertEquals("Food", value(lv, R.string.word_package));
		assertEquals("10 words", value(lv, R.string.active_word_count));
		assertEquals("http://d/[word]", value(lv, R.string.current_dict_site));

		Intent i = tap(a, R.string.word_package);
		assertEquals(PackageListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("all", i.getStringExtra("com.ixberio.packageType"));
		assertEquals(DictionaryList.class.getName(), tap(a, R.string.current_dict_site).getComponent().getClassName());
		assertNull(tap(a, R.string.active_word_count));
		// The third choice, index 2, sets 30 words, which is saved and shown at once.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		assertEquals(30, prefs().getInt("wordCountInSet", 0));
		assertEquals("30 words", value(a.getListView(), R.string.active_word_count));
		i = tap(a, R.string.logout);
		assertEquals(Login.class.getName(), i.getComponent().getClassName());
		// changeSession 1 tells Login this is a log-out.
		assertEquals(1, i.getIntExtra("com.ixberio.changeSession", -1));
		assertTrue(a.isFinishing());

		Wews.signIn("demo", "demo");
		InfoActivity demo = start(InfoActivity.class, "x", "");
		assertEquals(-1, row(demo.getListView(), R.string.rate_header));
		shadowOf(demo).clickMenuItem(0);
		assertTrue(demo.isFinishing());
	}

	@Test
	public void confirmingADictionarySavesIt() throws Exception {
		DictionaryList a = start(DictionaryList.class, "x", "");
		ListView lv = list(a, 3);
		// Position 2 is the second dictionary, after the header.
		AlertDialog d = click(lv, 2);
		assertEquals(s(R.string.select_online_site), shadowOf(d).getTitle().toString());
		answer(d, AlertDialog.BUTTON_POSITIVE);
		String sesli = "http://www.seslisozluk.net/[word]-nedir-ne-demek/";
		assertEquals(sesli, prefs().getString("DictionaryWebAddress", null));
		assertEquals("Sesli Sozluk", prefs().getString("DictionaryName", null));
		// The session in MyProperties also takes the new address, so other screens use it without
		// a new sign-in.
		assertEquals(sesli, MyProperties.getInstance().sesData.getDictionary());
		assertEquals(s(R.string.dict_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void dictionaryListDeclinesPreviewsAndRefreshes() throws Exception {
		DictionaryList a = start(DictionaryList.class, "x", "");
		ListView lv = list(a, 3);
		// Declining the third dictionary leaves the preferences without an address.
		answer(click(lv, 3), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs().contains("DictionaryWebAddress"));
		assertFalse(a.isFinishing());

		// A long click previews position 1's site with the sample word "hello" and saves nothing.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebLayoutActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://en.wiktionary.org/wiki/[word]", web.getStringExtra("com.ixberio.DictionarySite"));
		assertEquals("hello", web.getStringExtra("com.ixberio.SearchWord"));

		// The header click refreshes, and loads waits for two adapter swaps; afterwards position
		// 3, the last of three dictionaries, is Tureng.
		lv.getAdapter().getView(0, null, lv).performClick();
		loads(lv, 2);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("Tureng", ((Dictionary) lv.getItemAtPosition(3)).getName());
	}

	private static String loaded(Intent i) {
		WebLayoutActivity w = Robolectric.buildActivity(WebLayoutActivity.class, i).setup().get();
		// setup runs the page's load, so the last loaded URL is the one the screen built.
		return shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static Intent web(String site, String word) {
		return new Intent(RuntimeEnvironment.getApplication(), WebLayoutActivity.class)
				.putExtra("com.ixberio.DictionarySite", site).putExtra("com.ixberio.SearchWord", word);
	}

	@Test
	public void theDictionaryPageLoadsTheSiteWithTheWord() throws Exception {
		// The [word] placeholder in the site address is replaced by the search word.
		assertEquals("http://en.wiktionary.org/wiki/house", loaded(web("http://en.wiktionary.org/wiki/[word]", "house")));
	}

	@Test
	public void forgotPasswordOpensTheResetPageWithTheEncodedEmail() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.txt_username)).setText("ann+x@example.com");
		login.findViewById(R.id.forgot_button).performClick();
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals("forgotmypassword", i.getStringExtra("com.ixberio.DictionarySite"));
		assertEquals("ann+x@example.com", i.getStringExtra("com.ixberio.SearchWord"));
		String url = loaded(i);
		// The "forgotmypassword" marker makes the page open the reset address with act=frg and the
		// encoded e-mail instead of a dictionary site.
		assertTrue(url, url.endsWith("WordUser?act=frg&email=ann%2Bx%40example.com"));
	}
}
