/*
 * Shows the user's progress per package as a pull-to-refresh list of bars, with two buttons that
 * fetch a word list for the period chosen in a spinner and open it in ShowResult. Every load goes
 * through run(), which reads the two ThreadAction fields to decide what to fetch from
 * IxberioService, stores the result in a field and messages handler. On the UI thread, handler
 * then binds the report or starts ShowResult, and resets the action it served to None. The report
 * load starts from onCreate on a worker thread and from pull-to-refresh on GetDataTask's thread,
 * while the buttons always start a new worker thread.
 */
package com.ixberio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;
import com.ixberio.util.WordObj;

import java.util.ArrayList;
import java.util.List;

public class Report  extends Activity implements Runnable
{
	/**
	 * Static, so it refers to the spinner of the most recently created Report; the loaders read
	 * its selection off the UI thread.
	 */
	static Spinner spinner = null;
	private String guid;
	private int userId;
	private String[] array_spinner;
	private ProgressDialog pDialog;
	private SesData sesData = null;	
	/**
	 * Filled by the word-list loaders and handed to ShowResult as the wrong-words extra.
	 */
	ArrayList<WordObj> wordList = null;
	private ArrayList<WordObj> reportBarItems = null;
	ListView reportListView = null;
	private boolean isRefreshData;
	/**
	 * reportAction tracks the package report and wordListAction tracks the word-list buttons.
	 * Both share run() and handler.
	 */
	enum ThreadAction
	{
		None,
		GettingFalseWords,
		GettingLearnedWords,
		GettingPackageReport,
	}
	private ThreadAction reportAction = null;
	private ThreadAction wordListAction = null;
	/**
	 * Indexed by the spinner position: position 0 passes 1 to the service, and position 3 passes
	 * 30.
	 */
	int[] dayValue = {1,7,15,30,90,180,360,9999};
	private Handler 
	handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The package report takes precedence. If both actions are pending, wordListAction stays set
			// and is handled by the next message, since each started thread sends one.
			if(reportAction == ThreadAction.GettingPackageReport)
			{
				TextView txtReportTitle = (TextView)findViewById(R.id.txtReportTitle);

				// A null or empty report keeps whichever adapter was bound before and only changes
				// the title.
				if(reportBarItems != null && reportBarItems.size() > 0)
				{
					reportListView.setAdapter(new MyCustomAdapter(Report.this,R.layout.reportrow, reportBarItems));
					txtReportTitle.setText(getString(R.string.all_packages));
				}
				else
				{
					txtReportTitle.setText(getString(R.string.no_package_info));
				}
				reportAction = ThreadAction.None;
			}
			else if(wordListAction == ThreadAction.GettingFalseWords || wordListAction == ThreadAction.GettingLearnedWords)
			{
				if(pDialog != null && pDialog.isShowing())
				{
					pDialog.dismiss();
				}

				// The fetched list travels as the wrong-words extra together with an empty
				// right-words list. ReportButton tells ShowResult which button was pressed: 1 for
				// false words, 2 for learned words.
				Intent intent = new Intent(Report.this, ShowResult.class);
				intent.putExtra("com.ixberio.WordObjWrongs", wordList);
				intent.putExtra("com.ixberio.WordObjRights",new ArrayList<WordObj>());
				intent.putExtra("com.ixberio.sesData", sesData);
				if(wordListAction == ThreadAction.GettingFalseWords)
					intent.putExtra("com.ixberio.ReportButton", 1);
				else if(wordListAction == ThreadAction.GettingLearnedWords)
					intent.putExtra("com.ixberio.ReportButton", 2);
				wordListAction = ThreadAction.None;
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);

