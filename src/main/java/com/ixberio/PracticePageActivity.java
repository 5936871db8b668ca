/*
 * Runs a flash-card practice screen: a three-page ViewFlipper shows one word at a time from
 * wordList, with its image, word type, description and optional spoken form. onCreate reads the
 * session, settings and an optional word list from the intent, then RunLoadWords starts a worker
 * thread. The handler takes each worker's finish message on the UI thread, chains the image load
 * after the word load, and redraws through doAction, SetScreen and SetImageView. Swipes, the
 * play/pause timer and the Learned/Known buttons move currentInx or change a word's status. The
 * worker threads and the UI share wordList, imageDict, currentInx, maxInx and the
 * removing/incoming fields.
 */
package com.ixberio;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixberio.util.ImageObj;
import com.ixberio.util.MyProperties;
import com.ixberio.util.SesData;
import com.ixberio.util.StaticVars;
import com.ixberio.util.WEDialog;
import com.ixberio.util.WordObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own touch listener, TTS init listener, WEDialog result listener and the Runnable
 * that every ActionThread runs.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PracticePageActivity extends FragmentActivity implements
		View.OnTouchListener, TextToSpeech.OnInitListener, WEDialog.MyDialogListener, Runnable {

	/**
	 * Chosen in onCreate from the installed packages; onActivityResult uses it to pick the TTS
	 * engine.
	 */
	enum InstalledTTS {
		Google, Samsung, Other
	}

	/**
	 * Order matters: onCreate turns the "com.ixberio.calling" extra into a value by ordinal.
	 */
	enum CalledFrom {
		MainMenuActivity,
		ReportActivity,
		ShowResultActivity,
		ReportActivityForFalseWords
	}

	/**
	 * Directions passed to doAction; each one moves inx and picks midInx differently.
	 */
	private static final int CURRENT = 0;
	private static final int NEXT = 1;
	private static final int PREVIOUS = 2;

	/**
	 * Status codes sent to SetWordStatus, compared with WordObj.getStatus in SetScreen, and
	 * carried as the WEDialog param.
	 */
	private static final int LEARNED = 1;
	private static final int ALREADY_KNOWN = 2;

	// value , mousedown degerini almak icin gerekli bir degis
	float downXValue;

	// Sayfa geçisleri için gerekli degiskenlerlerdir.
	private int currentInx = 0;
	/**
	 * Word count used to wrap currentInx and shown as the total in the "n/total" order text.
	 */
	private int maxInx = 0;
	/**
	 * Which of the three flipper pages (1 to 3) is showing; it is appended to view names such as
	 * "TextWord" to find that page's views.
	 */
	private int inx = 0;

	String dictWebName = "";
	private int selectedPackageId = 0;
	private String selectedPackageName = "";

	/**
	 * Decides which workers fetch data, how word status changes are handled, and which header and
	 * sign SetScreen shows.
	 */
	CalledFrom calledFrom = null;

	// / <summary>
	// / Otomatik sayfa geçişi bu nesne ile yapılmaktadır.
	// / </summary>
	MyCount counter = new MyCount(5000, 1000);

	/**
	 * Play keeps the MyCount loop running; Pause stops it. onResume restarts the timer only in
	 * Play.
	 */
	ActionMode actionMode = ActionMode.Pause;

	// / <summary>
	// / Description yazısı gösterilip gösterilmeyeceğini bu obje belirlemek için
	// kullanır.
	// / </summary>
	private boolean isDescriptionVisible = false;

	// / <summary>
	// / Konuma yaptığı ses açılıp kapanması bu değişkenle tutulmaktadır.
	// / </summary>
	private boolean IsSpeakerOn = false;

	// / <summary>
	// / Text to speech veri kontrolü için gerekli istek kodudur.
	// / </summary>
	private int MY_DATA_CHECK_CODE = 0;

	// / <summary>
	// / Seçilen kullanıcı ya da otomatik login için kullanılan sesdata nesnedir.
	// / </summary>
	private SesData sesData = null;

	// / <summary>
	// / Sayfada gözükecek kelime listesidir.
	// / </summary>
	ArrayList<WordObj> wordList = null;

	// / <summary>
	// / Kelime id'sine göre resim verilerini tutar.
	// / </summary>
	Map<String, byte[]> imageDict = new HashMap<String, byte[]>();

	// / <summary>
	// / Bir sette gösterilecek kelime sayısı.
	// / </summary>
	private int wordCountInSet;

	// / <summary>
	// / activite tanımlanan text to speech nesnesi.
	// / </summary>
	private TextToSpeech myTTS;

	/**
	 * Shown by RunLoadWords and dismissed when the LoadWord message arrives.
	 */
	ProgressDialog pDialog;

	QuizActivity.ThreadPlace threadPlace = null;

	// / <summary>
	// / Web servis işlemleri bu nesnedeki tipte gerçekleşeceğini ifadee eder.
	// / </summary>
	private ThreadAction action = null;

	// InstalledTTS enum nesnesinin tutulduğu obje.
	InstalledTTS installedTTS = null;

	// / <summary>
	// / cihad a göre ekran boyutunu tutar.
	// / </summary>
	private int screenHeight;

	// / <summary>
	// / listeden çıkarılan kelimenin index'i.
	// / </summary>
	private int removingInx;

	// / <summary>
	// / listeden çıkarılan kelime.
	// / </summary>
	private String removingWord;

	// / <summary>
	// / bilinen kelime nin yerne gelen kelime.
	// / </summary>
	private String incomingWord;

	// / <summary>
	// / web servisten çekilen imagelerin listesi.
	// / </summary>
	private ArrayList<ImageObj> imageList = null;

	// arkadaki islemleri Thread ile yönetiyoruz. Bundan dolayı arkadaki işlem
	// bitti mesajını
	// handler nesnesi handleMessage()'da yakalıyor.
	private Handler handler = new Handler() {

		// The Handler is created with the activity on the main thread, so this runs on the UI
		// thread after a worker's run() has finished its service call.
		@Override
		public void handleMessage(Message msg) {
			// The message carries the action of the thread that sent it, and the branch is picked
			// from that, whatever the action field holds by now.
			ThreadAction threadAction = (ThreadAction) msg.obj;
			// The word load is done, so the image load starts at once and the list is published to
			// the shared MyProperties singleton.
			if (threadAction == ThreadAction.LoadWord) {
				RunLoadImages();
				if (wordList.size() > 0) {
					MyProperties.getInstance().wordList = wordList;
					MyProperties.getInstance().activeWord = wordList.get(0);
					MyProperties.getInstance().currentPackageId = selectedPackageId;
					// Membership here means only that a session object exists; doAction reads
					// IsMember to enable the status buttons.
					MyProperties.getInstance().IsMember = sesData != null ? true
							: false;
				}

				// The dialog is checked before dismissing it, so a second LoadWord message does
				// not fail on an already closed dialog.
				if (pDialog.isShowing())
					pDialog.dismiss();
				if (wordList != null)
					maxInx = wordList.size();
				// CURRENT resets the page to 1 and shows index 0.
				doAction(CURRENT);

			} else if (threadAction == ThreadAction.LoadImage) {
				// Images are keyed by their word id as a string, the same key SetImageView builds
				// from getQid. Nothing is redrawn here, so a loaded image appears the next time
				// SetImageView runs for that word.
				if (imageList != null) {
					for (int i = 0; i < imageList.size(); i++) {
						imageDict.put(imageList.get(i).getWid() + "", imageList
								.get(i).getImageData());
					}
				}
			} else if (threadAction == ThreadAction.ChangeStatusToAlreadyKnown
					|| threadAction == ThreadAction.ChangeStatusToLearned) {

				// The worker sets activeWord to null only when no replacement word came back, so
				// this picks the replacement message or the all-done message.
				if (MyProperties.getInstance().activeWord != null) {
					Toast.makeText(
							PracticePageActivity.this,
							"["
									+ removingWord
									+ "] "
									+ getString(R.string.is_gone_)
									+ "\r\n["
									+ incomingWord
									+ "] "
									+ getString(R.string.is_come_),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(PracticePageActivity.this,
							getString(R.string.words_finished),
							Toast.LENGTH_LONG).show();
				}
				// The page is redrawn only if the user is still on the changed index. For example,
				// removingInx 2 with currentInx 2 redraws the replacement in place; if the user
				// swiped to 3 meanwhile, nothing is redrawn.
				if (wordList != null
						&& currentInx >= 0
						&& wordList.size() > removingInx
						&& currentInx == removingInx) {
					SetImageView(removingInx);
					SetScreen(removingInx);
				}
			}
		}
	};

	/**
	 * Comes back to a screen that may have lost its session. Without a session it goes to Login
	 * and finishes, so nothing below runs.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (sesData == null) {
			// session referansini tekrardan aliyoruz.
			sesData = MyProperties.getInstance().sesData;
			if (sesData == null) {
				Intent intent = new Intent(this, Login.class);
				intent.putExtra("com.ixberio.changeSession", 0);
				if (intent != null) {
					startActivity(intent);
				}
				this.finish();
				return;

			}
		}
		if (wordList != null)
			maxInx = wordList.size();
		// Autoplay stopped in onPause goes on.
		if (actionMode == ActionMode.Play)
			counter.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops autoplay while the screen is hidden; onResume restarts it if actionMode is still
		// Play.
		counter.cancel();
	}

	/**
	 * Rotation is handled here, so the activity is not recreated and the loaded words, indexes and
	 * images stay.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupViews();
	}

	/**
	 * Lays out the corner and button areas for the current rotation. Called from
	 * onConfigurationChanged.
	 */
	private void setupViews() {
		WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();

		LinearLayout cornerLayout1 = (LinearLayout) findViewById(R.id.cornerLayout1);
		LinearLayout cornerLayout2 = (LinearLayout) findViewById(R.id.cornerLayout2);
		LinearLayout cornerLayout3 = (LinearLayout) findViewById(R.id.cornerLayout3);

		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.practice_buttons);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// ROTATION_90 and ROTATION_270 are taken as landscape: a smaller top margin (60 against
		// 100) and the buttons stacked in a vertical column.
		if (mDisplay.getRotation() == Surface.ROTATION_90
				|| mDisplay.getRotation() == Surface.ROTATION_270) {

			layoutParams.setMargins(2, 60, 2, 2);
			cornerLayout1.setLayoutParams(layoutParams);
			cornerLayout2.setLayoutParams(layoutParams);
			cornerLayout3.setLayoutParams(layoutParams);

			buttonLayout.setOrientation(LinearLayout.VERTICAL);

			RelativeLayout.LayoutParams layoutButtonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// Fixed column width of 150 pixels for the vertical button strip.
			layoutButtonParams.width=150;
			buttonLayout.setLayoutParams(layoutButtonParams);

		} else {

			layoutParams.setMargins(2, 100, 2, 2);
			cornerLayout1.setLayoutParams(layoutParams);
			cornerLayout2.setLayoutParams(layoutParams);
			cornerLayout3.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams layoutButtonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

			// In portrait the buttons become a full-width row pinned to the bottom of the parent
			// RelativeLayout.
			layoutButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			buttonLayout.setLayoutParams(layoutButtonParams);

		}
	}

	/**
	 * Sets up state in a fixed order: TTS engine choice, session (or a redirect to Login), the TTS
	 * data check, layout, preferences, caller, word list, then the background load.
	 */
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		// Google's engine is preferred over Samsung's when both are installed; the choice only
		// takes effect in onActivityResult.
		if (isPackageInstalled(getPackageManager(), "com.google.android.tts")) {
			installedTTS = InstalledTTS.Google;
		} else if (isPackageInstalled(getPackageManager(), "com.samsung.SMT")) {
			installedTTS = InstalledTTS.Samsung;
		} else {
			installedTTS = InstalledTTS.Other;
		}
		// ekranlarımızın screen off olmaması için gereklidir.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The volume keys adjust the music stream, which TTS speech plays on by default.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Bundle b = getIntent().getExtras();

		// An intent session comes first, then the MyProperties session; with neither, the user is
		// sent to Login.
		sesData = b.getParcelable("com.ixberio.sesData");
		actionMode = ActionMode.Pause;
		if (sesData == null) {
			sesData = MyProperties.getInstance().sesData;
			if (sesData == null) {
				Intent intent = new Intent(this, Login.class);
				intent.putExtra("com.ixberio.changeSession", 0);
				if (intent != null) {
					startActivity(intent);
				}
				this.finish();
				return;
			}
		}
		// Checks that voice data is present. The result comes back to onActivityResult with
		// MY_DATA_CHECK_CODE, which creates the TTS engine there.
		Intent checkTTSIntent = new Intent();
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);

		try {
			setContentView(R.layout.practice_layout);
		} catch (Exception ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
			return;
		}
		// Package id 0 means no package is chosen, and a word set holds 10 words unless the user
		// set otherwise.
		SharedPreferences prefs = this.getSharedPreferences("MyPrefsFile",
				MODE_PRIVATE);
		selectedPackageId = prefs.getInt("currentPackageId", 0);
		selectedPackageName = prefs.getString("currentPackageName", "");
		wordCountInSet = prefs.getInt("wordCountInSet", 10);

		try {
			// The extra is an ordinal into CalledFrom; 0 or a missing extra gives
			// MainMenuActivity. Any out-of-range value throws, and the catch falls back to
			// MainMenuActivity.
			calledFrom = CalledFrom.values()[b.getInt(
					"com.ixberio.calling", 0)];
		} catch (Exception e) {
			calledFrom = CalledFrom.MainMenuActivity;
		}

		ArrayList<WordObj> words = b
				.<WordObj> getParcelableArrayList("com.ixberio.wordList");
		// A list passed in the intent wins. Otherwise the last shared list is reused, and the user
		// is sent to pick a package only when there are no words and no package either.
		if (words != null) {
			wordList = words;
			maxInx = wordList.size();
		} else {
			wordList = MyProperties.getInstance().wordList;
			if ((wordList == null || wordList.size() == 0)
					&& selectedPackageId == 0) {
				Toast.makeText(this,
						getString(R.string.must_select_package),
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, PackageListActivity.class);
				intent.putExtra("com.ixberio.packageType", "practice");
				if (intent != null) {
					startActivity(intent);
					this.finish();
					return;
				}

			}
		}

		RelativeLayout layMain = (RelativeLayout) findViewById(R.id.practice_layout);

		// Swipes anywhere on the main layout go to onTouch.
		layMain.setOnTouchListener(this);
		// Always starts the word load. LoadWordsFromThread replaces wordList only for the main
		// menu flow with a chosen package, so other callers keep the list they passed in.
		RunLoadWords();

	}

	/**
	 * True when the package manager knows the package; a NameNotFoundException means it is not
	 * installed.
	 */
	public static boolean isPackageInstalled(PackageManager pm,
			String packageName) {
		boolean packageInstalled = false;
		try {
			pm.getPackageInfo(packageName, 0);
			packageInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			packageInstalled = false;
		}
		return packageInstalled;
	}

	// / <summary>
	// / Arkadaki yüklemeyi gerçekleştiririr.Thread olarak çalışmaktadır.
	// / </summary>
	private void RunLoadWords() {
		// Indeterminate and not cancelable, so the user waits until the LoadWord message dismisses
		// it.
		pDialog = ProgressDialog.show(PracticePageActivity.this, "",
				getString(R.string.loading), true, false);
		action = ThreadAction.LoadWord;
		// action must be set before the thread is built, because ActionThread copies it in its
		// field initializer.
		Thread thread = new ActionThread();
		thread.start();
	}

	private void RunLoadImages() {
		action = ThreadAction.LoadImage;
		Thread thread = new ActionThread();
		thread.start();
	}

	private void RunChangeWordStatusToAlreadyKnown() {
		action = ThreadAction.ChangeStatusToAlreadyKnown;
		Thread thread = new ActionThread();
		thread.start();
	}

	private void RunChangeWordStatusToLearned() {
		action = ThreadAction.ChangeStatusToLearned;
		Thread thread = new ActionThread();
		thread.start();
	}

	// / <summary>
	// / Arkadaki işlemi action degerine göre çalıştırır, bitince handler a
	// mesaj gönderir.
	// / </summary>
	@Override
	public void run() {
		// Reads the action copied at thread start rather than the shared action field, which a
		// later Run* call may already have changed. run() must only be entered on an ActionThread,
		// or this cast fails.
		ThreadAction threadAction = ((ActionThread) Thread.currentThread()).threadAction;
		if (threadAction == ThreadAction.LoadWord)
			LoadWordsFromThread();
		else if (threadAction == ThreadAction.LoadImage)
			LoadImagesFromThread();
		else if (threadAction == ThreadAction.ChangeStatusToAlreadyKnown)
			ChangeWordStatusFromThread(ALREADY_KNOWN);
		else if (threadAction == ThreadAction.ChangeStatusToLearned)
			ChangeWordStatusFromThread(LEARNED);
		// The message's obj carries the action, and handleMessage branches on it. It is sent for
		// every action, even after an early return in ChangeWordStatusFromThread.
		handler.obtainMessage(0, threadAction).sendToTarget();
	}

	/**
	 * A thread for run() that keeps the action it was started for, as the action field may change
	 * before the thread ends.
	 */
	private class ActionThread extends Thread {
		/**
		 * Evaluated while the thread is constructed, on the calling thread, so it holds whatever
		 * the Run* method assigned just before.
		 */
		final ThreadAction threadAction = action;

		ActionThread() {
			// Passes the activity as the Runnable, so the thread runs the activity's run().
			super(PracticePageActivity.this);
		}
	}

	// / <summary>
	// / Gösterilen kelimenin durumunu web serviste değiştirir ve listeden
	// çıkarır.
	// / </summary>
	private void ChangeWordStatusFromThread(int status) {

		// Captured before the network calls, so the word changed is the one that was showing when
		// the worker started, even if the user swipes meanwhile.
		removingInx = currentInx;
		IxberioService ws = new IxberioService();
		removingWord = "";
		incomingWord = "";
		if (wordList == null) {
			if (selectedPackageId == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(PracticePageActivity.this, getString(R.string.pl_choose_package),
								Toast.LENGTH_LONG).show();
					}
				});
				return;
			}
			// With no list but a chosen package, a fresh set is fetched so there is a word at
			// currentInx to change.
			wordList = ws.GetSplashWords(sesData.getId(), sesData.getGuid(), "",
					selectedPackageId, wordCountInSet);
		}
		// Kept for the handler's toast before the list entry is replaced or removed.
		removingWord = wordList.get(currentInx).getEngWord();
		// The main menu flow replaces the word with a new one from the package; the other flows
		// only remove it.
		if (calledFrom == CalledFrom.MainMenuActivity) {
			if (ws.SetWordStatus(sesData.getId(), sesData.getGuid(), wordList
					.get(removingInx).getQid(), status)) {
				// existIds lists every current word id, including the one being replaced, each
				// with a leading comma. For ids 12, 7 and 30 it is ",12,7,30", so the service
				// returns a word not already in the set.
				String existIds = "";
				if (wordList == null) {
					if (selectedPackageId == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PracticePageActivity.this,
										getString(R.string.pl_choose_package),
										Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
					wordList = ws.GetSplashWords(sesData.getId(), sesData
							.getGuid(), "", selectedPackageId, wordCountInSet);
				}
				for (WordObj wo : wordList) {
					existIds += "," + wo.getQid();
				}
				// Asks for one word only, to fill the single freed slot.
				ArrayList<WordObj> incomingWords = ws.GetSplashWords(sesData.getId(), sesData
						.getGuid(), existIds, selectedPackageId, 1);
				if (incomingWords != null && incomingWords.size() > 0) {
					incomingWord = incomingWords.get(0).getEngWord();

					// The old word's image is dropped before its slot is overwritten, since its id
					// is read from the slot.
					if (imageDict != null)
						imageDict.remove(wordList.get(removingInx).getQid()
								+ "");
					// Replaces the word in place, so the list keeps its length and maxInx stays
					// the same.
					wordList.set(removingInx, incomingWords.get(0));
					// The image for the new word is fetched here and put into imageDict directly,
					// so the handler can draw it when it redraws the slot.
					ArrayList<ImageObj> imageList = ws.GetImages(sesData.getId(), sesData.getGuid(), MyProperties
							.getInstance().currentPackageId, ","
							+ incomingWords.get(0).getQid(), getScreenSize());
					if (imageList != null) {
						for (int i = 0; i < imageList.size(); i++) {
							imageDict.put(imageList.get(i).getWid() + "",
									imageList.get(i).getImageData());
						}
					}

				} else {
					// Setting activeWord to null makes the handler show the words-finished toast
					// instead of the swap message.
					MyProperties.getInstance().activeWord = null;
					incomingWord = "";
					Log.i("ChangeWordStatusFromThread", "known: words size:"+wordList.size());
					Log.i("ChangeWordStatusFromThread", "known: existIds:"+existIds);
					Log.i("ChangeWordStatusFromThread", "known: removingWordId:"+wordList.get(removingInx).getQid());
					// No replacement is left, so the list shrinks and maxInx follows. NextSlide
					// then wraps currentInx if it now points past the end.
					wordList.remove(wordList.get(removingInx));
					Log.i("ChangeWordStatusFromThread", "known: words size:"+wordList.size());
					Log.i("ChangeWordStatusFromThread", "known: existIds:"+existIds);
					maxInx = wordList.size();
					// NextSlide touches views, so it is posted to the main looper instead of being
					// called from this worker thread.
					Handler refresh = new Handler(Looper.getMainLooper());
					refresh.post(new Runnable() {
						public void run() {
							NextSlide();
						}
					});

					return;
				}
			}
		} else {
			// Toasts must be shown on the UI thread, so the message is built here and posted with
			// runOnUiThread.
			if (ws.SetWordStatus(sesData.getId(), sesData.getGuid(), wordList
					.get(removingInx).getQid(), status)) {
				final String goneMessage = "["
						+ wordList.get(removingInx).getEngWord() + "] "
						+ getString(R.string.is_gone_);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(PracticePageActivity.this, goneMessage,
								Toast.LENGTH_LONG).show();
					}
				});

				// Outside the main menu flow the word is removed without a replacement. Example:
				// with 5 words, removing index 4 leaves 4, and removingInx and currentInx wrap to 0.
				wordList.remove(wordList.get(removingInx));

				maxInx = wordList.size();
				if (removingInx == maxInx) {
					removingInx = 0;
					currentInx = 0;

				}
			}
		}

	}

	// / <summary>
	// / Arkadaki yüklemeyi gerçekleştiririr.
	// / </summary>
	private void LoadWordsFromThread() {
		IxberioService ws = new IxberioService();
		// Other callers supplied their words through the intent or MyProperties, so only the main
		// menu flow with a chosen package fetches a set here.
		if (calledFrom == CalledFrom.MainMenuActivity && selectedPackageId > 0)
			wordList = ws.GetSplashWords(sesData.getId(), sesData.getGuid(),
					"", selectedPackageId, wordCountInSet);
	}

	// / <summary>
	// / Listedeki kelimelere ait imageleri web servisten çeker.
	// / </summary>
	private void LoadImagesFromThread() {
		IxberioService ws = new IxberioService();

		// Built like existIds, for example ",4,9" for ids 4 and 9. An empty list gives "", which
		// skips the request.
		String wordIds = "";
		for (int i = 0; i < wordList.size(); i++) {
			wordIds += "," + wordList.get(i).getQid();
		}
		int packageId = MyProperties.getInstance().currentPackageId;
		// Report flows always ask for images with package id 1 instead of the current package.
		if (this.calledFrom == CalledFrom.ReportActivity
				|| this.calledFrom == CalledFrom.ReportActivityForFalseWords) {
			packageId = 1;
		}
		if (sesData == null)
			sesData = MyProperties.getInstance().sesData;

		// getScreenSize also sets the screenHeight field that SetImageView uses for scaling.
		if (wordIds != null && wordIds.length() > 0)
			imageList = ws.GetImages(sesData.getId(), sesData.getGuid(),
					packageId, wordIds, getScreenSize());
	}

	// / <summary>
	// / Cihaza ait donanımsal buton clik olduğunda işlem yapan metottur.
	// / </summary>
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home and Back both stop the timer and release TTS, then go through the Back path of the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			counter.cancel();
			if (myTTS != null) {
				myTTS.stop();
				myTTS.shutdown();
			}
			return super.onKeyDown(KeyEvent.KEYCODE_BACK, event);
		}

		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			counter.cancel();
			if (myTTS != null) {
				myTTS.stop();
				myTTS.shutdown();
			}
			return super.onKeyDown(KeyEvent.KEYCODE_BACK, event);
		}
		return super.onKeyDown(keyCode, event);

	}

	// / <summary>
	// / Activity kapanırken text to speech nesnesini kapatır.
	// / </summary>
	public void onDestroy() {
		super.onDestroy();
		if (myTTS != null) {
			myTTS.stop();
			myTTS.shutdown();
		}
	}

	// / <summary>
	// / Bu metod ekrana dokunma olayını yakalayan metotdur. Dokunulan yerin x
	// degerine göre ekran next/previous geçisi yapar.
	// / </summary>
	// / <param name="v">View yi temsil eder.</param>
	// / <param name="event">MotionEvent yi temsil eden nedir.</param>
	public boolean onTouch(View v, MotionEvent event) {

		// Only the down and up points matter: the x saved on ACTION_DOWN is compared with the x on
		// ACTION_UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downXValue = event.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			float currentX = event.getX();
			// A swipe to the right goes back one word, with currentInx wrapping from 0 to the last
			// index. For example, with maxInx 5 it goes from 0 to 4.
			if (downXValue < currentX) {
				ViewFlipper vf = (ViewFlipper) findViewById(R.id.flipper);
				vf.setInAnimation(vf.getContext(), R.anim.push_right_in);
				vf.setOutAnimation(vf.getContext(), R.anim.push_right_out);
				vf.showPrevious();
				currentInx = currentInx - 1;
				if (currentInx == -1)
					currentInx = maxInx - 1;
				doAction(PREVIOUS);
			}
			// A swipe to the left advances; if both x values are equal, nothing happens.
			if (downXValue > currentX) {
				NextSlide();
			}
			break;
		}
		}
		return true;
	}

	// / <summary>
	// / Sonraki sayfaya geçişi yapar ve animasyon sağlar.
	// / </summary>
	private void NextSlide() {
		// Shows the next flipper page and advances the index, then doAction redraws the new page.
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.flipper);
		vf.setInAnimation(vf.getContext(), R.anim.push_left_in);
		vf.setOutAnimation(vf.getContext(), R.anim.push_left_out);
		vf.showNext();
		currentInx = currentInx + 1;
		// Going forward to or past the end (a removed last word) wraps to the first.
		if (currentInx >= maxInx)
			currentInx = 0;
		doAction(NEXT);
	}

	/**
	 * Looks up a view id by its resource name at run time; the three flipper pages are reached
	 * this way through the suffix taken from inx.
	 */
	private int getResourceId(String componentName) {
		int theId = this.getResources().getIdentifier(componentName, "id",
				this.getApplicationContext().getPackageName());
		return theId;
	}

	// / <summary>
	// / İşlemleri direk verebiliyoruz butonların durumlarını kontrol ederiz.
	// / </summary>
	// / <param name="direction">Geçiş yönüdür.</param>
	private void doAction(final int direction) {
		if (sesData == null)
			sesData = MyProperties.getInstance().sesData;
		// midInx is the index actually drawn, so it is clamped while currentInx is left as the
		// caller set it.
		int midInx = currentInx;

		switch (direction) {
		case PREVIOUS:
			// inx cycles through 3, 2, 1 going back and 1, 2, 3 going forward, matching the three
			// flipper pages. For example, from page 1 PREVIOUS gives page 3.
			inx = inx - 1;
			if (inx < 1)
				inx = 3;

			if (midInx < 0)
				midInx = 0;
			break;
		case NEXT:
			inx = inx + 1;
			if (inx > 3)
				inx = 1;
			// Keeps the drawn index inside the list when currentInx equals maxInx.
			if (midInx == maxInx) {
				midInx = maxInx - 1;
			}
			break;
		case CURRENT:
			// A fresh load always starts on page 1 with the first word.
			inx = 1;
			midInx = 0;
			break;
		}
		// The click listeners are set again on every page change; each one reads currentInx when
		// it is clicked, not when it is attached.
		final ImageButton btnLearned = (ImageButton) findViewById(getResourceId("btn_learned"));
		final ImageButton btnKnown = (ImageButton) findViewById(getResourceId("btn_known"));
		final ImageButton btnDictionary = (ImageButton) findViewById(getResourceId("btn_dictionary"));
		final ImageButton btnPlayPause = (ImageButton) findViewById(getResourceId("btn_playpause"));

		// The status buttons are enabled only for members, as set in the LoadWord handler.
		if (MyProperties.getInstance().IsMember) {
			btnLearned.setEnabled(true);
			btnKnown.setEnabled(true);
		} else {
			btnLearned.setEnabled(false);
			btnKnown.setEnabled(false);
		}

		// With an empty list or an out-of-range index, nothing is drawn and the button listeners
		// are left as they were.
		if (wordList != null && midInx >= 0 && wordList.size() > midInx) {

			SetScreen(midInx);
			SetImageView(midInx);
			btnLearned.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Disabled at once so a second tap cannot open a second dialog; cancelling the
					// dialog enables it again.
					btnLearned.setEnabled(false);

					PauseSlide(btnPlayPause);

					if (wordList != null && wordList.size() > 0
							&& wordList.get(currentInx) != null) {
						// Before Honeycomb a WEDialog fragment asks for confirmation and answers
						// through onFinishEditDialog; later versions use an AlertDialog with its
						// own handlers.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

							FragmentManager fm = getSupportFragmentManager();
							WEDialog confirmDialog = new WEDialog(
									getString(R.string.remove_active_list),
									"<b>"
											+ wordList.get(currentInx)
													.getEngWord()
											+ "</b> "
											+ getString(R.string.learn_dialog_message),
									getString(R.string.dont_remove),
									getString(R.string.remove), "");

							// The param tells onFinishEditDialog which button and which status
							// change this dialog is for.
							confirmDialog.param = LEARNED;
							confirmDialog.show(fm, "we_dialog");
						} else {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									PracticePageActivity.this);
							builder.setMessage(
									"'"
											+ wordList.get(currentInx)
													.getEngWord()
											+ "', "
											+ getString(R.string.learn_dialog_message))
									.setTitle(
											getString(R.string.remove_active_list));
							builder.setPositiveButton(R.string.remove,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// The status change runs on a worker thread; the
											// handler redraws and shows a toast when it is done.
											RunChangeWordStatusToLearned();
										}
									});
							builder.setNegativeButton(R.string.dont_remove,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// The button is looked up again by name, since this
											// handler may run after the page has changed.
											ImageButton btnLearned = (ImageButton) findViewById(getResourceId("btn_learned"));
											btnLearned.setEnabled(true);
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}
				}

			});

			btnKnown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					PauseSlide(btnPlayPause);
					btnKnown.setEnabled(false);
					if (wordList != null && wordList.size() > 0
							&& wordList.get(currentInx) != null) {

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							FragmentManager fm = getSupportFragmentManager();
							WEDialog confirmDialog = new WEDialog(
									getString(R.string.do_you_learn),
									"<b>"
											+ wordList.get(currentInx)
													.getEngWord()
											+ "</b> "
											+ getString(R.string.known_dialog_message),
									getString(R.string.xlearned_button),
									getString(R.string.known_button), "");
							// Here the WEDialog's OK button is the "known" one, so OK leads to the
							// ALREADY_KNOWN change.
							confirmDialog.param = ALREADY_KNOWN;
							confirmDialog.show(fm, "we_dialog");
						} else {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									PracticePageActivity.this);
							builder.setMessage(
									"'"
											+ wordList.get(currentInx)
													.getEngWord()
											+ "', "
											+ getString(R.string.known_dialog_message))
									.setTitle(
											getString(R.string.do_you_learn));
							builder.setPositiveButton(R.string.known_button,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											RunChangeWordStatusToAlreadyKnown();
										}
									});
							builder.setNegativeButton(R.string.xlearned_button,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											ImageButton btnKnown = (ImageButton) findViewById(getResourceId("btn_known"));
											btnKnown.setEnabled(true);
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}

				}
			});

			btnDictionary.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					PauseSlide(btnPlayPause);
					// Uses the dictionary address saved in preferences, or the session's
					// dictionary as a fallback. If both are empty, the user is sent to pick a
					// dictionary.
					if (wordList != null && wordList.size() > currentInx
							&& wordList.get(currentInx) != null) {
						SharedPreferences prefs = PracticePageActivity.this
								.getSharedPreferences("MyPrefsFile",
										MODE_PRIVATE);
						if (sesData == null) {
							sesData = MyProperties.getInstance().sesData;
							if (sesData == null) {
								// session alınamazsa , yani Lojin olmamışsa Lojin e
								// yollar.
								Intent intent = new Intent(
										PracticePageActivity.this, Login.class);
								intent.putExtra("com.ixberio.changeSession", 0);
								if (intent != null) {
									startActivity(intent);
								}
								PracticePageActivity.this.finish();
								return;

							}
						}
						String dictWeb = prefs
								.getString("DictionaryWebAddress",
										sesData.getDictionary());
						dictWebName = prefs.getString("DictionaryName", "");
						// An empty address opens DictionaryList instead of the web view.
						if (dictWeb != null && !dictWeb.equals("")) {
							Intent intent = new Intent(
									PracticePageActivity.this,
									WebLayoutActivity.class);
							intent.putExtra("com.ixberio.DictionarySite",
									dictWeb);
							intent.putExtra(
									"com.ixberio.SearchWord",
									wordList.get(currentInx).getEngWord());
							startActivity(intent);
						} else {
							Toast.makeText(
									PracticePageActivity.this,
									getString(R.string.can_select_dict),
									Toast.LENGTH_LONG).show();
							Intent i = new Intent(PracticePageActivity.this,
									DictionaryList.class);
							startActivity(i);
						}
					}
				}
			});

			btnPlayPause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Starting autoplay advances right away, then the timer advances again every 5
					// seconds.
					if (actionMode == ActionMode.Pause) {
						actionMode = ActionMode.Play;
						NextSlide();
						counter.start();
						btnPlayPause.setImageDrawable(getResources()
								.getDrawable(R.drawable.mpause));
					} else {
						PauseSlide(btnPlayPause);
					}
				}
			});
		}
	}
