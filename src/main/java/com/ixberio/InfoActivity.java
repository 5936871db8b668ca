/*
 * Shows account and settings rows and acts when one is tapped. fillList builds WordObj rows from
 * the session passed in the intent and from the "MyPrefsFile" preferences, and sets a qid on each
 * row that has an action. onListItemClick switches on that qid to open the package list, the
 * dictionary picker, the store page, the account switch or a word-count chooser. The chooser saves
 * the new count to MyProperties and to preferences, then calls fillList again so the row updates
 * at once.
 */
package com.ixberio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;
import com.ixberio.util.WordObj;

import java.util.ArrayList;
import java.util.Locale;

public class InfoActivity extends ListActivity {
	/**
	 * Replaced on each fillList call; MyAdapter reads its rows from this list by position.
	 */
	private ArrayList<WordObj> menuItems = null;
	/**
	 * Item id of the single options-menu entry, which closes the screen.
	 */
	private int M_EXIT = 0;
	private SesData sesData = null;

	@Override
	public void onResume() {
		super.onResume();
		fillList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fillList();
	}

	/**
	 * Rebuilt in both onCreate and onResume so values changed in other screens show on return; on
	 * first start it runs twice. Requires the launching intent to carry the session under
	 * "com.ixberio.sesData".
	 */
	private void fillList() {
		sesData = getIntent().getExtras().getParcelable("com.ixberio.sesData");

		menuItems = new ArrayList<WordObj>();
		
		WordObj nameRow = new WordObj();
		nameRow.setEngWord(getString(R.string.name_lastname));
		nameRow.setSource(sesData.getName() + " " + sesData.getLastName());
		menuItems.add(nameRow);

		WordObj emailRow = new WordObj();
		emailRow.setEngWord("Nickname / E-mail");
		emailRow.setSource(sesData.getNickname() + " / " + sesData.getEmail());
		menuItems.add(emailRow);

		WordObj localeRow = new WordObj();
		// qid chooses the action in onListItemClick; the name and e-mail rows set none.
		localeRow.setQid(3);
		localeRow.setEngWord(getString(R.string.current_locale));
		localeRow.setSource(Locale.getDefault().getDisplayLanguage());
		menuItems.add(localeRow);
		
		SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String dictWeb = null;
		if(prefs!=null)
			dictWeb = prefs.getString("DictionaryWebAddress", MyProperties.getInstance().sesData.getDictionary());
		
		if(dictWeb==null || dictWeb.equals("")){
			dictWeb = "";
		}
			

		// The rate row appears only for non-demo users, so every later row sits one position
		// earlier for demo users.
		if(sesData!=null && !sesData.isDemoUser()){
			WordObj rateRow = new WordObj();
			rateRow.setQid(5);
			rateRow.setEngWord(getString(R.string.rate_header));
			rateRow.setSource(getString(R.string.rate_detail));
			menuItems.add(rateRow);
		}

		WordObj packageRow = new WordObj();
		packageRow.setQid(1);
		packageRow.setEngWord(getString(R.string.word_package));
		packageRow.setSource(prefs.getString("currentPackageName", ""));
		menuItems.add(packageRow);

		WordObj wordCountRow = new WordObj();
		wordCountRow.setQid(7);
		wordCountRow.setEngWord(getString(R.string.active_word_count));
		// With no stored value the row shows 10, the smallest choice in the word-count dialog.
		wordCountRow.setSource(prefs.getInt("wordCountInSet", 10)+" "+getString(R.string.word));
		menuItems.add(wordCountRow);

		WordObj dictionaryRow = new WordObj();
		dictionaryRow.setQid(2);
		dictionaryRow.setEngWord(getString(R.string.current_dict_site));
		dictionaryRow.setSource(dictWeb);
		menuItems.add(dictionaryRow);

		WordObj logoutRow = new WordObj();
		logoutRow.setQid(6);
		logoutRow.setEngWord(getString(R.string.logout));
		// Demo users see a sign-up prompt and other users a change-account prompt, each followed
		// by the nickname.
		if(sesData!=null && sesData.isDemoUser())
			logoutRow.setSource(getString(R.string.want_sign_up) + " \n" + sesData.getNickname());
		else
			logoutRow.setSource(getString(R.string.change_account) + " \n" + sesData.getNickname());
		menuItems.add(logoutRow);

		setListAdapter(new MyAdapter(this, R.layout.row, menuItems));
		getListView();
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A row whose qid matches no case ignores the tap.
		int inx = ((WordObj) l.getItemAtPosition(position)).getQid();
		Intent intent;
		switch (inx) {
		case 1:
			// Passes "all" as the package type to PackageListActivity.
			intent = new Intent(this, PackageListActivity.class);
			intent.putExtra("com.ixberio.packageType", "all");
			startActivity(intent);
			break;
		case 2:
			// DictionaryList saves its choice to preferences, and onResume rebuilds this list on
			// return so the dictionary row shows it.
			intent = new Intent(this, DictionaryList.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(this, WebLayoutActivity.class);
			intent.putExtra("com.ixberio.DictionarySite","Http://www.vocabtrainer.example/MemberBoard.html");
			intent.putExtra("com.ixberio.SearchWord", "");
			startActivity(intent);
			break;
		case 5:
		    // Opens this app's store page; if no app handles the URI, a toast is shown instead.
		    Uri uri = Uri.parse("market://details?id=" + getPackageName());
		    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		    try {
		        startActivity(myAppLinkToMarket);
		    } catch (ActivityNotFoundException e) {
		        Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
		    }
			break;
		case 6:
			// An open Facebook session is closed and its token cleared before the switch to Login.
			Session fbSession = Session.getActiveSession();
	        if (fbSession != null && !fbSession.isClosed()) {
	        	fbSession.closeAndClearTokenInformation();
	        }
			// Login is started with changeSession set to 1, and this screen is finished so that
			// Back does not return to it.
			intent = new Intent(this, Login.class);
			intent.putExtra("com.ixberio.changeSession", 1);
			startActivity(intent);
			finish();
			break;
		case 7:
			String word = getString(R.string.word);
			// Maps the stored count to a list index: 30 gives 30/10 - 1 = 2, the "30" entry. A
			// count of 0 gives -1, which preselects nothing.
			int selected = MyProperties.getInstance().getWordCountInSet()/10 - 1;
			final CharSequence[] wordCounts = {"10 "+word,"20 "+word,"30 "+word,"40 "+word,"50 "+word,"60 "+word,"70 "+word,"80 "+word,"90 "+word,"100 "+word};
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setIcon(R.drawable.we32);
			alt_bld.setTitle(getString(R.string.active_word_count));
			alt_bld.setSingleChoiceItems(wordCounts, selected, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	 // Reverses the mapping: index 4 gives (4+1)*10 = 50, which is stored in the
			    	 // singleton and then in preferences, so the fillList call below reads the new
			    	 // value.
			    	 MyProperties.getInstance().setWordCountInSet((item+1)*10);
			        dialog.dismiss();// dismiss the alertbox after chose option
			        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			        SharedPreferences.Editor editor = prefs.edit();
			        editor.putInt("wordCountInSet", MyProperties.getInstance().getWordCountInSet());
			        editor.commit();
			        fillList();
			    }
			    });
			AlertDialog alert = alt_bld.create();
			alert.show();
			break;
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, M_EXIT, 0, R.string.back);
		return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Only the M_EXIT item finishes the screen; every selection still goes to the superclass
		// handler.
		if (item.getItemId() == M_EXIT) finish();
        return super.onOptionsItemSelected(item);
    }

	public class MyAdapter extends ArrayAdapter<WordObj> {
		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<WordObj> wo) {
			super(context, textViewResourceId, wo);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.dictionary_list_layout, parent,false);
			TextView label = (TextView) row.findViewById(R.id.firstLine);
			TextView label2 = (TextView) row.findViewById(R.id.secondLine);

			// Reads from menuItems rather than from the adapter's own items; both are the list set
			// in the same fillList call.
			label.setText(menuItems.get(position).getEngWord());
			label2.setText(menuItems.get(position).getSource());
			
			// Hides the icon on the first three rows, which fillList always fills with name,
			// e-mail and locale.
			if(position<3){
				ImageView img = (ImageView) row.findViewById(R.id.dict_icon);
				img.setVisibility(View.INVISIBLE);
			}
			

			return row;
		}

	}
}
