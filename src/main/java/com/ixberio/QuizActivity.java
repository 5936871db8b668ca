/*
 * Runs a timed multiple-choice vocabulary quiz for one word package and falls back to a package
 * browser when a package must be picked. A worker thread, chosen by threadPlace, fetches packages
 * or quiz words over SOAP, and then posts to handler, which moves the work back to the UI thread.
 * The quiz runs in a loop: prepareQuestions builds five-word option sets, SlideQuestion shows one
 * set and starts the 31-second timer, and a tap or a timeout leads to nextClick. After the last
 * question CalculateAndShowResult sends signed word ids to the service and opens ShowResult. All
 * SOAP calls share one transport and one envelope, and each call reads bodyIn right after it
 * returns.
 */
package com.ixberio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberio.util.Dictionary;
import com.ixberio.util.ListItem;
import com.ixberio.util.MyProperties;
import com.ixberio.util.ResultParser;
import com.ixberio.util.SesData;
import com.ixberio.util.WEDialog;
import com.ixberio.util.WordObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class QuizActivity extends FragmentActivity implements Runnable,
		WEDialog.MyDialogListener {
	private static final String NAMESPACE = "http://ixberio/";
	private static final String URL = IxberioService.getServiceUrl();

	private static Random rNum = new Random();

	private static final String PackageListByCategorySoapAction = "http://ixberio/getPackageListByCategory";
	private static final String PackageListByCategoryMethod = "getPackageListByCategory";
	private static final String SetQuizAnswersSoapAction = "http://ixberio/setQuizAnswersStr";
	private static final String SetQuizAnswersMethod = "setQuizAnswersStr";
	private static final String QuizQuestionsSoapAction = "http://ixberio/getQuizQuestions";
	private static final String QuizQuestionsMethod = "getQuizQuestions";

	private ListView lv;
	/**
	 * Menu item ids that onOptionsItemSelected compares against.
	 */
	private int M_MAIN_MENU = 2;
	private int M_RESTART = 1;

	private AndroidHttpTransport androidHttpTransport;
	/**
	 * One envelope serves every request. Each call replaces its output object and leaves its reply
	 * in bodyIn, so a reply must be read before the next call starts.
	 */
	private SoapSerializationEnvelope envelope;

	private SesData sesData = null;
	private int selectedPackageId = 0;
	private String selectedPackageName = "";
	private boolean selectedPackageIsCategory = false;
	/**
	 * Becomes wordCountInSet in onCreate. prepareQuestions lowers it to the number of words the
	 * server returned when fewer came back.
	 */
	private int questionCount = 10;
	/**
	 * Options per question. shuffleItems, getAnItem and SlideQuestion all assume at most five, the
	 * size of each question array.
	 */
	private int itemCount = 5;
	private int currentQuestion = 0;
	private int trueCount = 0;
	private int falseCount = 0;
	private boolean isShowResult = false;
	private boolean isPrepared = false;
	TextView textTimer = null;

	TextView textTrueCount = null;
	TextView textFalseCount = null;

	List<ListItem> optionList;
	List<ListItem> packageList;
	List<Dictionary> packageInfoList;

	/**
	 * One Integer[5] per question, holding indices into wordQuestions. Before shuffling, slot 0
	 * holds the correct word.
	 */
	List<Integer[]> question = new ArrayList<Integer[]>();
	/**
	 * For each question, the slot in its question array where the correct word landed after
	 * shuffleItems.
	 */
	List<Integer> cevapAnahtari = new ArrayList<Integer>();
	/**
	 * For each question, the option slot the user tapped, or -1 while unanswered. A timeout leaves
	 * -1 in place.
	 */
	List<Integer> userAnswers = new ArrayList<Integer>();
	List<Integer> removedQuestion = new ArrayList<Integer>();

	ArrayList<WordObj> wordQuestions = null;
	/**
	 * Allows 31 seconds per question with one tick per second. Calling start again in
	 * SlideQuestion restarts the countdown from the full time.
	 */
	MyCount counter = new MyCount(31000, 1000);
	private TextView questionView;
	private ProgressDialog pDialog;
	QuizTypeEnum quizType = QuizTypeEnum.TrQuestion;
	private int wordCountInSet;
	ThreadPlace threadPlace = null;
	private SoapObject resultRequestSOAP = null;
	private String packageType = "";

	/**
	 * The positive button loads questions for the chosen package, and the negative button clears
	 * the choice. The not-enough-words dialog also uses this listener through its neutral button,
	 * which matches neither case, so that button only closes the dialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				PackageSelected();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				selectedPackageId = 0;
				isShowResult = false;
				break;
			}
		}
	};

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there even
	 * though run() sends from a worker thread. It always dismisses the progress dialog first
	 * because run() sends a message on every path.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();

			if (threadPlace == ThreadPlace.GettingPackages) {
				AfterLoadPackage();
			} else if (threadPlace == ThreadPlace.GettingQuestion) {
				// isPrepared is false when prepareQuestions rejected the word list, for example
				// when fewer than 10 words came back.
				if (isPrepared == true) {
					nextClick();
				} else {

					AlertDialog.Builder adb = new AlertDialog.Builder(
							QuizActivity.this);
					adb.setTitle(getString(R.string.app_name));
					adb.setMessage(getString(R.string.not_enough_message));
					adb.setNeutralButton(getString(R.string.ok),
							dialogClickListener).show();
				}
			} else if (threadPlace == ThreadPlace.GettingPractice) {
				AfterLoadPackage();
			}
		}
	};

	/**
	 * Every row's label and icon come from optionList by position, not from the list given to the
	 * constructor. When optionList is still null, package rows keep the layout's default text.
	 */
	public class MyCustomAdapter extends ArrayAdapter<ListItem> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				List<ListItem> packages) {

			super(context, textViewResourceId, packages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call instead of reusing convertView, so every redraw
			// rebuilds every row.
			View row = getLayoutInflater().inflate(R.layout.optionlist, parent,
					false);

			TextView label = (TextView) row.findViewById(R.id.firstLine);
			// If the font asset can't be loaded, the exception is swallowed and the label keeps
			// its default typeface.
			try {
				// Create the Typeface from a file
				Typeface font = Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Bold.ttf");
				label.setTypeface(font);
			} catch (Exception ex) {
			}
			ImageView flag = (ImageView) row.findViewById(R.id.icon);

			if (optionList != null) {
				label.setText(optionList.get(position).getName());
				label.setTextColor(Color.WHITE);
				String optionStatus = optionList.get(position).getStatus();
				SetOptionVisual(position, flag, optionStatus);
			}
			return row;
		}

		/**
		 * Positions 0 to 4 map to the a to e image sets. A status of "true" selects the r-suffixed
		 * drawable, "false" selects the w-suffixed one, and anything else selects the plain one.
		 * Positions above 4 leave the layout's icon unchanged.
		 */
		private void SetOptionVisual(int position, ImageView flag,
				String optionStatus) {
			switch (position) {
			case 0:
				if (optionStatus.equals("true")) {
					flag.setImageResource(R.drawable.a64r);
				} else if (optionStatus.equals("false")) {
					flag.setImageResource(R.drawable.a64w);
				} else {
					flag.setImageResource(R.drawable.a64);
				}
				break;
			case 1:
				if (optionStatus.equals("true")) {
					flag.setImageResource(R.drawable.b64r);
				} else if (optionStatus.equals("false")) {
					flag.setImageResource(R.drawable.b64w);
				} else {
					flag.setImageResource(R.drawable.b64);
				}
				break;
			case 2:
				if (optionStatus.equals("true")) {
					flag.setImageResource(R.drawable.c64r);
				} else if (optionStatus.equals("false")) {
					flag.setImageResource(R.drawable.c64w);
				} else {
					flag.setImageResource(R.drawable.c64);
				}
				break;
			case 3:
				if (optionStatus.equals("true")) {
					flag.setImageResource(R.drawable.d64r);
				} else if (optionStatus.equals("false")) {
					flag.setImageResource(R.drawable.d64w);
				} else {
					flag.setImageResource(R.drawable.d64);
				}
				break;
			case 4:
				if (optionStatus.equals("true")) {
					flag.setImageResource(R.drawable.e64r);
				} else if (optionStatus.equals("false")) {
					flag.setImageResource(R.drawable.e64w);
				} else {
					flag.setImageResource(R.drawable.e64);
				}
				break;
			}
		}
	}

	/**
	 * Selects both what run() does on the worker thread and how handleMessage reacts when it
	 * finishes.
	 */
	enum ThreadPlace {
		Beginning, GettingPackages, GettingQuestion, GettingPractice, GettingImages
	}

	enum ItemTypeEnum {
		Right, Wrong, Empty
	}

	enum QuizTypeEnum {
		TrQuestion, EngQuestion
	}

	enum DirectionEnum {
		Right, Left
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		androidHttpTransport = new AndroidHttpTransport(URL);
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		Bundle extras = getIntent().getExtras();
		// The session comes from the intent first and from the MyProperties singleton second. With
		// neither, the activity opens Login and finishes before any view is touched.
		sesData = extras.getParcelable("com.ixberio.sesData");
		packageType = extras.getString("com.ixberio.packageType", "");
		
		if(sesData == null){
			sesData = MyProperties.getInstance().sesData;
			if(sesData== null){
				Intent intent = new Intent(this, Login.class);
				intent.putExtra("com.ixberio.changeSession", 0);
				if (intent != null) {
					startActivity(intent);
				}
				finish();
				return;
			}
		}

		SharedPreferences prefs = getSharedPreferences("MyPrefsFile",
				MODE_PRIVATE);

		// A saved package id above 0 starts the quiz at once. Otherwise the "back" packageType
		// takes its id from the intent, and any other case sends the user to the package list.
		selectedPackageId = prefs.getInt("currentPackageId", 0);
		selectedPackageName = prefs.getString("currentPackageName", "");
		wordCountInSet = prefs.getInt("wordCountInSet", 10);
		questionCount = wordCountInSet;

		if (selectedPackageId > 0) {
			currentQuestion = 0;
			// currInx must be -1 so that the first nextClick shows question 0.
			currInx = -1;
			// Setting GettingPackages makes PackageSelected take its question-loading branch.
			threadPlace = ThreadPlace.GettingPackages;
			PackageSelected();
		} else if (packageType.equals("back")) {
			selectedPackageId = extras.getInt("com.ixberio.packageId");
			currentQuestion = 0;
			currInx = -1;
			threadPlace = ThreadPlace.GettingPackages;
			PackageSelected();
		} else {
			Toast.makeText(QuizActivity.this,
					getString(R.string.must_select_package), Toast.LENGTH_LONG)
					.show();

			Intent intent = new Intent(this, PackageListActivity.class);
			intent.putExtra("com.ixberio.packageType", "all");
			if (intent != null) {
				startActivity(intent);
				finish();
				return;
			}
		}

		lv = (ListView) findViewById(android.R.id.list);
		lv.setTextFilterEnabled(true);
		TextView header = (TextView) findViewById(R.id.textPackageHeader);
		textTimer = (TextView) findViewById(R.id.textTimer);
		textTrueCount = (TextView) findViewById(R.id.textTrueCount);
		textFalseCount = (TextView) findViewById(R.id.textFalseCount);
		try {
			// Create the Typeface from a file
			Typeface font = Typeface.createFromAsset(getAssets(),
					"fonts/futura.ttf");
			textTimer.setTypeface(font);
			textTrueCount.setTypeface(font);
			textFalseCount.setTypeface(font);
		} catch (Exception ex) {
		}

		header.setText(selectedPackageName);
	}

	/**
	 * Runs on the UI thread after LoadPackageListFromThread has filled packageList and
	 * packageInfoList. Both lists share indices, so a tapped row position selects the matching
	 * Dictionary.
	 */
	private void AfterLoadPackage() {
		lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(new MyCustomAdapter(QuizActivity.this, R.layout.row, packageList));
		lv.setTextFilterEnabled(true);

		TextView header = (TextView) findViewById(R.id.TextView01);
		ImageView headerIcon = (ImageView) findViewById(R.id.icon);
		if (packageList.isEmpty()) {
			header.setText(R.string.empty_package_message);
		} else {
			headerIcon.setImageResource(R.drawable.packageicon);
			header.setText(R.string.choose_package);
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				int localId;
				// An entry named "..." takes its id from getType. Every other entry takes its id
				// from getLeft.
				if ("...".equals(packageInfoList.get(position).getName())) {
					localId = Integer
							.parseInt(packageInfoList.get(position).getType());
				} else {
					localId = Integer
							.parseInt(packageInfoList.get(position).getLeft());
				}

				// A voice entry is treated as a category: its id becomes the parent for a new
				// package-list load. Any other entry asks for confirmation, and only then does the
				// positive button load its questions.
				if (packageInfoList.get(position).isVoice() == true) {
					selectedPackageId = localId;
					LoadPackageList();
				} else {
					AlertDialog.Builder adb = new AlertDialog.Builder(
							QuizActivity.this);
					adb.setTitle(getString(R.string.app_name) + "\r\n "
							+ packageInfoList.get(position).getName());
					adb.setMessage(getString(R.string.word_count)
							+ " : "
							+ packageInfoList.get(position).getType()
							+ "\r\n"
							+ getString(R.string.download_count)
							+ " : "
							+ packageInfoList.get(position).getTop());

					selectedPackageId = Integer
							.parseInt(packageInfoList.get(position).getLeft());

					adb.setPositiveButton(R.string.yes, dialogClickListener)
							.setNegativeButton(R.string.no, dialogClickListener)
							.show();
				}
			}
		});
	}

	private void showEditDialog() {
		FragmentManager fm = getSupportFragmentManager();
		WEDialog wEDialog = new WEDialog("Ixberio",
				"aciklama alan\u00fd burya girilir... ", "Test1", "Test2", "Test3");
		wEDialog.show(fm, "fragment_edit_name");
	}

	@Override
	public void onFinishEditDialog(int intParam, String inputText,
			int pressedButtonInx) {
		Toast.makeText(this, "Hi, " + inputText + " pressed:" + pressedButtonInx,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Acts only when threadPlace is GettingPackages or GettingPractice and does nothing otherwise.
	 * The first branch starts the question download on a worker thread. The second fetches
	 * practice words inline, stores them in MyProperties and opens the practice page when at least
	 * one word came back.
	 */
	private void PackageSelected() {

		if (threadPlace == ThreadPlace.GettingPackages) {
			TextView header = (TextView) findViewById(R.id.TextView01);
			try {
				// Create the Typeface from a file
				Typeface font = Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Bold.ttf");
				header.setTypeface(font);
			} catch (Exception ex) {
			}

			pDialog = ProgressDialog.show(this, "",
					getString(R.string.preparing_question), true, false);
			// Must be set before the thread starts because run() reads threadPlace to pick its
			// work.
			threadPlace = ThreadPlace.GettingQuestion;
			Thread thread = new Thread(this);
			thread.start();
		} else if (threadPlace == ThreadPlace.GettingPractice) {
			if (selectedPackageId > 0) {
				IxberioService ws = new IxberioService();
				wordQuestions = ws.GetSplashWords(sesData.getId(),
						sesData.getGuid(), "", selectedPackageId,
						wordCountInSet);
				isPrepared = wordQuestions.size() > 0 ? true : false;
				if (isPrepared) {
					MyProperties.getInstance().wordList = wordQuestions;
					MyProperties.getInstance().activeWord = wordQuestions
							.get(0);
					MyProperties.getInstance().currentPackageId = selectedPackageId;
					MyProperties.getInstance().IsMember = sesData == null ? false
							: true;

					ShowPracticePage();
				}
			}
		}
	}

	/**
	 * The dialog title differs only by whether a parent package id is set. The "practice"
	 * packageType routes the result through the GettingPractice branch of run() and handleMessage.
	 */
	private void LoadPackageList() {
		if (selectedPackageId > 0) {
			pDialog = ProgressDialog.show(this,
					getString(R.string.loading_package),
					getString(R.string.please_wait), true, false);
		} else {
			pDialog = ProgressDialog.show(this, getString(R.string.loading),
					getString(R.string.please_wait), true, false);
		}

		if (packageType.equals("practice")) {
			threadPlace = ThreadPlace.GettingPractice;
		} else {
			threadPlace = ThreadPlace.GettingPackages;
		}

		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Runs on the worker thread. It asks for the packages under selectedPackageId and keeps only
	 * voice entries or entries whose getType parses to 20 or more. For example, a type of 15 is
	 * dropped, while 25 is kept. A type that doesn't parse raises NumberFormatException, which
	 * ends the loop and leaves the entries parsed so far.
	 */
	private void LoadPackageListFromThread() {
		int userId = sesData.getId();
		try {
			SoapObject request = new SoapObject(NAMESPACE,
					PackageListByCategoryMethod);
			request.addProperty("arg0", userId);
			request.addProperty("arg1", selectedPackageId);
			envelope.setOutputSoapObject(request);

			androidHttpTransport.call(PackageListByCategorySoapAction,
					envelope);

			resultRequestSOAP = (SoapObject) envelope.bodyIn;

			// New lists are built on each call, so a failed request leaves empty lists rather than
			// stale ones. If the call throws before this point, the earlier lists remain.
			packageList = new ArrayList<ListItem>();
			packageInfoList = new ArrayList<Dictionary>();

			Dictionary item = null;
			try {
				for (int i = 0; i < resultRequestSOAP.getPropertyCount(); i++) {
					item = new Dictionary();
					ResultParser.parseBusinessObject(resultRequestSOAP
							.getProperty(i).toString(), item);

					if(item.isVoice() ||  Integer.parseInt(item.getType()) >= 20){
						packageList.add(new ListItem(item.getName(), item.getAddress()));
						packageInfoList.add(item);
					}
				}
			} catch (NumberFormatException e) {

				e.printStackTrace();
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			} catch (InstantiationException e) {

				e.printStackTrace();
			}

		} catch (Exception ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}
	}

	@Override
	public void run() {
		if (threadPlace == ThreadPlace.GettingPackages) {
			LoadPackageListFromThread();
		} else if (threadPlace == ThreadPlace.GettingQuestion) {
			if (selectedPackageId > 0) {

				wordQuestions = GetQuizQuestions(sesData.getId(),
						sesData.getGuid(), "U", selectedPackageId);
				isPrepared = prepareQuestions();

				// The counters are reset here because a restart from the menu comes back through
				// this branch.
				trueCount = 0;
				falseCount = 0;
			}
		} else if (threadPlace == ThreadPlace.GettingPractice) {
			LoadPackageListFromThread();
		}
		handler.sendEmptyMessage(0);
	}

	private void ShowPracticePage() {
		Intent intent = new Intent(this, PracticePageActivity.class);
		intent.putExtra("com.ixberio.packageType", "practice");
		MyProperties.getInstance().sesData = sesData;

		startActivity(intent);
	}

	/**
	 * Sends uid, guid, source and category as arg0 to arg3. Each returned property is parsed into
	 * a WordObj in order. A network or parse failure is only logged, so the caller may receive a
	 * short or empty list.
	 */
	public ArrayList<WordObj> GetQuizQuestions(int uid, String guid,
			String source, int categorybin) {
		ArrayList<WordObj> quizItems = new ArrayList<WordObj>();
		try {
			SoapObject request = new SoapObject(NAMESPACE, QuizQuestionsMethod);
			request.addProperty("arg0", uid);
			request.addProperty("arg1", guid);
			request.addProperty("arg2", source);
			request.addProperty("arg3", categorybin);

			envelope.setOutputSoapObject(request);

			androidHttpTransport.call(QuizQuestionsSoapAction, envelope);

			resultRequestSOAP = (SoapObject) envelope.bodyIn;

			WordObj wo = null;
			try {
				for (int i = 0; i < resultRequestSOAP.getPropertyCount(); i++) {
					wo = new WordObj();
					ResultParser.parseBusinessObject(resultRequestSOAP
							.getProperty(i).toString(), wo);
					quizItems.add(wo);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}
		return quizItems;
	}

	/**
	 * Builds a comma-joined string of the first questionCount results, with a trailing comma. For
	 * example, [42, -17] becomes "42,-17,". The reply's first property is read but not used.
	 */
	private void SetQuizAnswers(List<Integer> results) {
		try {
			SoapObject request = new SoapObject(NAMESPACE,
					SetQuizAnswersMethod);
			request.addProperty("arg0", sesData.getId());
			request.addProperty("arg1", sesData.getGuid());
			request.addProperty("arg2", "U");

			String resultStr = "";
			for (int i = 0; i < questionCount; i++) {
				resultStr += results.get(i).toString() + ",";
			}
			request.addProperty("arg3", resultStr);

			envelope.setOutputSoapObject(request);

			androidHttpTransport.call(SetQuizAnswersSoapAction, envelope);

			resultRequestSOAP = (SoapObject) envelope.bodyIn;

			try {
				if (resultRequestSOAP.getPropertyCount() > 0) {
					resultRequestSOAP.getProperty(0).toString();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Draws one remaining index at a time and removes it, producing a permutation of 0 to
	 * listSize-1. For example, with listSize 3, drawing 1, then 0, then the last left gives [1, 0,
	 * 2]. A listSize of 0 gives an empty list.
	 */
	public List<Integer> Shuffle(int listSize) {
		List<Integer> randomList = new ArrayList<Integer>();
		List<Integer> inputList = new ArrayList<Integer>();
		for (int i = 0; i < listSize; i++) {
			inputList.add(i);
		}

		while (inputList.size() > 0) {
			int randomIndex = rNum.nextInt(inputList.size());
			randomList.add(inputList.get(randomIndex));
			inputList.remove(randomIndex);
		}
		return randomList;
	}

	/**
	 * Records the correct word from slot 0, makes itemCount random swaps and then finds where that
	 * word ended up. For example, {7,2,9,4,1} shuffled to {4,2,1,7,9} appends 3 to cevapAnahtari
	 * and -1 to userAnswers. This keeps the two lists aligned with question.
	 */
	private Integer[] shuffleItems(Integer[] items) {
		int cevap = items[0];
		for (int i = 0; i < itemCount; i++) {
			int randomA = rNum.nextInt(itemCount);
			int randomB = rNum.nextInt(itemCount);

			int temp = items[randomA];
			items[randomA] = items[randomB];
			items[randomB] = temp;
		}
		for (int i = 0; i < itemCount; i++) {
			if (items[i] == cevap) {
				cevapAnahtari.add(i);
				userAnswers.add(-1);
				break;
			}
		}
		return items;
	}

	/**
	 * Draws word indices until it finds one not already in qItems. Unfilled slots still hold 0, so
	 * index 0 is treated as taken here. After more than 500 draws it sets the result to -1 and
	 * stops retrying, unless -1 is already among the items.
	 */
	private int getAnItem(Integer[] qItems, int wordQuestionsCount) {
		int randomIndex = 0;
		boolean retry = true;
		int tryCount = 0;
		while (retry) {
			randomIndex = rNum.nextInt(wordQuestionsCount);
			retry = false;
			tryCount++;
			if (tryCount > 500) {
				retry = false;
				randomIndex = -1;
			}
			for (int item : qItems) {
				if (item == randomIndex) {
					retry = true;
					break;
				}
			}
		}
		return randomIndex;
	}

	/**
	 * Index of the question on screen, or -1 before the first one. Only nextClick advances it.
	 */
	int currInx = -1;

	/**
	 * Called after a tap delay, a timer expiry or a finished question load. Reaching
	 * question.size() ends the quiz instead of showing another question.
	 */
	private void nextClick() {
		currInx++;
		if (currInx == question.size()) {
			CalculateAndShowResult();
		} else {
			SlideQuestion(currInx, DirectionEnum.Left);
		}

	}

	/**
	 * Walks the first questionCount answers. A right answer adds the word's qid, and a wrong or
	 * missing answer adds the negated qid of the correct word. For example, qid 42 gives 42 when
	 * right and -42 otherwise. Each wrong word's source is set to the text of the option picked,
	 * or to blanks when there was no answer.
	 */
	private void CalculateAndShowResult() {
		int countRight = 0;
		int countWrong = 0;
		int countEmpty = 0;

		final List<Integer> results = new ArrayList<Integer>();

		ArrayList<WordObj> rights = new ArrayList<WordObj>();
		ArrayList<WordObj> wrongs = new ArrayList<WordObj>();

		for (int i = 0; i < questionCount; i++) {
			// With no prepared answers there is nothing to score, and neither the upload nor the
			// result screen happens.
			if (userAnswers.size() == 0) {
				return;
			}

			if (userAnswers.get(i) == -1) {
				countWrong++;

				WordObj woRight = wordQuestions.get(question.get(i)[cevapAnahtari
						.get(i)]);
				woRight.setSource("       ");

				results.add(woRight.getQid() * -1);
				wrongs.add(woRight);

				countEmpty++;
			} else {
				if (cevapAnahtari.get(i) == userAnswers.get(i)) {
					countRight++;

					WordObj wo = wordQuestions.get(question.get(i)[userAnswers
							.get(i)]);
					results.add(wo.getQid());
					rights.add(wo);
				} else {
					countWrong++;

					WordObj woRight = wordQuestions.get(question.get(i)[cevapAnahtari
							.get(i)]);
					WordObj woWrong = wordQuestions.get(question.get(i)[userAnswers
							.get(i)]);

					woRight.setSource(woWrong.getTrWord());
					results.add(woRight.getQid() * -1);
					wrongs.add(woRight);
				}
			}
		}

		// The upload runs on its own thread so ShowResult opens without waiting for the network.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					SetQuizAnswers(results);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();
		Intent intent = new Intent(QuizActivity.this, ShowResult.class);
		intent.putExtra("com.ixberio.WordObjWrongs", wrongs);
		intent.putExtra("com.ixberio.WordObjRights", rights);
		intent.putExtra("com.ixberio.sesData", sesData);
		intent.putExtra("com.ixberio.packageId",
				selectedPackageId);

		startActivity(intent);

	}

	/**
	 * Shows the correct word's getEngWord text for TrQuestion and its getTrWord text otherwise. It
	 * lists the getTrWord text of all five words in the question's shuffled order, so a tapped
	 * position matches the slots used by cevapAnahtari and userAnswers.
	 */
	private void SlideQuestion(int qInx, DirectionEnum direction) {
		if (qInx <= question.size()) {
			Integer[] items = question.get(qInx);

			WordObj item = wordQuestions.get(items[cevapAnahtari.get(qInx)]);
			String questionText;
			if (quizType == QuizTypeEnum.TrQuestion) {
				questionText = "   " + (qInx + 1) + ". " + item.getEngWord();// question
																				// on
																				// English
																				// word
			} else {
				questionText = "   " + (qInx + 1) + ". " + item.getTrWord(); // question
																					// on
																					// Turkish
																					// word
			}

			// Restarts the 31-second countdown for each new question.
			counter.start();
			currentQuestion = qInx;

			optionList = new ArrayList<ListItem>();

			for (int i = 0; i < itemCount; i++) {
				WordObj wordItem = wordQuestions.get(items[i]);

				optionList.add(new ListItem(wordItem.getQid() + "", wordItem
						.getTrWord(), ""));
			}
			questionView = (TextView) findViewById(R.id.TextView01);
			questionView.setText(questionText);

			lv = (ListView) findViewById(android.R.id.list);
			lv.setAdapter(new MyCustomAdapter(QuizActivity.this, R.layout.row, optionList));
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					onOptionClick(position);
				}
			});
		}
	}

	/**
	 * Proceeds only while every option still has the status "empty", so a second tap on an
	 * answered question changes nothing.
	 */
	private void SelectAnOption(int position) {
		// first check that all options are still empty
		for (ListItem option : optionList) {
			if (option.getStatus().equals("empty") == false) {
				return;
			}
		}

		if (position != 5) {
			ListItem optionItem = optionList.get(position);

			// userAnswers was set by onOptionClick just before this call, so this compares the
			// tapped slot with the correct one.
			if (cevapAnahtari.get(currentQuestion) == userAnswers
					.get(currentQuestion)) {
				optionItem.setStatus("true");
				trueCount++;
			} else {
				optionItem.setStatus("false");
				falseCount++;
			}

			textTrueCount.setText(trueCount + "");
			textFalseCount.setText(falseCount + "");

			ListItem correctItem = optionList.get(cevapAnahtari
					.get(currentQuestion));
			// The correct option is always marked "true", so after a wrong tap both the wrong and
			// the right choices are highlighted.
			correctItem.setStatus("true");

			lv = (ListView) findViewById(android.R.id.list);
			lv.setAdapter(new MyCustomAdapter(QuizActivity.this, R.layout.row, optionList));
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					onOptionClick(position);
				}
			});

			if (currInx == question.size() - 1) {
				String resultMessage = getString(R.string.right) + " : "
						+ trueCount + "\r\n   " + getString(R.string.wrong) + " : "
						+ falseCount + "\r\n\r\n   " + getString(R.string.quiz_result);

				Toast.makeText(QuizActivity.this, resultMessage, Toast.LENGTH_LONG)
						.show();

			}

			// A right answer moves on after 600 ms. A wrong one waits 2500 ms so the correct
			// option stays visible longer.
			if (cevapAnahtari.get(currentQuestion) == userAnswers
					.get(currentQuestion)) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						nextClick();
					}
				}, 600);

			} else {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						nextClick();
					}
				}, 2500);
			}
		}
	}

	/**
	 * Runs on the UI thread. Each tick shows whole seconds left and turns red below 10 seconds.
	 * onFinish advances without recording an answer, so that question keeps -1 and is scored as
	 * wrong.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			textTimer.setText("0");
			nextClick();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			textTimer.setText("" + millisUntilFinished / 1000);
			if (millisUntilFinished < 10000) {
				textTimer.setTextColor(Color.RED);
			} else {
				textTimer.setTextColor(getResources().getColor(R.color.orange));
			}
		}
	}

	private Handler mHandler = new Handler();

	/**
	 * The timer is cancelled first so that it can't call nextClick while the delayed move for this
	 * tap is still pending.
	 */
	private void onOptionClick(int position) {
		counter.cancel();

		userAnswers.set(currentQuestion, position);
		SelectAnOption(position);
	}

	/**
	 * Needs at least 10 words and caps questionCount at the number of words. For example, 25 words
	 * with questionCount 10 gives 10 questions, each with five distinct indices. With 8 words it
	 * returns false, and handleMessage shows the not-enough dialog.
	 */
	private boolean prepareQuestions() {
		Integer[] qItems;
		int wordQuestionCount = wordQuestions.size();
		int preparedQuestionCount = questionCount;
		if (wordQuestionCount < 10) {
			return false;
		} else {
			if (questionCount > wordQuestionCount) {
				questionCount = wordQuestionCount;
				preparedQuestionCount = wordQuestionCount;
			}
		}

		List<Integer> shuffledIntList = Shuffle(wordQuestionCount);

		int qInx = 0;
		// Clearing all three lists together keeps their indices aligned when a restart rebuilds
		// the quiz.
		question.clear();
		cevapAnahtari.clear();
		userAnswers.clear();
		// prepare items
		while (qInx < preparedQuestionCount) {
			qItems = new Integer[] { 0, 0, 0, 0, 0 };

			// Each question's correct word comes from the shuffled order, so no word is the answer
			// twice in one quiz.
			qItems[0] = shuffledIntList.get(qInx);
			qInx++;

			qItems[1] = getAnItem(qItems, wordQuestionCount);

			qItems[2] = getAnItem(qItems, wordQuestionCount);

			qItems[3] = getAnItem(qItems, wordQuestionCount);

			if (itemCount == 5) {
				qItems[4] = getAnItem(qItems, wordQuestionCount);
			} else {
				qItems[4] = -1;
			}
			qItems = shuffleItems(qItems);
			question.add(qItems);

		}
		if (qInx != preparedQuestionCount) {
			return false;
		}
		isShowResult = false;
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, M_RESTART, 0, getString(R.string.restart));
		menu.add(0, M_MAIN_MENU, 0, getString(R.string.main_menu));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A restart reuses the question-loading path: it resets the index, sets GettingPackages
		// and calls PackageSelected to download and shuffle a new set.
		if (item.getItemId() == M_RESTART) {
			currentQuestion = 0;
			currInx = -1;
			threadPlace = ThreadPlace.GettingPackages;
			PackageSelected();
			lv.setVisibility(View.VISIBLE);
		} else if (item.getItemId() == M_MAIN_MENU) {
			// The question timer and a pending move to the next question end with the quiz.
			counter.cancel();
			mHandler.removeCallbacksAndMessages(null);
			finish();
			Intent i = new Intent(this, MainMenuActivity.class);
			i.putExtra("com.ixberio.sesData", sesData);
			startActivity(i);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Cancelling the timer keeps onFinish from calling nextClick after the user leaves with
		// the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			counter.cancel();
		}
		return super.onKeyDown(keyCode, event);
	}
}
