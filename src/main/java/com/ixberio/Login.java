/*
 * Signs the member in on a worker thread and hands the result back to the UI thread. There
 * AfterLogin either shows a toast or stores the session globally and replaces this screen with the
 * main menu. The forgot-password button reuses WebLayoutActivity, passing the marker
 * "forgotmypassword" in place of a site and the typed name as the word.
 */
package com.ixberio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;

/**
 * The start: signs the member in through the service and opens the main menu. It is also opened
 * with "com.ixberio.changeSession" (0 when the session was lost, 1 on log-out); both show the
 * form.
 */
public class Login extends Activity {
	private EditText txtUserName;
	private EditText txtPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		txtUserName = (EditText) findViewById(R.id.txt_username);
		txtPassword = (EditText) findViewById(R.id.txt_password);

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View viewParam) {
				final String userName = txtUserName.getText().toString();
				final String password = txtPassword.getText().toString();
				// the service is not called on the UI thread
				new Thread(new Runnable() {
					public void run() {
						// Login returns null on any failure, so a lost connection and wrong
						// credentials look the same here.
						final SesData sesData = new IxberioService().Login(userName, password);
						// The toast and startActivity must run on the UI thread, hence the hop
						// back.
						runOnUiThread(new Runnable() {
							public void run() {
								AfterLogin(sesData);
							}
						});
					}
				}).start();
			}
		});

		findViewById(R.id.forgot_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View viewParam) {
				Intent intent = new Intent(Login.this, WebLayoutActivity.class);
				intent.putExtra("com.ixberio.DictionarySite", "forgotmypassword");
				intent.putExtra("com.ixberio.SearchWord", txtUserName.getText().toString());
				startActivity(intent);
			}
		});
	}

	private void AfterLogin(SesData sesData) {
		if (sesData == null) {
			Toast.makeText(this, getString(R.string.cannot_login), Toast.LENGTH_LONG).show();
			return;
		}
		// every screen falls back to this session
		MyProperties.getInstance().sesData = sesData;
		Intent intent = new Intent(this, MainMenuActivity.class);
		intent.putExtra("com.ixberio.sesData", sesData);
		startActivity(intent);
		// finish removes the form from the back stack, so Back from the main menu does not return
		// to it.
		finish();
	}
}
