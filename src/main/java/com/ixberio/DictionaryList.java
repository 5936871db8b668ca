/*
 * Lets the user pick an online dictionary site from a server-supplied list and save the choice.
 * onCreate starts a load on a background thread. run() fetches the list through IxberioService and
 * signals the main-thread handler, which dismisses the progress dialog and binds the list in
 * AfterLoadDictionaries. Pull-to-refresh repeats the fetch inside GetDataTask. A tap asks for
 * confirmation, and a confirmed choice is written to the "MyPrefsFile" preferences and the shared
 * session before the screen closes.
 */
package com.ixberio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;
import com.ixberio.util.Dictionary;
import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;
import com.ixberio.util.StaticVars;
import com.ixberio.util.WEDialog;

import java.util.ArrayList;

public class DictionaryList extends FragmentActivity implements Runnable,
		WEDialog.MyDialogListener {
	/**
	 * Created only by the first, non-refresh load, but the handler dismisses it after every fetch.
	 */
	private ProgressDialog pDialog;
	/**
	 * Written by whichever thread runs run(), then read on the main thread when the adapter is
	 * built.
	 */
	private ArrayList<Dictionary> dictionaryList = null;
	private SesData sesData = null;
	/**
	 * Set by the click listeners and read by dictionarySelected and onFinishEditDialog after the
	 * dialog is answered, so it must still hold the tapped item then.
	 */
	private Dictionary selectedDictionary;
	private ListView lv;
	/**
	 * Passed to IxberioService.GetDictionaries as its second argument, and set in LoadDictionaries
	 * just before run() reads it.
	 */
	private boolean isRefreshData;
	/**
	 * Created with the activity on the main thread, so its messages are handled there; run()
	 * reaches the views only through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			AfterLoadDictionaries();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.row);
		((PullToRefreshListView) findViewById(android.R.id.list))
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Each pull starts a new task, and that task's background thread performs
						// the fetch.
						new GetDataTask().execute();
					}
				});

		// run() needs the session id, so the session must be taken from the MyProperties singleton
		// before LoadDictionaries.
		sesData = MyProperties.getInstance().sesData;
		LoadDictionaries(false);
	}

	/**
	 * Only the first load shows the blocking progress dialog; a pull-to-refresh load relies on the
	 * list header instead. isRefreshData is set before the thread starts because run() reads it on
	 * that thread. A refresh comes from GetDataTask's own thread and loads on it.
	 */
	private void LoadDictionaries(boolean isRefresh) {
		if (!isRefresh)
			pDialog = ProgressDialog.show(this, "", "", true, false);
		isRefreshData = isRefresh;
		if (isRefresh)
			run();
		else {
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	public void run() {
		IxberioService ws = new IxberioService();
		// Blocking network fetch; it runs off the main thread on both the plain-thread path and
		// the GetDataTask path.
		dictionaryList = ws.GetDictionaries(sesData.getId(), isRefreshData);
		// The message content is ignored, because any message triggers dismissal and list binding.
		handler.sendEmptyMessage(0);
	}

	private void AfterLoadDictionaries() {
		// Each call builds a new adapter and sets the listeners again.
		lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(new MyCustomAdapter(this, R.layout.row, dictionaryList));
		lv.setTextFilterEnabled(true);

		Toast.makeText(DictionaryList.this, getString(R.string.choose_dict),
				Toast.LENGTH_LONG).show();

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				onLongListItemClick(av, v, pos, id);
				// The long press is consumed, so no item click follows it.
				return true;
			}

			private void onLongListItemClick(AdapterView<?> av, View v,
					int pos, long id) {
				// A long press skips the confirmation and opens the site in WebLayoutActivity with
				// a fixed sample search word.
				selectedDictionary = (Dictionary) av.getItemAtPosition(pos);
				Intent intent = new Intent(DictionaryList.this,
						WebLayoutActivity.class);
				intent.putExtra("com.ixberio.DictionarySite", selectedDictionary
						.getAddress());
				intent.putExtra("com.ixberio.SearchWord", "hello");
				startActivity(intent);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				selectedDictionary = (Dictionary) l.getItemAtPosition(position);
				// Honeycomb and later show a plain AlertDialog with the name in quotes. Older
				// versions show the WEDialog fragment with the name in bold markup, and its answer
				// comes back through onFinishEditDialog.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			        AlertDialog.Builder builder = new AlertDialog.Builder(DictionaryList.this);
			        builder.setMessage(String.format(getString(R.string.select_online_site_desc),
			        		"'"+selectedDictionary.getName()+"'"))
			               .setTitle(getString(R.string.select_online_site));
			        builder.setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            	dictionarySelected();
			            }
			        });
			        builder.setNegativeButton(R.string.dont_select, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            	//Do not change
			            }
			        });
			        AlertDialog dialog = builder.create();
			        dialog.show();
				} else {
			        FragmentManager fm = getSupportFragmentManager();
			        WEDialog wed = new WEDialog(getString(R.string.select_online_site),
			        		String.format(getString(R.string.select_online_site_desc),
			        		"<b>"+selectedDictionary.getName()+"</b>"), 
			        		getString(R.string.dont_select), 
			        		getString(R.string.select), "");
			        wed.show(fm, "we_dialog");
				}
			}
		});
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<Dictionary>> {
		@Override
		protected ArrayList<Dictionary> doInBackground(Void... params) {
			// The fetch runs synchronously on this task's thread, because LoadDictionaries(true)
			// calls run() directly instead of starting a thread.
			LoadDictionaries(true);
			return dictionaryList;
		}

		@Override
		protected void onPostExecute(ArrayList<Dictionary> result) {
			((PullToRefreshListView) findViewById(android.R.id.list))
					.onRefreshComplete();
			AfterLoadDictionaries();
			super.onPostExecute(result);
		}
	}

	public class MyCustomAdapter extends ArrayAdapter<Dictionary> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<Dictionary> woAll) {
			super(context, textViewResourceId, woAll);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position; convertView is not reused.
			View row = getLayoutInflater().inflate(
					R.layout.dictionary_list_layout, parent, false);
			TextView label = (TextView) row.findViewById(R.id.firstLine);
			TextView label2 = (TextView) row.findViewById(R.id.secondLine);

			// Items are read from the adapter's own list. Rows whose name is null keep the
			// layout's default text.
			if (getItem(position).getName() != null) {
				label.setText(getItem(position).getName());
				label2.setText(getItem(position).getAddress());
			}

			return row;
		}
	}

	private void dictionarySelected()
	{
        // Falls back to the singleton session when the copy taken in onCreate is null.
        if(sesData == null)
        		sesData = MyProperties.getInstance().sesData;
		if(sesData!=null){
			// The address stored here is what InfoActivity shows as the current dictionary site.
			SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("DictionaryWebAddress", selectedDictionary.getAddress());
			editor.putString("DictionaryName", selectedDictionary.getName());
			editor.commit();
			MyProperties.getInstance().sesData.setDictionary(selectedDictionary.getAddress());
			Toast.makeText(DictionaryList.this,getString(R.string.dict_saved),Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(DictionaryList.this,getString(R.string.dict_doesnt_saved),Toast.LENGTH_LONG).show();
		}
	// Closes the screen whether or not the choice was saved.
	finish();
	}

	/**
	 * Reacts only to the positive button, which runs the same save path; other buttons do nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	        	dictionarySelected();
	            break;
	        }
	    }
	};
	
	/**
	 * Repeats the save steps of dictionarySelected, but finish() runs only for the select button,
	 * so cancelling the WEDialog leaves the list open.
	 */
	@Override
	public void onFinishEditDialog(int intParam, String strParam, int pressedButton) {
		// OK is the "select" button of WEDialog
		if(pressedButton == StaticVars.OK){
	        if(sesData == null)
	        		sesData = MyProperties.getInstance().sesData;
			if(sesData!=null){
				SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("DictionaryWebAddress", selectedDictionary.getAddress());
				editor.putString("DictionaryName", selectedDictionary.getName());
				editor.commit();
				MyProperties.getInstance().sesData.setDictionary(selectedDictionary.getAddress());
				Toast.makeText(DictionaryList.this,getString(R.string.dict_saved),Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(DictionaryList.this,getString(R.string.dict_doesnt_saved),Toast.LENGTH_LONG).show();
			}
		finish();
		}
	}
}
