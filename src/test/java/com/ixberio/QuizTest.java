/*
 * Robolectric tests cover QuizActivity and the ShowResult screen it leads to. quiz() starts the
 * quiz the way the main menu does; tests read the numbered question and pick options by list
 * position. They advance the main looper's clock to move between questions or run a timer out.
 * They then follow the started intents to results, the practice screen and the main menu, and
 * check what reached the service through IxberioService calls.
 */
package com.ixberio;

import static com.ixberio.Wews.prefs;
import static com.ixberio.Wews.str;
import static com.ixberio.Wews.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberio.util.ListItem;
import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;
import com.ixberio.util.WordObj;

import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	/**
	 * Session from the sign-in, sent with every intent and compared with the one the quiz hands
	 * back to the main menu.
	 */
	private SesData ses;

	@Before
	public void setUp() throws Exception {
		Wews.restart();
		ses = Wews.signIn("ann@example.com", "ann123");
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Pops the next started intent and asserts its target class; if nothing was started, reading
	 * its component throws.
	 */
	private static Intent next(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Starts the quiz as MainMenuActivity does, after the package list saved packageId (if > 0). */
	private QuizActivity quiz(int packageId, String type) {
		// Package 0 leaves preferences as they are, so the quiz finds no package unless a type is
		// given.
		if (packageId > 0)
			prefs().edit().putInt("currentPackageId", packageId).putString("currentPackageName", "Animals").commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("com.ixberio.sesData", ses);
		if (type != null)
			i.putExtra("com.ixberio.packageType", type).putExtra("com.ixberio.packageId", 101);
		return Robolectric.buildActivity(QuizActivity.class, i).setup().get();
	}

	/**
	 * Questions read "   N. word", so matching three spaces, the number and a full stop tells
	 * which question is on screen.
	 */
	private static boolean shows(final Activity a, final String question) throws Exception {
		return Wews.idleUntil(() -> text(a, R.id.TextView01).contains(question));
	}

	@Test
	public void aQuizOfTenQuestionsCountsSendsTheAnswersAndOpensTheResults() throws Exception {
		// Maps English words to translations for up to 100 words of the package, so each
		// question's right option can be found.
		Map<String, String> tr = new HashMap<>();
		for (WordObj w : new IxberioService().GetSplashWords(1, ses.getGuid(), "", 101, 100))
			tr.put(w.getEngWord(), w.getTrWord());
		QuizActivity a = quiz(101, null);
		ListView lv = a.findViewById(android.R.id.list);
		Map<String, String> wrong = new HashMap<>();
		for (int q = 1; q <= 10; q++) {
			assertTrue(shows(a, "   " + q + ". "));
			assertEquals(0xFFFF8C00, ((TextView) a.findViewById(R.id.textTimer)).getCurrentTextColor());
			// The asked word is the text after the first ". ".
			String word = text(a, R.id.TextView01).split("\\. ")[1];
			List<String> options = new ArrayList<>();
			for (int p = 0; p < lv.getAdapter().getCount(); p++)
				options.add(((ListItem) lv.getAdapter().getItem(p)).getName());
			assertEquals(5, new HashSet<>(options).size());
			// Odd questions pick the right option, even ones the next option wrapping at 5.
			// Questions 1, 3, 5, 7 and 9 are right and 2, 4, 6 and 8 are wrong; question 10 is
			// left to time out.
			int right = options.indexOf(tr.get(word)), pick = q % 2 == 1 ? right : (right + 1) % 5;
			if (q == 10) { // no answer: the timer ends it as a wrong one
				// 32 seconds run the timer down to 0, and the word is expected among the wrong
				// answers with an empty source.
				idle(32);
				assertEquals("0", text(a, R.id.textTimer));
				wrong.put(word, "");
				break;
			}
			lv.performItemClick(null, pick, pick);
			// After an answer, the right option is marked "true" and a wrong pick "false".
			assertEquals("true", ((ListItem) lv.getAdapter().getItem(right)).getStatus());
			assertEquals(pick == right ? "true" : "false", ((ListItem) lv.getAdapter().getItem(pick)).getStatus());
			if (pick != right)
				wrong.put(word, options.get(pick));
			// 3 seconds move on to the next question.
			idle(3);
		}
		// The counters show 5 and 4, while the wrong list also holds the timed-out word, making
		// five entries to compare with the map.
		assertEquals("5", text(a, R.id.textTrueCount));
		assertEquals("4", text(a, R.id.textFalseCount));
		Intent r = next(a, ShowResult.class);
		ArrayList<WordObj> rights = r.getParcelableArrayListExtra("com.ixberio.WordObjRights");
		Map<String, String> wrongs = new HashMap<>();
		for (WordObj w : r.<WordObj>getParcelableArrayListExtra("com.ixberio.WordObjWrongs"))
			wrongs.put(w.getEngWord(), w.getSource().trim());
		assertEquals(5, rights.size());
		assertEquals(wrong, wrongs);
		assertEquals(101, r.getIntExtra("com.ixberio.packageId", 0));
		// Waits until the service's report of hard words holds exactly the words answered wrong or
		// left open.
		assertTrue(Wews.idleUntil(() -> {
			Set<String> s = new HashSet<>();
			for (WordObj w : new IxberioService().getQuizReportByDifficultyWords(1, ses.getGuid(), 1, "x"))
				s.add(w.getEngWord());
			return s.equals(wrong.keySet());
		}));
	}

	@Test
	public void aPackageOfSixWordsIsTooSmallForAQuiz() throws Exception {
		// A six-word package is too small: the quiz shows not_enough_message in a dialog.
		quiz(104, null);
		assertTrue(Wews.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& str(R.string.not_enough_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void theMenuRestartsTheQuestionsOrGoesToTheMainMenu() throws Exception {
		QuizActivity a = quiz(101, null);
		assertTrue(shows(a, "   1. "));
		((ListView) a.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		idle(3);
		assertTrue(shows(a, "   2. "));
		// Menu item 1 starts again at question 1; item 2 opens the main menu with the same session
		// guid.
		shadowOf(a).clickMenuItem(1);
		assertTrue(shows(a, "   1. "));
		shadowOf(a).clickMenuItem(2);
		assertEquals(ses.getGuid(), next(a, MainMenuActivity.class).<SesData>getParcelableExtra("com.ixberio.sesData").getGuid());
		// the quiz left behind moves on no more, with its timer running or just after an answer
		QuizActivity b = quiz(101, null);
		assertTrue(shows(b, "   1. "));
		((ListView) b.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		shadowOf(b).clickMenuItem(2);
		next(b, MainMenuActivity.class);
		// 64 seconds cover two full timers, yet neither quiz moves past question 1 and the first
		// starts no results screen.
		idle(64);
		assertTrue(text(a, R.id.TextView01).contains("   1. "));
		assertTrue(text(b, R.id.TextView01).contains("   1. "));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void withoutAPackageTheQuizAsksForOneUnlessItComesBackFromTheResults() throws Exception {
		// With no package the quiz sends the user to the package list with type "all"; with type
		// "back" and a package id it shows questions and starts nothing.
		QuizActivity a = quiz(0, null);
		assertEquals("all", next(a, PackageListActivity.class).getStringExtra("com.ixberio.packageType"));
		assertEquals(str(R.string.must_select_package), ShadowToast.getTextOfLatestToast());
		a = quiz(0, "back");
		assertTrue(shows(a, "   1. "));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static WordObj word(int qid, String eng, String tr, String source) {
		WordObj w = new WordObj();
		w.setQid(qid);
		w.setEngWord(eng);
		w.setTrWord(tr);
		w.setSource(source);
		return w;
	}

	/** Starts the results as QuizActivity does: cat answered wrong (the given translation), dog right. */
	private ShowResult results(String wrongPick) {
		ArrayList<WordObj> wrongs = new ArrayList<>(), rights = new ArrayList<>();
		wrongs.add(word(1001, "cat", "kedi", wrongPick));
		rights.add(word(1002, "dog", "köpek", "U"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowResult.class)
				.putExtra("com.ixberio.WordObjWrongs", wrongs).putExtra("com.ixberio.WordObjRights", rights)
				.putExtra("com.ixberio.sesData", ses).putExtra("com.ixberio.packageId", 101);
		return Robolectric.buildActivity(ShowResult.class, i).setup().get();
	}

	/**
	 * Calls the long-click listener directly and returns the next started intent, or null when the
	 * press started nothing.
	 */
	private static Intent longPress(ShowResult s, int position) {
		ListView lv = s.getListView();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
		return shadowOf(s).getNextStartedActivity();
	}

	@Test
	public void theResultsShowTranslationsOpenDictionariesAskAgainAndLeadOn() throws Exception {
		ShowResult s = results("köpek");
		// A short click toasts the word and its translation on three lines.
		s.getListView().performItemClick(null, 0, 0);
		assertEquals("cat\r\n=\r\nkedi", ShadowToast.getTextOfLatestToast());

		prefs().edit().putString("DictionaryWebAddress", "http://tureng.com/en/turkish-english/[word]").commit();
		Intent d = longPress(s, 0);
		assertEquals(WebLayoutActivity.class.getName(), d.getComponent().getClassName());
		assertEquals("http://tureng.com/en/turkish-english/[word]", d.getStringExtra("com.ixberio.DictionarySite"));
		assertEquals("cat", d.getStringExtra("com.ixberio.SearchWord"));
		// With preferences cleared and no dictionary in the session, the built-in address is used
		// and the can_select_dict hint is shown.
		prefs().edit().clear().commit();
		MyProperties.getInstance().sesData.setDictionary(null);
		assertEquals("http://en.wiktionary.7val.com/wiki/[word]", longPress(s, 0).getStringExtra("com.ixberio.DictionarySite"));
		assertEquals(str(R.string.can_select_dict), ShadowToast.getTextOfLatestToast());

		// A long press on the right answer's row starts nothing and asks again instead. Confirming
		// gives that word status 2 at the service, as the learned list then shows.
		assertNull(longPress(s, 1));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.ask_again_message), shadowOf(ask).getTitle());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Wews.idleUntil(() -> new IxberioService().GetLearnedWords(1, ses.getGuid(), 1).size() > 0));
		ArrayList<WordObj> learned = new IxberioService().GetLearnedWords(1, ses.getGuid(), 1);
		assertEquals(1, learned.size());
		assertEquals(1002, learned.get(0).getQid());
		assertEquals(2, learned.get(0).getStatus());

		// The detail button opens practice with calling code 2 and both words; restart goes back
		// to the quiz with type "back" and the package id; the last button goes to the main menu.
		s.findViewById(R.id.btn_show_detail).performClick();
		Intent p = next(s, PracticePageActivity.class);
		assertEquals(2, p.getIntExtra("com.ixberio.calling", 0));
		assertEquals(2, p.<WordObj>getParcelableArrayListExtra("com.ixberio.wordList").size());
		s.findViewById(R.id.btn_restart).performClick();
		Intent q = next(s, QuizActivity.class);
		assertEquals("back", q.getStringExtra("com.ixberio.packageType"));
		assertEquals(101, q.getIntExtra("com.ixberio.packageId", 0));
		s.findViewById(R.id.btn_mainmenu).performClick();
		next(s, MainMenuActivity.class);
	}
}