/**
 * Receives the WEDialog result. Cancel enables the button that opened the dialog again; OK starts
 * the matching status change.
 */
@Override
public void onFinishEditDialog(int intParam, String strParam,
		int pressedButton) {
	switch (pressedButton) {
	case StaticVars.CANCEL:
		if (intParam==ALREADY_KNOWN) {
			ImageButton btnKnown = (ImageButton) findViewById(getResourceId("btn_known"));
			btnKnown.setEnabled(true);
		}
		else if (intParam==LEARNED) {		
			ImageButton btnLearned = (ImageButton) findViewById(getResourceId("btn_learned"));
			btnLearned.setEnabled(true);
		}
		break;
	case StaticVars.OK:
		if (intParam==ALREADY_KNOWN) {
			RunChangeWordStatusToAlreadyKnown();
		}
		else if (intParam==LEARNED) {					
			RunChangeWordStatusToLearned();
		}
		break;
	}
}

	/**
	 * Stops the timer and shows the play icon; the status and dictionary buttons call it before
	 * acting.
	 */
	private void PauseSlide(ImageButton btnPlayPause) {
		counter.cancel();
		actionMode = ActionMode.Pause;
		btnPlayPause.setImageDrawable(getResources()
				.getDrawable(R.drawable.mplay));
	}

	// / <summary>
	// / Description yazısını animasyonla gösterir. Zaten gösteriliyorsa bir
	// şey yapmaz.
	// / </summary>
	private void ShowDescription() {
		// The flag is cleared by SetScreen on each page change, so the description animates in at
		// most once per word.
		if (!isDescriptionVisible) {
			isDescriptionVisible = true;
			// Acts on the description of the page that is showing, chosen by inx.
			TextView descriptionText = (TextView) findViewById(getResourceId("TextDescription"
					+ inx));
			descriptionText.setVisibility(View.VISIBLE);
			Animation moveAnimation = AnimationUtils.loadAnimation(this,
					R.anim.push_right_in);
			descriptionText.startAnimation(moveAnimation);
		}

	}

	// / <summary>
	// / Ekran boyutuna göre istenecek image boyut tipini belirler.
	// / </summary>
	private int getScreenSize() {
		// Returns an image size class, 1 or 2, and also sets the screenHeight field as a side
		// effect.
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int imageSize = 0;
		int screenWidth = 0;
		// For rotation 90 or 270 the metrics are used as reported; otherwise width and height are
		// swapped.
		if (mDisplay.getRotation() == Surface.ROTATION_90
				|| mDisplay.getRotation() == Surface.ROTATION_270) {
			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;
		} else {
			screenWidth = metrics.heightPixels;
			screenHeight = metrics.widthPixels;
		}

		// Examples: 426 by 320 gives 1; 720 by 480 goes to the second branch (720 > 640) and,
		// within 720 by 560, gives 1; 800 by 480 gives 2; 600 by 450 matches neither test and
		// gives 2.
		if (screenWidth <= 426 && screenHeight <= 320) {
			imageSize = 1;
		} else if ((screenWidth <= 500 && screenHeight <= 400)
				|| (screenWidth > 640 || screenHeight > 480)) {
			if (screenWidth <= 720 && screenHeight <= 560)
				imageSize = 1;
			else
				imageSize = 2;
		} else
			imageSize = 2;

		return imageSize;
	}

	// / <summary>
	// / Gösterilen kelimeye ait image i ekrana yerleştirir.
	// / </summary>
	// / <param name="midInx">Hangi index teki deger gösterilir.</param>
	private void SetImageView(int midInx) {

		// Draws the word's image as the background of the current page's frame and sets the word
		// text to the image width.
		FrameLayout frameLayout = (FrameLayout) findViewById(getResourceId("frameLayout"
				+ inx));
		LinearLayout back = (LinearLayout) findViewById(getResourceId("linearLayoutImage"
				+ inx));
		TextView EngText = (TextView) findViewById(getResourceId("TextWord"
				+ inx));
		// Images come from imageDict by word id; a word without one gets the bundled no_photo
		// picture.
		if (imageDict.containsKey(wordList.get(midInx).getQid() + "")) {
			back.setBackgroundResource(R.drawable.rounded_edges);
			byte[] imageData = imageDict.get(wordList.get(midInx).getQid() + "");
			Bitmap bMap = BitmapFactory.decodeByteArray(imageData, 0,
					imageData.length);

			if (bMap != null) {
				// imageSize is the longer side of the bitmap.
				int imageSize = bMap.getWidth();
				double scaleRate = 1;
				if (bMap.getHeight() > imageSize)
					imageSize = bMap.getHeight();
				if (imageSize < screenHeight - 180) {
					// Integer arithmetic, so the scale is a whole factor. For example,
					// screenHeight 800 and a 300-pixel image give 62000 / 300 = 206, then 206 /
					// 100 = 2, so the image is doubled. Images of 310 pixels or more, up to 620,
					// get factor 1.
					scaleRate = (screenHeight - 180) * 100 / imageSize / 100;
					bMap = Bitmap.createScaledBitmap(bMap,
							(int) (bMap.getWidth() * scaleRate),
							(int) (bMap.getHeight() * scaleRate), true);
				}
				// The word text is set to the image width so it lines up with the picture.
				EngText.setWidth(bMap.getWidth());
				Drawable d = new BitmapDrawable(getResources(), bMap);
				if (d != null)
					frameLayout
							.setBackgroundDrawable(d);
			}

		} else {
			back.setBackgroundResource(R.drawable.rounded_edges);

			Bitmap bMap = BitmapFactory.decodeResource(getResources(),
					R.drawable.no_photo);
			double scaleRate = 1;
			// The placeholder is shrunk to 80% only when it is within 100 pixels of screenHeight.
			if (screenHeight - bMap.getWidth() < 100) {
				scaleRate = 0.8;
				bMap = Bitmap.createScaledBitmap(bMap,
						(int) (bMap.getWidth() * scaleRate),
						(int) (bMap.getHeight() * scaleRate), true);
			}
			EngText.setWidth(bMap.getWidth());
			Drawable d = new BitmapDrawable(getResources(), bMap);
			if (d != null)
				frameLayout.setBackgroundDrawable(d);
		}
	}

	// / <summary>
	// / Ekranda ki text ve butonlara ait propertilerini belirlemen amaçlı bir metott
	// bu tarafdır.
	// / </summary>
	// / <param name="midInx">Hangi index teki deger gösterilir.</param>
	private void SetScreen(int midInx) {
		// Fills the page chosen by inx with the word at midInx and sets up its buttons. It also
		// resets the description, which is hidden until the description button or the timer shows
		// it.
		TextView header = (TextView) findViewById(R.id.practicePackageName);

		TextView orderText = (TextView) findViewById(getResourceId("txtOrder"));
		TextView wordText = (TextView) findViewById(getResourceId("TextWord"
				+ inx));

		final TextView descriptionText = (TextView) findViewById(getResourceId("TextDescription"
				+ inx));
		ImageButton btnVoice = (ImageButton) findViewById(getResourceId("btn_voice"));
		final ImageButton btnSpeak = (ImageButton) findViewById(getResourceId("btn_speak"));
		ImageButton btnDesc = (ImageButton) findViewById(getResourceId("btn_desc"));

		descriptionText.setVisibility(View.INVISIBLE);

		btnDesc.setImageDrawable(getResources().getDrawable(R.drawable.desc_text));

		// Tapping the description button turns its icon black and reveals the description;
		// SetScreen resets the icon on the next page.
		btnDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ImageButton btnDesc = (ImageButton) findViewById(getResourceId("btn_desc"));
				btnDesc.setImageDrawable(getResources().getDrawable(R.drawable.desc_text_black));

				ShowDescription();
			}
		});

		// Toggles speech for every page; when it is off, neither page changes nor the speak button
		// produce audio.
		btnVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ImageButton btnVoice = (ImageButton) findViewById(getResourceId("btn_voice"));
				if (IsSpeakerOn) {
					btnVoice.setImageDrawable(getResources().getDrawable(R.drawable.soundclose));
					IsSpeakerOn = false;
				} else {
					btnVoice.setImageDrawable(getResources().getDrawable(R.drawable.soundopen));
					IsSpeakerOn = true;
				}
			}
		});
		// The word is kept in the button's tag, so the speak listener says whatever word was set
		// there last.
		if (wordList != null && wordList.size() > 0 && midInx > -1)
			btnSpeak.setTag(wordList.get(midInx).getEngWord());

		btnSpeak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Speaking needs a ready engine and speech turned on, and is skipped while the
				// engine is already speaking.
				if (myTTS != null && IsSpeakerOn && !myTTS.isSpeaking()) {
					try {
						Log.i("geldim", "speak : " + btnSpeak.getTag());
						myTTS.speak((String) btnSpeak.getTag(),
								2, null);
					} catch (Exception ex) {
						System.out.println(ex.getStackTrace());
						Log.i("ERROR", " " + ex.getStackTrace());
					}
				}
			}
		});
		// Reset here so ShowDescription can show this page's description once.
		isDescriptionVisible = false;
		ImageView actionImageView = (ImageView) findViewById(getResourceId("practicesign"));

		// The sign image shows only for the report and result flows. The main menu flow shows the
		// package name instead.
		if (calledFrom == CalledFrom.ShowResultActivity) {
			actionImageView.setVisibility(View.VISIBLE);
			header.setText("");
		} else if (calledFrom == CalledFrom.MainMenuActivity) {
			header.setText(selectedPackageName);
			actionImageView.setVisibility(ImageView.INVISIBLE);
		} else if (calledFrom == CalledFrom.ReportActivity) {
			actionImageView.setVisibility(View.VISIBLE);
		} else if (calledFrom == CalledFrom.ReportActivityForFalseWords) {
			actionImageView.setVisibility(View.VISIBLE);
		}
		try {

			Typeface font = Typeface.createFromAsset(getAssets(),
					"fonts/futura.ttf");
			wordText.setTypeface(font);
		} catch (Exception ex) {

		}
		WordObj theWord = null;
		if (wordList != null && wordList.size() > 0 && midInx > -1) {
			theWord = wordList.get(midInx);
		}
		if (theWord == null) {
			wordText.setText("");
			descriptionText.setText("");
			orderText.setText("");
		} else {
			String wordType = theWord.getWType();
			// A missing type, or the literal "anyType{}", gives no prefix; otherwise a type such
			// as "noun" becomes "noun. ", shown small and orange before the word.
			if (wordType == null || wordType.equals("anyType{}"))
				wordType = "";
			else
				wordType = wordType + ". ";
			if (selectedPackageName == null)
				selectedPackageName = "";
			// Shows currentInx counting from 1. For example, currentInx 2 with maxInx 10 shows
			// "3/10".
			orderText.setText((currentInx + 1) + "/" + maxInx);

			wordText.setText(Html
					.fromHtml("<small><font color='#ff8c00'>" + wordType
							+ "</font></small>" + theWord.getEngWord()));

			// QUEUE_FLUSH drops any speech still playing, so a quick swipe says only the new word.
			if (IsSpeakerOn && myTTS != null)
				try {
					myTTS.speak(theWord.getEngWord(), TextToSpeech.QUEUE_FLUSH,
							null);
				} catch (Exception ex) {
					System.out.println(ex.getStackTrace());
				}
			descriptionText.setText(theWord.getTrWord());
			final ImageButton btnLearned = (ImageButton) findViewById(getResourceId("btn_learned"));
			final ImageButton btnKnown = (ImageButton) findViewById(getResourceId("btn_known"));
			// Both status buttons are enabled for each shown word; the ReportActivity branch below
			// disables them again.
			btnLearned.setEnabled(true);
			btnKnown.setEnabled(true);
			btnLearned.setImageDrawable(getResources().getDrawable(R.drawable.mcheck));
			btnKnown.setImageDrawable(getResources().getDrawable(R.drawable.mtrash));
			if (calledFrom == CalledFrom.ShowResultActivity) {
				// In the result flow, a source longer than 2 characters shows the red sign;
				// otherwise the green one.
				if (theWord.getSource().length() > 2)
					actionImageView.setImageResource(R.drawable.redsign);
				else
					actionImageView.setImageResource(R.drawable.greensign);
			}
			if (calledFrom == CalledFrom.ReportActivityForFalseWords) {
				actionImageView.setImageResource(R.drawable.exclamation);
				header.setText(theWord.getSource());
			}
			if (calledFrom == CalledFrom.ReportActivity) {
				// Report words are already learned or known, so their buttons are disabled. A
				// LEARNED word disables only Learned, any other status disables both.
				if (theWord.getStatus() == LEARNED) {
					actionImageView.setImageResource(R.drawable.mcheckdisable32);
					btnLearned.setEnabled(false);
					btnLearned.setClickable(false);
					btnLearned.setImageDrawable(getResources().getDrawable(R.drawable.mcheckdisable));
					header.setText(getString(R.string.learned_button));
				} else {
					actionImageView.setImageResource(R.drawable.mtrashdisable32);
					header.setText(getString(R.string.known_button));
					btnLearned.setEnabled(false);
					btnKnown.setEnabled(false);
					btnLearned.setImageDrawable(getResources().getDrawable(R.drawable.mcheckdisable));
					btnKnown.setImageDrawable(getResources().getDrawable(R.drawable.mtrashdisable));
				}
			}
		}
	}

	/**
	 * Returns a new bitmap 1.5 times as tall: the original on top, a 4-pixel gap, then its lower
	 * half flipped upside down and faded to transparent. For example, a 200 by 100 image gives 200
	 * by 150.
	 */
	public static Bitmap createReflectedImage(Context context,
			Bitmap originalImage) {
		final int reflectionGap = 4;
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		// Scaling y by -1 flips the copied half upside down.
		matrix.preScale(1, -1);

		// Takes only the lower half (rows height/2 to height) of the original as the reflection.
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				height / 2, width, height / 2, matrix, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		Paint defaultPaint = new Paint();
		// Fills the gap between the image and its reflection with the default paint.
		canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);

		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		Paint paint = new Paint();
		// The gradient runs from partly opaque white at the reflection's top to fully transparent,
		// over the reflection area.
		LinearGradient shader = new LinearGradient(0,
				originalImage.getHeight(), 0,
				bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff,
				0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);

		// DST_IN keeps the pixels already drawn but multiplies their alpha by the gradient's
		// alpha, which fades the reflection out.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
				+ reflectionGap, paint);

		return bitmapWithReflection;
	}

	// / <summary>
	// / Text to speech başlatıldığında çağrılır.
	// / </summary>
	// / <param name="initStatus"></param>
	@Override
	public void onInit(int initStatus) {

		// The engine is set to US English only after a successful start. On error myTTS is
		// cleared, so every speak path skips it.
		if (initStatus == TextToSpeech.SUCCESS) {
			if (myTTS != null) {
				try {
					myTTS.setLanguage(Locale.US);
				} catch (Exception ex) {
					Log.e("AAAA", ex.getStackTrace().toString());
				}
			}
		} else if (initStatus == TextToSpeech.ERROR) {
			myTTS = null;
			Toast.makeText(PracticePageActivity.this,
					"Sorry! Text To Speech failed...", Toast.LENGTH_LONG)
					.show();
		}

	}

	// / <summary>
	// / Text to speech veri kontrolünün sonucunu işler.
	// / </summary>
	// / <param name="requestCode"></param>
	// / <param name="resultCode"></param>
	// / <param name="data"></param>
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
			// Only on a result of CHECK_VOICE_DATA_PASS is the
			// engine created. Any other result opens the system installer and leaves myTTS null,
			// so every speak path is skipped.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {

				myTTS = new TextToSpeech(PracticePageActivity.this,
						PracticePageActivity.this);
				// The engine is chosen by the package found in onCreate; for Other the default
				// engine stays.
				if (installedTTS == InstalledTTS.Google)
					myTTS.setEngineByPackageName("com.google.android.tts");

				if (installedTTS == InstalledTTS.Samsung)
					myTTS.setEngineByPackageName("com.samsung.SMT");
			} else {
				// missing data, install it
				Intent installTTSIntent = new Intent();
				installTTSIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Autoplay timer built with 5000 ms and 1000 ms: it ticks about once a second and advances the
	 * word after 5 seconds.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Advancing and restarting here makes autoplay a loop that only the cancel in PauseSlide,
		 * or in onPause while the screen is away, stops.
		 */
		@Override
		public void onFinish() {
			NextSlide();
			counter.start();

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Once fewer than 3 seconds remain, the description is shown. ShowDescription ignores
			// the later ticks for the same word.
			if (millisUntilFinished < 3000) {
				ImageButton btnDesc = (ImageButton) findViewById(getResourceId("btn_desc"));
				btnDesc.setImageDrawable(getResources().getDrawable(R.drawable.desc_text_black));
				ShowDescription();
			}
		}
	}

	/**
	 * Autoplay state, switched by the play/pause button and PauseSlide.
	 */
	enum ActionMode {
		Play, Pause
	}

	/**
	 * Work a worker thread can do. ActionThread keeps the value it started with, and handleMessage
	 * branches on it.
	 */
	enum ThreadAction {
		LoadWord, LoadImage, ChangeStatusToAlreadyKnown, ChangeStatusToLearned
	}

}
