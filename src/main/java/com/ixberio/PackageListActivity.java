/*
 * Shows a pull-to-refresh list of package entries fetched from IxberioService and lets the user
 * pick one as the current package. A load calls run() on a worker thread, or on GetDataTask's
 * thread for a refresh. run() posts two parallel lists to handler, which swaps them in on the UI
 * thread and has AfterLoadPackage bind them to MyCustomAdapter. Tapping an isVoice entry reloads
 * the list under that entry's id. Any other entry opens a confirmation dialog whose positive
 * answer reaches PackageSelected, which saves the choice, downloads the package's words into
 * WordData in the background and closes the activity when the id is positive.
 */
package com.ixberio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;
import com.ixberio.Data.WordData;
import com.ixberio.util.Dictionary;
import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;
import com.ixberio.util.StaticVars;
import com.ixberio.util.WEDialog;
import com.ixberio.util.WordObj;

import java.util.ArrayList;
import java.util.List;

public class PackageListActivity extends FragmentActivity implements Runnable, WEDialog.MyDialogListener
{
	/**
	 * Passed to LoadCategoryPackageList as its refresh flag; true only for loads started by
	 * pull-to-refresh.
	 */
	private boolean isRefreshData;
	/**
	 * Menu item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private int M_PACKAGE_PRACTICE = 1;
	private int M_EXIT = 0;
	private ListView lv;
	private ProgressDialog pDialog;
	private SesData sesData = null;
	/**
	 * Id sent with every list load, so after tapping an isVoice entry the next load lists what
	 * lies under it. It is also the package that PackageSelected saves and downloads. It starts at
	 * 0 and goes back to 0 when a confirmation is declined.
	 */
	private int selectedPackageId = 0;
	private String selectedPackageName = "";
	private String packageType = "";
	/**
	 * Built during field initialisation on the UI thread, so handleMessage runs there. It always
	 * dismisses the progress dialog, swaps in the lists that a load sends, and only rebuilds the
	 * list when the finished job was a package load.
	 */
	private Handler
	handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			pDialog.dismiss();
			// Swapped in here on the UI thread, so the bound adapter never sees another list.
			if(msg.obj != null)
			{
				packageInfoList = (List<Dictionary>) ((Object[]) msg.obj)[0];
				packageList = (List<WordObj>) ((Object[]) msg.obj)[1];
			}
			if(threadPlace == QuizActivity.ThreadPlace.GettingPackages)
				AfterLoadPackage();
		}
	};
	/**
	 * Parallel lists built by run(): index i of packageInfoList holds the service entry behind row
	 * i of packageList. Both stay null until the first load finishes.
	 */
	List<Dictionary> packageInfoList;
	List<WordObj> packageList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.row);

		// Pulling the list down starts GetDataTask, which reloads with the refresh flag set.
		PullToRefreshListView lv = (PullToRefreshListView) findViewById(android.R.id.list);
		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				new GetDataTask().execute();
			}
		});

		// The extras are expected to be present, and getExtras is called without a null check. The
		// session is taken from MyProperties, and run() opens Login if it is still missing.
		Bundle b = getIntent().getExtras();  
		sesData = MyProperties.getInstance().sesData;
		packageType = b.getString("com.ixberio.packageType");

		LoadPackageList(false);

		if(packageType == null)
			packageType = "";
	}

	/**
	 * A non-refresh load shows a progress dialog that cannot be cancelled; only handler, or run()
	 * without a session, dismisses it. threadPlace must be set before the thread starts, because
	 * run() checks it. A refresh comes from GetDataTask's own thread and loads on it.
	 */
	private void LoadPackageList(boolean isRefreshParam)
	{
		if(!isRefreshParam) pDialog = ProgressDialog.show(this, "", "", true, false);
		isRefreshData = isRefreshParam;
		threadPlace = QuizActivity.ThreadPlace.GettingPackages;
		if(isRefreshParam)
			run();
		else
		{
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m)
	{
		super.onCreateOptionsMenu(m);
		m.add(0,M_PACKAGE_PRACTICE,0, getString(R.string.package_practice));
		m.add(0,M_EXIT,0, getString(R.string.exit));
		return true;    
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Practice opens QuizActivity with packageType "self" and the current session. Both
		// branches still return the superclass result.
		if(item.getItemId()==M_PACKAGE_PRACTICE)
		{
			Intent intent = new Intent(this, QuizActivity.class);
			intent.putExtra("com.ixberio.packageType", "self");
			intent.putExtra("com.ixberio.sesData", sesData);
			if(intent != null) startActivity(intent);
		}
		if(item.getItemId()==M_EXIT)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds a new adapter each time a load completes; on a refresh it is reached both from handler
	 * and from GetDataTask.onPostExecute. Clicks are wired only when packageList is non-null.
	 */
	private void AfterLoadPackage()
	{		
		lv = (ListView) findViewById(android.R.id.list); 
		lv.setAdapter(new MyCustomAdapter(this, R.layout.row, packageList)); 
		lv.setTextFilterEnabled(true); 
		if(packageList != null)
		{
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
				{
					// The pull-to-refresh header takes list position 0, so rows are shifted by
					// one. A click at position 0 is treated as the first entry. The position
					// indexes packageInfoList and packageList alike, as run() keeps them in step.
					if(position > 0)
						position--;

					int localId;

					// For an entry named "..." the id is read from getType, for others from
					// getLeft; this id is what an isVoice tap loads next.
					if("...".equals(packageInfoList.get(position).getName()))
						localId = Integer.parseInt(packageInfoList.get(position).getType());
					else
						localId = Integer.parseInt(packageInfoList.get(position).getLeft());

					// isVoice entries are opened by reloading with their id. Every other entry is
					// a selectable package, and its id always comes from getLeft.
					if(packageInfoList.get(position).isVoice())
					{
						selectedPackageId = localId;
						LoadPackageList(false);
					}
					else
					{
						// The confirmation shows the name, getType as the word count and getTop as
						// the download count.
						selectedPackageId = Integer.parseInt(packageInfoList.get(position).getLeft());
						selectedPackageName = packageInfoList.get(position).getName();

						// Honeycomb and later use an AlertDialog whose buttons act directly. Older
						// versions use WEDialog through the support FragmentManager, and its
						// answer comes back through onFinishEditDialog.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(PackageListActivity.this);
							builder.setMessage(packageInfoList.get(position).getName() + "\r\n"+getString(R.string.word_count) + " : " + packageInfoList.get(position).getType() + "\r\n"+getString(R.string.download_count) + " : " + packageInfoList.get(position).getTop())
							.setTitle(getString(R.string.ask_selected_package));
							builder.setPositiveButton(R.string.select_this, new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog, int id) 
								{

									PackageSelected();
								}
							});
							builder.setNegativeButton(R.string.dont_select, new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog, int id)
								{
									selectedPackageId = 0;
								}
							});
							AlertDialog dialog = builder.create();
							dialog.show();
						} 
						else 
						{
							FragmentManager fm = getSupportFragmentManager();
							WEDialog alertDialog = new WEDialog(getString(R.string.ask_selected_package), "<b>" + packageInfoList.get(position).getName() + "</b>" + "<br>"+ getString(R.string.word_count) + " : " + packageInfoList.get(position).getType() + "<br>"+getString(R.string.download_count) + " : " + packageInfoList.get(position).getTop(), getString(R.string.dont_select), getString(R.string.select_this), "");
							alertDialog.show(fm, "we_dialog");
						}	  
					}

				}
			});
		}
	}

	/**
	 * buttonType OK confirms the package and CANCEL clears the selection. Any other value is ignored.
	 */
	@Override
	public void onFinishEditDialog(int index, String myString, int buttonType) 
	{
		switch (buttonType) 
		{
		case StaticVars.OK: PackageSelected();
		break;
		case StaticVars.CANCEL: selectedPackageId = 0;
		break;
		}
	}

	/**
	 * Set to GettingPackages by LoadPackageList before each load. run() loads only in that state,
	 * and handler rebinds only in that state.
	 */
	QuizActivity.ThreadPlace 
	threadPlace = null;

	/**
	 * If there is no session, Login is opened, the progress dialog is dismissed and the method
	 * returns without messaging handler.
	 */
	@Override
	public void run() 
	{
		Object[] lists = null;
		if(threadPlace == QuizActivity.ThreadPlace.GettingPackages)
		{
			if(sesData == null)
			{
				sesData = MyProperties.getInstance().sesData;
				if(sesData == null)
				{
					Intent intent = new Intent(this, Login.class);
					intent.putExtra("com.ixberio.changeSession", 0);
					if(intent != null) startActivity(intent);
					// Dialog.dismiss may be called from any thread.
					pDialog.dismiss();
					return;
				}
			}			
			IxberioService ws = new IxberioService();
			// Loads the entries under selectedPackageId, which is 0 at start; isRefreshData is
			// passed through as the service's refresh flag.
			List<Dictionary> loadedList = ws.LoadCategoryPackageList(sesData.getId(), selectedPackageId, isRefreshData);
			List<Dictionary> infoList = new ArrayList<Dictionary>();
			List<WordObj> rows = new ArrayList<WordObj>();
			// Names containing "[]" are left out of both lists, which stay in step.
			for (Dictionary dic : loadedList) 
			{
				if(!dic.getName().contains("[]"))
				{
					// Each kept entry becomes a row that shows its name, with getAddress as the
					// second line.
					WordObj wo = new WordObj();
					wo.setEngWord(dic.getName());
					wo.setSource(dic.getAddress());
					rows.add(wo);
					infoList.add(dic);
				}
			}
			lists = new Object[] { infoList, rows };
		}
		// When threadPlace is not GettingPackages the message carries null, and handler then keeps
		// the current lists.
		handler.obtainMessage(0, lists).sendToTarget();
	}

	/**
	 * Runs on the worker thread started by PackageSelected and does nothing unless
	 * selectedPackageId is positive. Otherwise it fetches the package's words, tags each with the
	 * package id and inserts it into WordData.
	 */
	protected void DownloadPackageWords()
	{
		IxberioService ws = new IxberioService(); 

		if (selectedPackageId > 0)
		{
			ArrayList<WordObj> wordList = ws.GetSplashWords(sesData.getId(),sesData.getGuid(),"-1", selectedPackageId, 10000);
			WordData wd =new WordData(ixberio.getAppContext());
			if(wordList!=null)
			{
				for (WordObj word : wordList) 
				{
					word.setPackageDefId(selectedPackageId);
					wd.insert(word,"");
				}
			}	
		}		
	}

	/**
	 * Returns "" if the report has no entry for the package. Example: learned 30, known 20, total
	 * 200 gives percent 25 and remain 150. A total of 0 gives percent 0.
	 */
	private String getPackageLearningStatusFromDb(int selectedPackageId)
	{
		int percent, total;
		float learned,known, remain;
		String resultStr = "";
		// get package learning status
		IxberioService ws = new IxberioService();
		ArrayList<WordObj> reportResult = ws.GetUserReportByPackage(sesData.getId(), sesData.getGuid(), true);
		// Only the first report entry with a matching package id is used. Learned and known are
		// parsed from its engWord and source text, the total comes from getQid, and remain is
		// shown truncated to an int.
		for (WordObj item : reportResult)
		{
			if(item.getPackageDefId() != selectedPackageId)
				continue;
			learned = Float.parseFloat(item.getEngWord());
			known = Float.parseFloat(item.getSource());
			total = item.getQid();
			remain = total - learned - known;
			percent = total == 0 ? 0 : ((int) ((learned + known) * 100)) / total;
			resultStr = String.format(getString(R.string.selected_package), selectedPackageName, percent + "", ((int)remain) + "");
			break;
		}
		return resultStr;
	}
	/**
	 * Written by PackageSelected's worker thread and read by its handler once the message arrives.
	 */
	String statusStr = "";
	/**
	 * Confirms the chosen package. Without a session it opens Login and stops. Otherwise it starts
	 * a worker that downloads the words and builds a status line. On the UI thread, if the id is
	 * positive, it records the id and name, shows a toast and finishes the activity.
	 */
	@SuppressLint("HandlerLeak")
	private void PackageSelected()
	{
		if(sesData == null)
		{
			sesData = MyProperties.getInstance().sesData;
			if(sesData == null)
			{
				Intent intent = new Intent(this, Login.class);
				intent.putExtra("com.ixberio.changeSession", 0);
				if(intent != null) startActivity(intent);
				return;
			}
		}
		// Created on the UI thread, so its toast is shown there. The worker keeps running after
		// finish(), so this toast can appear after the activity has closed.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(statusStr.length() > 0)
					Toast.makeText(PackageListActivity.this, statusStr, Toast.LENGTH_LONG).show();
			}
		};
		Thread t = new Thread(new Runnable() 
		{
			public void run()
			{
				try 
				{
					DownloadPackageWords();
					statusStr = getPackageLearningStatusFromDb(selectedPackageId);
					// An exception thrown by either step above skips this message, so no status
					// toast appears.
					handler.sendEmptyMessage(0);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// The worker starts even when the id is 0; the download then does nothing, but the report
		// is still fetched.
		t.start();

		if(selectedPackageId > 0)
		{
			try 
			{
				MyProperties.getInstance().currentPackageId = selectedPackageId;
				MyProperties.getInstance().currentPackageName = selectedPackageName;
				// The choice is kept both in MyProperties for the running process and in the
				// MyPrefsFile preferences, which persist across restarts.
				SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("currentPackageId", selectedPackageId);
				editor.putString("currentPackageName", selectedPackageName);
				// commit writes synchronously. Any exception in this block shows the not-saved
				// toast, but the activity still finishes.
				editor.commit();
				Toast.makeText(PackageListActivity.this, String.format(getString(R.string.package_saved), selectedPackageName), Toast.LENGTH_LONG).show();
			} 
			catch (Exception e) 
			{
				Toast.makeText(PackageListActivity.this, getString(R.string.package_doesnt_saved), Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}

	/**
	 * Builds each row from the activity's packageList and packageInfoList fields at the same
	 * position. These are the lists the adapter was created with once handler has swapped them in.
	 */
	public class MyCustomAdapter extends ArrayAdapter<WordObj> 
	{
		public MyCustomAdapter(Context context, int textViewResourceId, List<WordObj> packageList)
		{
			super(context, textViewResourceId, packageList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call; convertView is not reused.
			View row = inflater.inflate(R.layout.categorylist_layout, parent, false); 
			TextView label = (TextView) row.findViewById(R.id.categoryName);
			TextView label2 = (TextView) row.findViewById(R.id.categoryDesc);

			label.setText(packageList.get(position).getEngWord());
			TextView countLabel = (TextView) row.findViewById(R.id.countLabel);
			RatingBar downloadRating = (RatingBar) row.findViewById(R.id.downloadRatingBar);
			// isVoice rows hide the rating and the count, and INVISIBLE keeps their space in the
			// layout.
			if(packageInfoList.get(position).isVoice())
			{
				downloadRating.setVisibility(View.INVISIBLE);
				countLabel.setVisibility(View.INVISIBLE);
			}
			else
			{
				downloadRating.setRating(getDownloadRate(position));
				countLabel.setText(packageInfoList.get(position).getType() + " words");
			}
			// setting custom font
			try
			{
				Typeface font;
				// If the asset font cannot be loaded, the exception is ignored and the default
				// typeface stays.
				font = Typeface.createFromAsset(getAssets(), "fonts/futura.ttf");
				label.setTypeface(font);
			}catch (Exception ex) {}
			label2.setText(packageList.get(position).getSource());

			// setting custom font
			try
			{
				Typeface font;
				font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
				label2.setTypeface(font);
			}catch (Exception ex) {}
			return row;
		}

		/**
		 * Integer division gives one star per 20 downloads, capped at 5: 75 downloads give 3, 45
		 * give 2 and 130 give 5. A missing or non-numeric count gives 0.
		 */
		private float getDownloadRate(int position)
		{
			int downloadCount = 0;
			try {downloadCount = Integer.parseInt(packageInfoList.get(position).getTop());}
			catch (NumberFormatException e) {}
			float downloadRate = 0;
			if(downloadCount > 0) downloadRate = downloadCount / 20;
			if (downloadRate > 5) downloadRate = 5;
			return downloadRate;
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<WordObj>> 
	{
		@Override
		protected List<WordObj> doInBackground(Void... params) 
		{

			// LoadPackageList loads on this thread, so handler has the new list before
			// onPostExecute rebinds it and ends the refresh.
			LoadPackageList(true);
			// This can still be the previous list, since handler swaps the lists later on the UI
			// thread. onPostExecute reads the field again rather than using this value.
			return packageList;
		}

		@Override
		protected void onPostExecute(List<WordObj> wList) 
		{
			PullToRefreshListView lv = (PullToRefreshListView) findViewById(android.R.id.list);
			// Stops the pull-to-refresh indicator before the list is rebound.
			lv.onRefreshComplete();
			AfterLoadPackage();

			super.onPostExecute(wList);
		}
	}
}