		PullToRefreshListView lv = (PullToRefreshListView) findViewById(android.R.id.list);
		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				new GetDataTask().execute();
			}
		});

		reportAction = ThreadAction.None;
		wordListAction = ThreadAction.None;

		Button showFalseButton = (Button) findViewById(R.id.report_go_button);
		Button learnedButton = (Button) findViewById(R.id.report_learn_button);
		reportListView = (ListView)findViewById(android.R.id.list);
		spinner = (Spinner) findViewById(R.id.Spinner01);

		Bundle b = getIntent().getExtras();  
		// The session comes from the extras first, then from MyProperties. With neither, Login
		// opens and onCreate returns before the spinner, the buttons and the report load are set
		// up.
		sesData = b.getParcelable("com.ixberio.sesData");

		if(sesData == null)
		{
			sesData = MyProperties.getInstance().sesData;
			if(sesData == null)
			{
				Intent intent = new Intent(Report.this, Login.class);
				intent.putExtra("com.ixberio.changeSession", 0);
				if(intent != null) startActivity(intent);
				return;
			}
		}

		//set guid
		guid = sesData.getGuid();
		userId = sesData.getId();
		// 	spinner
		array_spinner=new String[7];
		array_spinner[0] = getString(R.string.today);
		array_spinner[1] = getString(R.string.one_week);
		array_spinner[2] = getString(R.string.two_weeks);
		array_spinner[3] = getString(R.string.one_month);
		array_spinner[4] = getString(R.string.three_months);
		array_spinner[5] = getString(R.string.six_months);
		array_spinner[6] = getString(R.string.one_year);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, array_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		showFalseButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View viewParam) 
			{
				ButtonClick(ThreadAction.GettingFalseWords);
			}
		});
		learnedButton.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View viewParam) 
			{
				ButtonClick(ThreadAction.GettingLearnedWords);			
			}
		});

		LoadPackageReport(false);

	}
	/**
	 * Outside a refresh, the title shows a loading text until handler replaces it.
	 */
	private void LoadPackageReport(boolean isRefreshParam)
	{
		if(!isRefreshParam)
		{
			TextView txtReportTitle = (TextView)findViewById(R.id.txtReportTitle);
			txtReportTitle.setText(getString(R.string.report_loading));
		}
		reportAction = ThreadAction.GettingPackageReport;
		isRefreshData = isRefreshParam;
		// A refresh comes from GetDataTask's own thread and loads on it, so it ends only once the
		// new report is in.
		if(isRefreshParam)
			run();
		else
		{
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * The progress dialog cannot be cancelled, and handler dismisses it when the list arrives. A
	 * second press before then overwrites wordListAction.
	 */
	private void ButtonClick(ThreadAction pAction)
	{
		wordListAction = pAction;
		pDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
		Thread thread = new Thread(this);
		thread.start();
	}


	public void run() 
	{
		if (wordListAction == ThreadAction.GettingLearnedWords)
			LoadLearnedWordListFromThread();
		else if(wordListAction == ThreadAction.GettingFalseWords)
			LoadFalseWordListFromThread();
		// A thread started by ButtonClick also reloads the report if reportAction is still pending.
		if (reportAction == ThreadAction.GettingPackageReport)
			LoadPackageReportFromThread();
		// Sent even when nothing was loaded; with both actions None, handler does nothing.
		handler.sendEmptyMessage(0);
	}

	private void LoadFalseWordListFromThread() 
	{
		// For a spinner backed by an ArrayAdapter, getSelectedItemId is the position, which is
		// used directly as the dayValue index.
		int selected = dayValue[(int) spinner.getSelectedItemId()];

		IxberioService ws = new IxberioService();
		// The wrong_count string resource is passed to the service along with the chosen value.
		wordList = ws.getQuizReportByDifficultyWords(sesData.getId(),sesData.getGuid(), selected,getString(R.string.wrong_count));
	}

	private void LoadLearnedWordListFromThread() 
	{
		int selected = dayValue[(int) spinner.getSelectedItemId()];

		IxberioService ws = new IxberioService();
		wordList = ws.GetLearnedWords(userId,guid,selected);
	}
	
	private void LoadPackageReportFromThread()
	{
		IxberioService ws = new IxberioService();
		// isRefreshData is the flag that LoadPackageReport set for this load.
		reportBarItems = ws.GetUserReportByPackage(userId,guid,isRefreshData);
	}

	/**
	 * Each row shows one package: getTrWord as its name, three bars weighted by learned, known and
	 * remaining counts, each labelled with its count, and a percent.
	 */
	public class MyCustomAdapter extends ArrayAdapter<WordObj> 
	{
		public MyCustomAdapter(Context context, int textViewResourceId,ArrayList<WordObj> woAll) 
		{
			super(context, textViewResourceId, woAll);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call; convertView is not reused.
			View row = inflater.inflate(R.layout.reportrow, parent, false); 
			
			TextView txtPackageName = (TextView) row.findViewById(R.id.resultSecondLine);
			TextView bar1 = (TextView)row.findViewById(R.id.bar1);
			TextView bar2 = (TextView)row.findViewById(R.id.bar2);
			TextView bar3 = (TextView)row.findViewById(R.id.bar3);
			TextView txtPercent = (TextView)row.findViewById(R.id.reportPercent);
			
			// setting texts..
			txtPackageName.setText(getItem(position).getTrWord());
			
			// preparing 
			float learned = Float.parseFloat(getItem(position).getEngWord());
			float known = Float.parseFloat(getItem(position).getSource());
			// Example: learned 12, known 8, total 40 gives "%50" and remain 20. The bars share
			// their width by the weights 12:8:20. A total of 0 gives "%0".
			int total = getItem(position).getQid();
			float remain = total - learned - known;
			int percent = total == 0 ? 0 : ((int) ((learned + known) * 100)) / total;
			txtPercent.setText("%" + percent);
			bar1.setLayoutParams(new LinearLayout.LayoutParams(10, 50, learned));
			bar1.setText(((int)learned) + "");
			bar2.setLayoutParams(new LinearLayout.LayoutParams(10, 50, known));
			bar2.setText(((int)known) + "");
			bar3.setLayoutParams(new LinearLayout.LayoutParams(10, 50, remain));
			bar3.setText(((int)remain) + "");
			
			return row;
		}
	}

	/**
	 * Runs the report load on this background thread. Handler binds the new list, so onPostExecute
	 * only stops the refresh indicator and does not use the returned list itself.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<WordObj>> 
	{
		@Override
		protected List<WordObj> doInBackground(Void... params) 
		{

			LoadPackageReport(true);
			return reportBarItems;
		}

		@Override
		protected void onPostExecute(List<WordObj> wList) 
		{
			PullToRefreshListView lv = (PullToRefreshListView) findViewById(android.R.id.list);
			lv.onRefreshComplete();

			super.onPostExecute(wList);
		}
	}
}
