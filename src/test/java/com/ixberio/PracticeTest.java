/*
 * Robolectric tests drive PracticePageActivity and Report against the service that Wews sets up.
 * Each test calls Wews.restart, signs in, writes the package choice into preferences and starts a
 * screen with the session in its intent. It then waits through Wews.idleUntil until the screen's
 * background results reach the main looper. Cards move by synthetic touch pairs, and status
 * changes go through confirmation dialogs. Both are checked on screen (counter, card texts,
 * toasts) and again through IxberioService calls. tearDown must see the screen's threads gone and
 * the looper drained before the next setUp runs.
 */
package com.ixberio;

import static com.ixberio.Wews.str;
import static com.ixberio.Wews.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberio.Data.CategoryData;
import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;
import com.ixberio.util.StaticVars;
import com.ixberio.util.WordObj;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
	/**
	 * Session returned by the sign-in: intent() puts it into every started screen, and hasWord
	 * queries the service under its guid.
	 */
	SesData s;

	/**
	 * Runs before every test: Wews.restart comes first, then the sign-in whose session the helpers
	 * below rely on.
	 */
	@Before
	public void setUp() throws Exception {
		Wews.restart();
		s = Wews.signIn("ann@example.com", "ann123");
	}

	/**
	 * Lets the screen's threads end and their messages land within the test: one that lands while
	 * the next test sets up stops that test.
	 */
	@After
	public void tearDown() throws Exception {
		// Any live thread whose class name starts with PracticePageActivity's name still counts as
		// running; Java names nested and anonymous classes with that prefix. Only when none remain
		// is the main looper also required to be idle. assertTrue fails the test if idleUntil
		// gives up.
		assertTrue(Wews.idleUntil(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getName().startsWith(PracticePageActivity.class.getName()))
					return false;
			return shadowOf(Looper.getMainLooper()).isIdle();
		}));
	}

	/**
	 * Writes the package id, its display name and the words per set; commit makes them visible
	 * before the activity is built, as the first test's "1/10" and "Animals" show.
	 */
	private void prefs(int pkg, String name, int count) {
		Wews.prefs().edit()
				.putInt("currentPackageId", pkg).putString("currentPackageName", name)
				.putInt("wordCountInSet", count).commit();
	}

	/**
	 * Every screen gets the session as the sesData extra; the dictionary case in the first test
	 * shows the screen still works when that extra is its only copy.
	 */
	private Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("com.ixberio.sesData", s);
	}

	/**
	 * setup() runs create, start and resume, but the order counter is filled only later, so this
	 * waits for it to be non-empty before returning the activity.
	 */
	private PracticePageActivity practice(Intent i) throws Exception {
		final PracticePageActivity a = Robolectric.buildActivity(PracticePageActivity.class, i).setup().get();
		assertTrue(Wews.idleUntil(() -> text(a, R.id.txtOrder).length() > 0));
		return a;
	}

	/**
	 * A down/up pair at the same height with differing x is a horizontal swipe. From 300 to 100
	 * moves forward (1/10 to 2/10); from 100 to 300 moves back, and back from the first card wraps
	 * to the last.
	 */
	private void swipe(PracticePageActivity a, float from, float to) {
		View v = a.findViewById(R.id.practice_layout);
		a.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 50, 0));
		a.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 50, 0));
	}

	/** Clicks a button that opens a dialog, confirms it and waits for the toast of the change. */
	private AlertDialog confirm(PracticePageActivity a, int button) throws Exception {
		a.findViewById(button).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Clearing toasts before the positive click lets the wait below see only the toast raised
		// by this change, not one left from an earlier step.
		ShadowToast.reset();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Wews.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		return d;
	}

	/** Lets the picture request (none for these words) come back before another request starts. */
	private static void settle() throws Exception {
		// The counter in the condition turns true on the 21st check, giving the looper a bounded
		// number of rounds; the result is ignored because the wait itself is the point.
		final int[] n = { 0 };
		Wews.idleUntil(() -> ++n[0] > 20);
	}

	/**
	 * The first entry with the same English word decides: true only if its status matches; a word
	 * absent from the list gives false.
	 */
	private boolean hasWord(int status, String word) {
		for (WordObj w : new IxberioService().GetLearnedWords(1, s.getGuid(), 1))
			if (w.getEngWord().equals(word))
				return w.getStatus() == status;
		return false;
	}

	@Test
	public void practiceShowsTheSetFlipsPlaysDescribesSpeaksAndOpensTheDictionary() throws Exception {
		prefs(101, "Animals", 10);
		final PracticePageActivity a = practice(intent(PracticePageActivity.class));
		// With 10 words per set the counter starts at 1/10, and a card shows the word type before
		// the word, as in "n. cat".
		assertEquals("1/10", text(a, R.id.txtOrder));
		assertEquals("n. cat", text(a, R.id.TextWord1));
		assertEquals("Animals", text(a, R.id.practicePackageName));
		assertNotNull(a.findViewById(R.id.frameLayout1).getBackground());

		// The cards live in three views that take turns. After one forward swipe the second word
		// sits in TextWord2; two backward swipes (2 to 1, then 1 to 10) wrap to the last word,
		// shown in TextWord3.
		swipe(a, 300, 100);
		assertEquals("2/10", text(a, R.id.txtOrder));
		assertEquals("n. dog", text(a, R.id.TextWord2));
		swipe(a, 100, 300);
		swipe(a, 100, 300);
		assertEquals("10/10", text(a, R.id.txtOrder));
		assertEquals("n. fish", text(a, R.id.TextWord3));

		// Play advances one card at once (10/10 wraps to 1/10), then one more each interval, so
		// 5.1 seconds reach 2/10. The second click pauses, and 11 idle seconds leave 2/10.
		a.findViewById(R.id.btn_playpause).performClick();
		assertEquals("1/10", text(a, R.id.txtOrder));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals("2/10", text(a, R.id.txtOrder));
		a.findViewById(R.id.btn_playpause).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("2/10", text(a, R.id.txtOrder));

		// The description button reveals the translation of the current card (dog, köpek) in that
		// card's own description view.
		a.findViewById(R.id.btn_desc).performClick();
		TextView desc = (TextView) a.findViewById(R.id.TextDescription2);
		assertEquals(View.VISIBLE, desc.getVisibility());
		assertEquals("köpek", desc.getText().toString());

		// The system answers the voice data check with CHECK_VOICE_DATA_PASS (1); the shadow
		// engine calls onInit itself when the looper runs.
		Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", check.getAction());
		// Handing back result code 1 for the check intent and idling the looper lets the engine
		// finish initialising, so the speak button then says the current card's word.
		shadowOf(a).receiveResult(check, 1, null);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_voice).performClick();
		a.findViewById(R.id.btn_speak).performClick();
		assertEquals("dog", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// With no dictionary address saved, the button shows a hint toast and opens
		// DictionaryList. Once the setting holds a pattern, it opens WebLayoutActivity with the
		// pattern unchanged and the current word as a separate extra.
		a.findViewById(R.id.btn_dictionary).performClick();
		assertEquals(str(R.string.can_select_dict), ShadowToast.getTextOfLatestToast());
		assertEquals(DictionaryList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Wews.prefs().edit()
				.putString("DictionaryWebAddress", "http://en.wiktionary.org/wiki/[word]").commit();
		a.findViewById(R.id.btn_dictionary).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebLayoutActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://en.wiktionary.org/wiki/[word]", web.getStringExtra("com.ixberio.DictionarySite"));
		assertEquals("dog", web.getStringExtra("com.ixberio.SearchWord"));
		// the session came with the intent alone
		MyProperties.getInstance().sesData = null;
		a.findViewById(R.id.btn_dictionary).performClick();
		assertEquals(WebLayoutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoplayStopsWhileTheScreenIsAwayAndGoesOnAfter() throws Exception {
		prefs(101, "Animals", 10);
		ActivityController<PracticePageActivity> c = Robolectric.buildActivity(PracticePageActivity.class,
				intent(PracticePageActivity.class)).setup();
		final PracticePageActivity a = c.get();
		assertTrue(Wews.idleUntil(() -> text(a, R.id.txtOrder).length() > 0));
		// Play moves straight from 1/10 to 2/10 here, the same immediate step as in the first
		// test.
		a.findViewById(R.id.btn_playpause).performClick();
		assertEquals("2/10", text(a, R.id.txtOrder));
		// While paused and stopped, 11 seconds pass without a step. After restart and resume, the
		// timer runs again and 5.1 seconds bring 3/10.
		c.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("2/10", text(a, R.id.txtOrder));
		c.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals("3/10", text(a, R.id.txtOrder));
	}

	@Test
	public void learnedAndKnownSendTheStatusAndBringANewWordOrFinish() throws Exception {
		prefs(101, "Animals", 10);
		final PracticePageActivity a = practice(intent(PracticePageActivity.class));
		// Waits until the picture of the first word's id has arrived, so the status request does
		// not overlap the picture request.
		assertTrue(Wews.idleUntil(() -> a.imageDict.containsKey("1001")));
		// Marking as learned needs both member status and an enabled button.
		assertTrue(MyProperties.getInstance().IsMember && a.findViewById(R.id.btn_learned).isEnabled());
		// The toast names both the removed word and the one brought in from the package. The
		// newcomer takes the removed card's place, and hasWord shows status 1 reached the service.
		AlertDialog d = confirm(a, R.id.btn_learned);
		assertEquals(str(R.string.remove_active_list), shadowOf(d).getTitle().toString());
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.contains("[cat] " + str(R.string.is_gone_)));
		assertTrue(toast, toast.contains("[rabbit] " + str(R.string.is_come_)));
		assertEquals("n. rabbit", text(a, R.id.TextWord1));
		assertTrue(hasWord(1, "cat"));

		// This package holds only six words, so the counter reads 1/6 even though the set size is
		// 10.
		prefs(104, "Colours", 10);
		final PracticePageActivity b = practice(intent(PracticePageActivity.class));
		assertEquals("1/6", text(b, R.id.txtOrder));
		settle();
		// Marking as known (status 2) with no word left to bring in gives the words_finished toast
		// and shrinks the set to five.
		confirm(b, R.id.btn_known);
		assertEquals(str(R.string.words_finished), ShadowToast.getTextOfLatestToast());
		assertTrue(hasWord(2, "red"));
		assertTrue(text(b, R.id.txtOrder), text(b, R.id.txtOrder).endsWith("/5"));
		// the last card goes too: the next slide wraps to the first
		swipe(b, 100, 300);
		// Two backward swipes reach the last card, 5/5; removing it leaves four cards and shows
		// the first, 1/4.
		swipe(b, 100, 300);
		assertEquals("5/5", text(b, R.id.txtOrder));
		settle();
		confirm(b, R.id.btn_known);
		assertTrue(Wews.idleUntil(() -> text(b, R.id.txtOrder).equals("1/4")));
	}

	@Test
	public void aWordMarkedWhileThePicturesLoadKeepsBothTheStatusAndThePictures() throws Exception {
		prefs(101, "Animals", 10);
		PracticePageActivity started;
		// Holding the monitor of Wews.answers() during setup makes any code that synchronizes on
		// the same object wait until this block ends.
		synchronized (Wews.answers()) {
			started = Robolectric.buildActivity(PracticePageActivity.class, intent(PracticePageActivity.class)).setup().get();
		}
		final PracticePageActivity a = started;
		// Polls up to 1000 times at 10 ms until the main looper has a task queued, then runs just
		// that one task inside the lock.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		// the words show and their pictures are asked for, and the user marks the first word
		synchronized (Wews.answers()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			assertEquals("1/10", text(a, R.id.txtOrder));
			// Makes the call a WEDialog makes when its button reporting 1 is pressed, with param
			// 1, while the lock is still held.
			a.onFinishEditDialog(1, "", 1);
		}
		// Both the second word's picture and the first word's new status must arrive; neither
		// request may drop the other.
		assertTrue(Wews.idleUntil(() -> a.imageDict.containsKey("1002") && hasWord(1, "cat")));
	}

	@Test
	public void practiceWithoutAPackageSendsTheUserToThePackageList() throws Exception {
		// With no package in preferences, the screen shows must_select_package, starts
		// PackageListActivity and finishes itself.
		PracticePageActivity a = Robolectric.buildActivity(PracticePageActivity.class,
				intent(PracticePageActivity.class)).setup().get();
		assertEquals(str(R.string.must_select_package), ShadowToast.getTextOfLatestToast());
		Intent i;
		// Skips started intents that carry no component, such as the voice data check that has
		// only an action, until the package list intent appears.
		do
			i = shadowOf(a).getNextStartedActivity();
		while (i.getComponent() == null);
		assertEquals(PackageListActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/**
	 * Takes three words of package 102 from the service and sets each word's status and source
	 * before passing them with the calling code, the way result and report screens hand words
	 * over.
	 */
	private Intent fromResults(int calling, int status, String source) {
		ArrayList<WordObj> words = new IxberioService().GetSplashWords(1, s.getGuid(), "", 102, 3);
		for (WordObj w : words) {
			w.setStatus(status);
			w.setSource(source);
		}
		return intent(PracticePageActivity.class).putExtra("com.ixberio.calling", calling)
				.putParcelableArrayListExtra("com.ixberio.wordList", words);
	}

	@Test
	public void practiceFromResultsAndReportsShowsTheirSignsAndRemovesWithoutReplacement() throws Exception {
		prefs(101, "Animals", 10);
		// Calling code 3 shows each word's source as the package name line and starts at the first
		// given word.
		PracticePageActivity r = practice(fromResults(3, 0, "wrong answers 2"));
		assertEquals("wrong answers 2", text(r, R.id.practicePackageName));
		assertEquals("n. bread", text(r, R.id.TextWord1));

		// Calling code 1 with learned words titles the screen learned_button and disables the
		// learned button.
		r = practice(fromResults(1, 1, ""));
		assertEquals(str(R.string.learned_button), text(r, R.id.practicePackageName));
		assertFalse(r.findViewById(R.id.btn_learned).isEnabled());

		// Calling code 2 shows the sign, leaves the name empty and counts only the three given
		// words.
		final PracticePageActivity a = practice(fromResults(2, 0, ""));
		assertEquals(View.VISIBLE, a.findViewById(R.id.practicesign).getVisibility());
		assertEquals("", text(a, R.id.practicePackageName));
		assertEquals("1/3", text(a, R.id.txtOrder));
		settle();
		a.findViewById(R.id.btn_learned).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Removal brings in no replacement: 1/3 becomes 1/2, and the next word moves onto the
		// first card.
		assertTrue(Wews.idleUntil(() -> text(a, R.id.txtOrder).equals("1/2")));
		assertTrue(hasWord(1, "bread"));
		assertEquals("n. cheese", text(a, R.id.TextWord1));
		assertTrue(ShadowToast.showedToast("[bread] " + str(R.string.is_gone_)));
		// removing the last card wraps to the first, which is shown
		swipe(a, 100, 300);
		assertEquals("2/2", text(a, R.id.txtOrder));
		settle();
		confirm(a, R.id.btn_learned);
		assertTrue(Wews.idleUntil(() -> text(a, R.id.txtOrder).equals("1/1")));
		confirm(a, R.id.btn_learned);
	}

	private static ListView list(Activity r) {
		return (ListView) r.findViewById(android.R.id.list);
	}

	/**
	 * findViewById returns the first match in the list, so this reads the first row's field, or
	 * null until rows exist; the waits below rely on that null.
	 */
	private static String row(Activity r, int id) {
		View v = list(r).findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	@Test
	public void reportShowsProgressPerPackageOpensWordListsAndRefreshes() throws Exception {
		// With no statuses set, the report title reads no_package_info.
		final Report empty = Robolectric.buildActivity(Report.class, intent(Report.class)).setup().get();
		assertTrue(Wews.idleUntil(() -> text(empty, R.id.txtReportTitle).equals(str(R.string.no_package_info))));

		IxberioService ws = new IxberioService();
		ws.SetWordStatus(1, s.getGuid(), 1001, 1);
		ws.SetWordStatus(1, s.getGuid(), 1002, 1);
		ws.SetWordStatus(1, s.getGuid(), 1003, 2);
		final Report r = Robolectric.buildActivity(Report.class, intent(Report.class)).setup().get();
		// The bars read 2 learned, 1 known and 21 others. The percent fits (2+1)*100/24 cut to 12,
		// and after the fourth mark below, 4*100/24 cut to 16.
		assertTrue(Wews.idleUntil(() -> "%12".equals(row(r, R.id.reportPercent))));
		assertEquals(str(R.string.all_packages), text(r, R.id.txtReportTitle));
		// The adapter holds two rows.
		assertEquals(2, list(r).getAdapter().getCount());
		assertEquals("2 1 21", row(r, R.id.bar1) + " " + row(r, R.id.bar2) + " " + row(r, R.id.bar3));

		// With the first spinner entry, the learn button opens ShowResult with ReportButton 2 and
		// all three marked words.
		Report.spinner.setSelection(0);
		r.findViewById(R.id.report_learn_button).performClick();
		assertTrue(Wews.idleUntil(() -> shadowOf(r).peekNextStartedActivity() != null));
		Intent learned = shadowOf(r).getNextStartedActivity();
		assertEquals(ShowResult.class.getName(), learned.getComponent().getClassName());
		assertEquals(2, learned.getIntExtra("com.ixberio.ReportButton", 0));
		ArrayList<WordObj> words = learned.getParcelableArrayListExtra("com.ixberio.WordObjWrongs");
		assertEquals(3, words.size());
		ShowResult l = Robolectric.buildActivity(ShowResult.class, learned).setup().get();
		// A long press on a result row opens WebLayoutActivity.
		l.getListView().getOnItemLongClickListener().onItemLongClick(l.getListView(), null, 0, 0);
		assertEquals(WebLayoutActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());

		// The go button sends ReportButton 1 with an empty list, and ShowResult then shows the
		// no_word toast.
		r.findViewById(R.id.report_go_button).performClick();
		assertTrue(Wews.idleUntil(() -> shadowOf(r).peekNextStartedActivity() != null));
		Intent wrongs = shadowOf(r).getNextStartedActivity();
		assertEquals(1, wrongs.getIntExtra("com.ixberio.ReportButton", 0));
		assertEquals(0, wrongs.getParcelableArrayListExtra("com.ixberio.WordObjWrongs").size());
		Robolectric.buildActivity(ShowResult.class, wrongs).setup();
		assertEquals(str(R.string.no_word), ShadowToast.getTextOfLatestToast());

		ws.SetWordStatus(1, s.getGuid(), 1004, 1);
		// Clicking the first row reloads from the service, so the status set just before shows up
		// in bar1 and the percent.
		list(r).getChildAt(0).performClick();
		assertTrue(Wews.idleUntil(() -> "3".equals(row(r, R.id.bar1))));
		assertEquals("%16", row(r, R.id.reportPercent));

		// a stored report of a package with no words
		new CategoryData(RuntimeEnvironment.getApplication()).insert(StaticVars.UserPackageReportData, "1",
				"anyType{qid=0; engWord=0; source=0; trWord=Nothing; }", "2024-01-01");
		// A stored report whose entry names no words still builds a row, with "%0" as its percent.
		final Report z = Robolectric.buildActivity(Report.class, intent(Report.class)).setup().get();
		assertTrue(Wews.idleUntil(() -> "%0".equals(row(z, R.id.reportPercent))));
	}
}
