/*
 * Shows the words from a finished quiz or practice session in a list and lets the user act on each
 * word. onCreate reads the wrong and right words, the session data and a report mode from the
 * intent extras, and merges the two word lists into the list that backs the custom adapter. The
 * report mode in reportButton decides how rows are drawn, what a long press does and which calling
 * code the detail page receives. A long press either opens a dictionary page in WebLayoutActivity
 * or asks for confirmation and then calls SetWordStatus on a background thread, which uses the
 * shared SOAP envelope and transport.
 */
package com.ixberio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;
import com.ixberio.util.WordObj;

import java.util.ArrayList;
import java.util.Iterator;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class ShowResult extends ListActivity {

	/**
	 * Holds the wrong words first and then the right words. It backs the adapter and is also sent
	 * whole to the practice page.
	 */
	private ArrayList<WordObj> allWordObj = null;

	/**
	 * Set by a long press and read later by dialogClickListener, so the dialog acts on the word
	 * that was pressed last.
	 */
	private WordObj selectedWord;
	private ListView lv;

	/**
	 * Item ids for the options menu. onOptionsItemSelected compares against these values.
	 */
	private int M_MAIN_MENU = 1;
	private int M_BACK = 0;
	private SesData sesData = null;
	/**
	 * Report mode from the intent, 0 when absent. Existing comments below map 0, 1 and 2 to their
	 * callers; any value above 0 hides the restart button and lets every long press open the
	 * dictionary.
	 */
	private int reportButton = 0;
	/**
	 * Each getView call reassigns these, so they point at the views of the row that was built
	 * last.
	 */
	TextView label = null;
	TextView label2 = null;
	TextView label3 = null;

	private int packageId;

	// the variables for SOAP Web service process
	private AndroidHttpTransport androidHttpTransport;
	/**
	 * Created once in onCreate and reused by every SetWordStatus call, which replaces its output
	 * object each time.
	 */
	private SoapSerializationEnvelope envelope;
	private String guid;
	private int userId;
	private SoapObject resultRequestSOAP = null;

	private static final String NAMESPACE = "http://ixberio/";
	private static final String SetWordStatusMethod = "setWordStatus";
	private static final String SetWordStatusSoapAction = "http://ixberio/setWordStatus";
	private static final String URL = IxberioService.getServiceUrl();

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Yes button clicked: the service is called off the UI thread
				final int qid = selectedWord.getQid();
				new Thread(new Runnable() {
					public void run() {
						SetWordStatus(qid);
					}
				}).start();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// No button clicked
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showresult_layout);

		// web service environment
		androidHttpTransport = new AndroidHttpTransport(URL);
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		Button restartButton = (Button) findViewById(R.id.btn_restart);
		Button mainMenuButton = (Button) findViewById(R.id.btn_mainmenu);
		Button showDetailButton = (Button) findViewById(R.id.btn_show_detail);

		// A missing or unreadable font raises an exception that is swallowed, so the default
		// typeface stays.
		try {
			Typeface t = Typeface.createFromAsset(getAssets(),
					"fonts/futura.ttf");
			label.setTypeface(t);
		} catch (Exception e) {
			// it shall not stop processing
		}

		try {
			Typeface t = Typeface.createFromAsset(getAssets(),
					"fonts/Roboto-Bold.ttf");
			label2.setTypeface(t);
			label3.setTypeface(t);
		} catch (Exception e) {
			// it shall not stop processing
		}

		// Both lists are read as Parcelable WordObj lists under the keys that the calling activity
		// uses.
		Bundle b = getIntent().getExtras();
		ArrayList<WordObj> wrongs = b
				.getParcelableArrayList("com.ixberio.WordObjWrongs");
		ArrayList<WordObj> rights = b
				.getParcelableArrayList("com.ixberio.WordObjRights");
		sesData = b.getParcelable("com.ixberio.sesData");

		// packageId is needed to go for back quiz
		packageId = b.getInt("com.ixberio.packageId");

		// The default of 0 makes a missing extra behave like the call from quiz results.
		reportButton = b.getInt("com.ixberio.ReportButton", 0);
		if (reportButton > 0) {
			restartButton.setVisibility(Button.INVISIBLE);
		} else {
			restartButton.setVisibility(Button.VISIBLE);
		}
		Log.i("oncreate", " *********  reportButton:" + reportButton);

		// the variables are needed for SOAP web-service calling
		guid = sesData.getGuid();
		userId = sesData.getId();

		// Merge example: 3 wrongs and 2 rights give 5 items, with the wrongs at positions 0 to 2
		// and the rights at 3 and 4.
		allWordObj = new ArrayList<WordObj>();
		Iterator<WordObj> iter = wrongs.iterator();

		while (iter.hasNext()) {
			allWordObj.add(iter.next());
		}
		iter = rights.iterator();
		while (iter.hasNext()) {
			allWordObj.add(iter.next());
		}

		MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.row,
				allWordObj);
		setListAdapter(adapter);

		lv = getListView();
		lv.setTextFilterEnabled(true);

		// With no words the activity shows a notice and finishes, and none of the listeners below
		// are attached.
		if (allWordObj.size() == 0) {
			Toast.makeText(this, getString(R.string.no_word), Toast.LENGTH_LONG)
					.show();
			finish();
		} else {
			Toast.makeText(
					this,
					getString(R.string.word_count) + " : " + allWordObj.size()
							+ " \r\n" + getString(R.string.press_message),
					Toast.LENGTH_LONG).show();

			// Returning true consumes the long press, so onListItemClick does not also fire for
			// it.
			lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> av, View v,
						int pos, long id) {
					onLongListItemClick(av, v, pos, id);
					return true;
				}

				private void onLongListItemClick(AdapterView<?> av, View v,
						int pos, long id) {
					String dictWeb = null;

					selectedWord = (WordObj) av.getItemAtPosition(pos);
					if (selectedWord != null) {
						// A source longer than 2 characters, or any report mode above 0, opens the
						// dictionary. Otherwise the user is asked to confirm.
						if ((selectedWord.getSource() != null && selectedWord
								.getSource().length() > 2) || reportButton > 0) {
							Intent intent = new Intent(ShowResult.this,
									WebLayoutActivity.class);

							// get dictionary web site address
							//
							SharedPreferences settings = getSharedPreferences(
									"MyPrefsFile", Context.MODE_PRIVATE);
							if (settings != null) {
								dictWeb = settings.getString(
										"DictionaryWebAddress",
										MyProperties.getInstance().sesData
												.getDictionary());
							}
							// A null or empty address falls back to a fixed dictionary site, and a
							// notice tells the user to choose one.
							if (dictWeb == null || dictWeb.equals("")) {
								Toast.makeText(ShowResult.this,
										getString(R.string.can_select_dict),
										Toast.LENGTH_LONG).show();

								dictWeb = "http://en.wiktionary.7val.com/wiki/[word]";
							}
							intent.putExtra("com.ixberio.DictionarySite",
									dictWeb);

							intent.putExtra("com.ixberio.SearchWord",
									selectedWord.getEngWord());
							startActivity(intent);
						} else {
							// Both buttons share dialogClickListener, which only acts on
							// BUTTON_POSITIVE.
							AlertDialog.Builder adb = new AlertDialog.Builder(
									ShowResult.this);
							adb.setTitle(getString(R.string.ask_again_message));
							adb.setMessage("'" + selectedWord.getEngWord()
									+ "'");
							adb.setPositiveButton(R.string.yes,
									dialogClickListener).setNegativeButton(
									R.string.no, dialogClickListener).show();
						}

					}
				}

			});

			restartButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View viewParam) {
					// This activity finishes before the quiz starts again. The packageId from the
					// extras lets the quiz reload the same package in "back" mode.
					finish();

					Intent i = new Intent(ShowResult.this, QuizActivity.class);
					i.putExtra("com.ixberio.sesData", sesData);
					i.putExtra("com.ixberio.packageType", "back");
					i.putExtra("com.ixberio.packageId", packageId);
					startActivity(i);
				}
			});

			mainMenuButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View viewParam) {
					finish();

					Intent i = new Intent(ShowResult.this,
							MainMenuActivity.class);
					i.putExtra("com.ixberio.sesData", sesData);
					startActivity(i);
				}
			});

			showDetailButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View viewParam) {
					Intent i = new Intent(ShowResult.this,
							PracticePageActivity.class);

					if (reportButton == 2) {
						// last practice
						i.putExtra("com.ixberio.calling", 1);
					} else if (reportButton == 1) {
						// wrong answer button from quiz
						i.putExtra("com.ixberio.calling", 3);
					} else if (reportButton == 0) {
						// called from quiz results
						i.putExtra("com.ixberio.calling", 2);
					}
					// The practice page gets the full merged list, not only the wrong words.
					i.putExtra("com.ixberio.wordList", allWordObj);
					i.putExtra("com.ixberio.sesData", sesData);
					startActivity(i);
				}
			});

		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A short tap only shows the word and its translation. It does not change any state.
		WordObj selection = (WordObj) l.getItemAtPosition(position);

		Toast.makeText(this,
				selection.getEngWord() + "\r\n=\r\n" + selection.getTrWord(),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		super.onCreateOptionsMenu(m);
		// M_BACK uses id 0 and M_MAIN_MENU uses id 1, which are the ids that onOptionsItemSelected
		// checks.
		m.add(0, M_BACK, 0, R.string.back);
		m.add(0, M_MAIN_MENU, 0, R.string.main_menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Both items finish this activity. Only the main menu item also opens MainMenuActivity
		// with the session data.
		if (item.getItemId() == M_MAIN_MENU) {
			finish();
			Intent showMainPage = new Intent(this, MainMenuActivity.class);
			showMainPage.putExtra("com.ixberio.sesData", sesData);
			startActivity(showMainPage);
		}
		if (item.getItemId() == M_BACK) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	// send to the web service to mark the word as learned
	private boolean SetWordStatus(int qid) {
		// The method returns true only when the call completes and the response body holds at
		// least one property. Any exception along the way, including a body that is not a
		// SoapObject, returns false.
		boolean result = false;
		try {
			SoapObject resultsRequest = new SoapObject(NAMESPACE,
					SetWordStatusMethod);
			// The arguments are sent in order: user id, guid, a fixed status code, the word's qid
			// and a fixed value of 2.
			resultsRequest.addProperty("arg0", userId);
			resultsRequest.addProperty("arg1", guid);
			resultsRequest.addProperty("arg2", "U");
			resultsRequest.addProperty("arg3", qid);
			resultsRequest.addProperty("arg4", 2); // eleneden kurtarildi

			// The shared envelope is written here and read back below. Two overlapping calls from
			// separate threads would use the same envelope object.
			envelope.setOutputSoapObject(resultsRequest);
			androidHttpTransport.call(SetWordStatusSoapAction, envelope);
			resultRequestSOAP = (SoapObject) envelope.bodyIn;

			try {
				if (resultRequestSOAP.getPropertyCount() > 0) {
					result = true;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				result = false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				result = false;
			}

		} catch (Exception aE) {
			System.out.println(aE.toString());
			aE.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Builds each row from allWordObj by position, and formats the row according to reportButton.
	 */
	public class MyCustomAdapter extends ArrayAdapter<WordObj> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<WordObj> woAll) {
			super(context, textViewResourceId, woAll);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored, so paint flags and
			// icons never carry over from a recycled row.
			View row = getLayoutInflater().inflate(R.layout.resultrow, parent,
					false);

			// These assignments overwrite the activity's label fields, not local variables.
			label = (TextView) row.findViewById(R.id.resultFirstLine);
			label2 = (TextView) row.findViewById(R.id.resultSecondLine);
			label3 = (TextView) row.findViewById(R.id.resultThirdhLine);

			// change the fonts if the font file is available
			try {
				Typeface t = Typeface.createFromAsset(getAssets(),
						"fonts/futura.ttf");
				label.setTypeface(t);
			} catch (Exception e) {
				// it shall not stop processing
			}

			try {
				Typeface t = Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Bold.ttf");
				label2.setTypeface(t);
				label3.setTypeface(t);
			} catch (Exception e) {
				// it shall not stop processing
			}

			ImageView flag = (ImageView) row.findViewById(R.id.icon);

			// last practice
			if (reportButton == 2) {
				if (allWordObj.get(position) != null) {
					// check to show the selection type icon by word, page or
					// practice selection
					label.setText(allWordObj.get(position).getEngWord());
					label2.setText(allWordObj.get(position).getTrWord());

					if (allWordObj.get(position).getStatus() == 1) {
						flag.setImageResource(R.drawable.mcheck);
					} else if (allWordObj.get(position).getStatus() == 2) {
						flag.setImageResource(R.drawable.mtrash);
					}
				}

			} else {
				// A word with a null source keeps the empty row from the layout, and no text is
				// set.
				if (allWordObj.get(position).getSource() != null) {
					if (allWordObj.get(position).getSource().length() > 2) {
						// check to show the selection type icon by word, page
						// or practice selection
						label.setText(allWordObj.get(position).getEngWord());
						label2.setText(allWordObj.get(position).getTrWord());
						label3.setText(allWordObj.get(position).getSource());

						// Setting the flags to their own value leaves the text unchanged. Only
						// mode 0 strikes the source through.
						if (reportButton > 0) {
							label3.setPaintFlags(label3.getPaintFlags());
						} else {
							label3.setPaintFlags(label3.getPaintFlags()
									| Paint.STRIKE_THRU_TEXT_FLAG);
						}

						// Words that have a source get the red flag, and words whose source is 2
						// characters or shorter get the green flag.
						flag.setImageResource(R.drawable.flag_red);
					} else {
						label.setText(allWordObj.get(position).getEngWord());
						label2.setText(allWordObj.get(position).getTrWord());
						label3.setText("");

						flag.setImageResource(R.drawable.flag_green);
					}
				}
			}

			return row;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In mode 0 the main menu is opened, and then super handles back, which finishes this
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && reportButton == 0) {
			Intent showMainPage = new Intent(this, MainMenuActivity.class);
			showMainPage.putExtra("com.ixberio.sesData", sesData);
			startActivity(showMainPage);
		}
		return super.onKeyDown(keyCode, event);
	}

}
