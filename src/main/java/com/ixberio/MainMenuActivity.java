/*
 * Takes the session from the launching intent, falling back to the one Login stored in
 * MyProperties. It then wires each menu button to open its screen with that session attached; only
 * the package list also gets the packageType extra "all".
 */
package com.ixberio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;

/**
 * Opens the quiz, practice, the word packages, the report and user info, each with the session
 * as "com.ixberio.sesData".
 */
public class MainMenuActivity extends Activity {
	private SesData sesData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu_layout);

		Bundle b = getIntent().getExtras();
		if (b != null)
			sesData = b.getParcelable("com.ixberio.sesData");
		// The fallback covers an intent without the extra; sesData stays null when neither place
		// holds a session.
		if (sesData == null)
			sesData = MyProperties.getInstance().sesData;

		OpenOnClick(R.id.quiz_button, QuizActivity.class, null);
		OpenOnClick(R.id.practice_button, PracticePageActivity.class, null);
		OpenOnClick(R.id.package_button, PackageListActivity.class, "all");
		OpenOnClick(R.id.report_button, Report.class, null);
		OpenOnClick(R.id.user_button, InfoActivity.class, null);
	}

	/**
	 * screen and packageType are final so the listener can capture them; a null packageType adds
	 * no extra.
	 */
	private void OpenOnClick(int buttonId, final Class<?> screen, final String packageType) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View viewParam) {
				Intent intent = new Intent(MainMenuActivity.this, screen);
				intent.putExtra("com.ixberio.sesData", sesData);
				if (packageType != null)
					intent.putExtra("com.ixberio.packageType", packageType);
				startActivity(intent);
			}
		});
	}
}
