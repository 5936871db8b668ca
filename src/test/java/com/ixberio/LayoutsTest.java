/*
 * Inflates each layout under Robolectric and checks that every view id the screens look up exists
 * with the widget type they cast it to. A layout edit that drops or retypes a view therefore fails
 * here rather than at runtime. check takes alternating id and class arguments. All layouts sit in
 * one test, so the first failing id stops the remaining layouts from being checked.
 */
package com.ixberio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.markupartist.android.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

	/** Inflates the layout and checks each id the code looks up holds a view of the type it casts to. */
	private void check(int layout, Object... idsAndTypes) {
		// A null parent only drops the root's layout params, which finding views does not need.
		View root = inflater.inflate(layout, null);
		// Arguments are read two at a time; an odd count throws ArrayIndexOutOfBoundsException at
		// the last id.
		for (int i = 0; i < idsAndTypes.length; i += 2) {
			View view = root.findViewById((Integer) idsAndTypes[i]);
			// The message names the raw id number, since the resource name is not at hand here.
			assertNotNull("id " + idsAndTypes[i], view);
			// isInstance accepts subclasses, so a Button passes a TextView check; on failure the
			// message gives the actual class.
			assertTrue(view.getClass().getName(), ((Class<?>) idsAndTypes[i + 1]).isInstance(view));
		}
	}

	@Test
	public void everyLayoutInflatesWithTheIdsOfRJava() {
		check(R.layout.login, R.id.txt_username, TextView.class, R.id.txt_password, TextView.class,
				R.id.login_button, Button.class, R.id.forgot_button, Button.class);
		check(R.layout.mainmenu_layout, R.id.quiz_button, Button.class, R.id.practice_button, Button.class,
				R.id.package_button, Button.class, R.id.report_button, Button.class, R.id.user_button, Button.class);
		check(R.layout.main, android.R.id.list, ListView.class, R.id.TextView01, TextView.class, R.id.icon,
				ImageView.class, R.id.textPackageHeader, TextView.class, R.id.textTimer, TextView.class,
				R.id.textTrueCount, TextView.class, R.id.textFalseCount, TextView.class);
		// The list screens use the library's PullToRefreshListView under android.R.id.list, the id
		// a ListActivity binds to.
		check(R.layout.row, android.R.id.list, PullToRefreshListView.class);
		check(R.layout.report, android.R.id.list, PullToRefreshListView.class, R.id.report_go_button, Button.class,
				R.id.report_learn_button, Button.class, R.id.Spinner01, Spinner.class, R.id.txtReportTitle,
				TextView.class);
		check(R.layout.reportrow, R.id.resultFirstLine, TextView.class, R.id.resultSecondLine, TextView.class,
				R.id.bar1, TextView.class, R.id.bar2, TextView.class, R.id.bar3, TextView.class, R.id.reportPercent,
				TextView.class);
		check(R.layout.resultrow, R.id.resultFirstLine, TextView.class, R.id.resultSecondLine, TextView.class,
				R.id.resultThirdhLine, TextView.class, R.id.icon, ImageView.class);
		check(R.layout.showresult_layout, android.R.id.list, ListView.class, R.id.btn_restart, Button.class,
				R.id.btn_mainmenu, Button.class, R.id.btn_show_detail, Button.class);
		check(R.layout.optionlist, R.id.firstLine, TextView.class, R.id.icon, ImageView.class);
		check(R.layout.categorylist_layout, R.id.categoryName, TextView.class, R.id.categoryDesc, TextView.class,
				R.id.countLabel, TextView.class, R.id.downloadRatingBar, RatingBar.class);
		check(R.layout.dictionary_list_layout, R.id.firstLine, TextView.class, R.id.secondLine, TextView.class,
				R.id.dict_icon, ImageView.class);
		// titleDividerTop is checked only as a View, so any widget type passes.
		check(R.layout.we_dialog_layout, R.id.button1, Button.class, R.id.button2, Button.class, R.id.button3,
				Button.class, R.id.lbl_title, TextView.class, R.id.titleDividerTop, View.class, R.id.lbl_message,
				TextView.class);
		check(R.layout.weblayout, R.id.webview, android.webkit.WebView.class);
		// Of the practice views, those with the suffix 3 are the ones checked.
		check(R.layout.practice_layout, R.id.flipper, ViewFlipper.class, R.id.practice_buttons, LinearLayout.class,
				R.id.practicePackageName, TextView.class, R.id.txtOrder, TextView.class, R.id.practicesign,
				ImageView.class, R.id.btn_voice, ImageButton.class, R.id.btn_speak, ImageButton.class, R.id.btn_desc,
				ImageButton.class, R.id.btn_learned, ImageButton.class, R.id.btn_known, ImageButton.class,
				R.id.btn_dictionary, ImageButton.class, R.id.btn_playpause, ImageButton.class, R.id.TextWord3,
				TextView.class, R.id.TextDescription3, TextView.class, R.id.frameLayout3,
				android.widget.FrameLayout.class, R.id.linearLayoutImage3, LinearLayout.class, R.id.cornerLayout3,
				LinearLayout.class);
	}
}
