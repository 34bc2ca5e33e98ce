/*
 * Hosts a native game engine in a full-screen activity and gives the engine Java-side services:
 * short toasts, a web page shown in a dialog, text-entry dialogs, and an error prompt that can end
 * the process. Lifecycle callbacks drive three things. A background audio thread pauses in onPause
 * and resumes in onResume. An analytics session runs from onStart to onStop. A Play licensing
 * check starts at the end of onCreate, and its result is read through getLicenseStatus. Each
 * text-entry dialog is tracked as a TextQuery record in a static list keyed by a rising handle.
 * The handle is returned at once and the dialog's listeners update the record later on the UI
 * thread.
 */
package com.nordemex.icebreaker;

import N64q9tl.IlP0rkH;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

public class icebreaker extends NativeActivity{
	/**
	 * Passed to LicenseChecker, which uses this public key to verify the signed responses from the
	 * licensing server.
	 */
	static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	/**
	 * Combined in onCreate with the package name and device ID to build the AES helper that
	 * ServerManagedPolicy uses for the license data it stores.
	 */
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

	private static final int IGNORE = 0;
	private static final int QUIT = 1;

	/**
	 * Replaced in onCreate with the device's Settings.Secure.ANDROID_ID before anything uses it.
	 */
	private String android_id = "1234567898";
	private LicenseChecker mChecker;

	/**
	 * Returns 0 before any answer or after an application error, 1 once allowed, and 2 once
	 * denied. The callback field is only set in onCreate, so this must not be called before then.
	 */
	public int getLicenseStatus() {
		return mLicenseCheckerCallback.ApplicationLicensed;
	}

	/**
	 * Must be non-null before forceQuit, onPause, onResume or onDestroy run, because each of them
	 * calls into it without a check.
	 */
	public AudioThread mAudioThread;
	
	/**
	 * Pauses audio, then finishes and kills this process, so no code after a call to forceQuit
	 * runs. The Quit button in handleNativeError and the back key both end here.
	 */
	public final void forceQuit()
	{
		Log.e("karisma_java", "Quitting");
		mAudioThread.PauseSound();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {

		if (this instanceof Context) {
			IlP0rkH.eMPbbjIUFAN7mCdFb(this);
		} else if (this instanceof Activity) {
			IlP0rkH.eMPbbjIUFAN7mCdFb(getBaseContext());
		}

        KarismaBridge.init(this);
		
		// Sets the window to fullscreen and turning off the title bar
		setFullscreen();
		// Both feature requests run before super.onCreate, because NativeActivity sets its content
		// view there and requestWindowFeature throws once content has been added.
		setNoTitle();

		Log.e("karisma_java", "Spawning AudioThread");
		mAudioThread = new AudioThread();
		mAudioThread.start();

		//Clear any and all left-over textqueries
		mTextQueries = new ArrayList<TextQuery>();
		mTextQueries.clear();
		// Handles restart here on every creation and are pre-incremented, so the first query after
		// onCreate gets handle 2. The list is replaced so records from an earlier instance are
		// dropped.
		sLastTextQueryHandle = 1;

		super.onCreate(savedInstanceState);

		android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Keying the helper with the package name and device ID ties the stored license data to
		// this app on this device.
		mObsfuscator = new AESObfuscator(SALT, getPackageName(), android_id);
		ServerManagedPolicy slicense = new ServerManagedPolicy(this,
				mObsfuscator);
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();

		mChecker = new LicenseChecker(this, slicense,
				BASE64_PUBLIC_KEY); // Your public
		// licensing
		// key.
		mChecker.checkAccess(mLicenseCheckerCallback);
		Log.d("karisma_java",
				String.format("checking licence*************%s",
						BASE64_PUBLIC_KEY));
	} 
	
	@Override
	public void onLowMemory() {
	}
	
	public void toast(final String text) {
		// The engine calls this from its own thread, and a toast needs the UI thread's looper.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(icebreaker.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returning true reports the search request as handled without launching anything, so the
	 * search key never opens a search UI over the game.
	 */
	public boolean onSearchRequested() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAudioThread.ResumeSound();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAudioThread.PauseSound();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		// The session is ended here because forceQuit kills the process, so the usual onStop and
		// onDestroy work would not get a chance to run.
		FlurryAgent.onEndSession(this);
		super.onStop();
		forceQuit();
	}	

	// Full screen
	public void setFullscreen() {
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Setting FLAG_FULLSCREEN in both the flags and the mask hides the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// No title bar
	public void setNoTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Linear search by handle. On a miss it logs and returns a new default TextQuery, so callers
	 * never get null, but writes to that object reach no listed record.
	 */
	public TextQuery getTextQuery(int handle) {
		TextQuery current;
		for (int i = 0; i < mTextQueries.size(); ++i) {
			current = mTextQueries.get(i);
			if (current.handle == handle)
				return current;
		}
		Log.e("karisma_java", String.format("getTextQuery(%d): Not Found!",
				handle));
		return new TextQuery();
	}

	/**
	 * Queues a dialog with a WebView loading the URL onto the UI thread and returns 1 immediately,
	 * without waiting for Accept or cancel.
	 */
	public int openUrl(final String url) {
		final icebreaker activity = this;

		final CountDownLatch sync = new CountDownLatch(1);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                                    .setPositiveButton("Accept",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    sync.countDown();
                                                }
                                            })

                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            sync.countDown();
                                        }
                                    }).create();

                // Built inside the UI-thread runnable, since a WebView must be created and used on
                // that thread.
                WebView webview = new WebView(activity);

                webview.loadUrl(url);

                dialog.setView(webview);
                dialog.show();
			}
		});

		return 1;
	}

	/**
	 * Returns the new handle before the user answers. The record starts with status 1 and the
	 * given value. Accept stores the typed text and sets status 2. Cancel sets status 2 but keeps
	 * the initial value.
	 */
	public int newTextQueryDialog(final String title, final String text,
			final String current, final int query_type, final int max_chars) {
		// Prints sLastTextQueryHandle + 1, which matches the value the pre-increment below
		// assigns.
		Log.e("karisma_java",
				String.format("newTextQueryDialog <handle:%d>",
						sLastTextQueryHandle + 1));

		TextQuery newQuery = new TextQuery();
		newQuery.handle = ++sLastTextQueryHandle;
		newQuery.textbox =  new EditText(this);

		newQuery.value = current;
		newQuery.status = 1;
		newQuery.timestamp = Calendar.getInstance().getTimeInMillis();

		mTextQueries.add(newQuery);

		final icebreaker activity = this;
		final CountDownLatch sync = new CountDownLatch(1);

		final EditText editText = newQuery.textbox;
		final int handle = newQuery.handle;

		activity.runOnUiThread(new Runnable() {
			public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
	                .setMessage(text)
				        .setPositiveButton("Accept",
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog, int which) {
								// Looks the record up by handle, so if onCreate has replaced the
								// list meanwhile, these writes go to a detached default object.
								TextQuery query = activity.getTextQuery(handle);
								query.value = editText.getText().toString();
								Log.v("karisma_java",
										String.format("onClick(%d)", which));

								query.status = 2;
								query.timestamp = Calendar.getInstance()
										.getTimeInMillis();
								sync.countDown();
							}
						})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {

									public void onCancel(DialogInterface dialog) {
										Log.v("karisma_java",
												String.format("onCancel"));
										TextQuery query = activity
												.getTextQuery(handle);
										query.status = 2;
										query.timestamp = Calendar
												.getInstance()
												.getTimeInMillis();
										sync.countDown();
									}
								}).create();

				// Pads the edit box by 32 pixels left and right and 16 top and bottom.
				dialog.setView(editText, 32, 16, 32, 16);
				editText.setText(current);
                // The filter is installed after setText, so it limits later edits only. An initial
                // value longer than max_chars is kept whole.
                InputFilter lengthFilter = new InputFilter.LengthFilter (max_chars);
                editText.setFilters(new InputFilter[]{lengthFilter});


				// Type 3 masks input as a password, 1 gives a numeric keypad, and 2 gives an email
				// keyboard. Any other value keeps the EditText's default input type.
				if( query_type == 3 )
					editText.setInputType(
							InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				else if( query_type == 1 )
					editText.setInputType(
					InputType.TYPE_CLASS_NUMBER);
				else if( query_type == 2 )
					editText.setInputType(
					InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

				// Puts the cursor after the initial text. current must be non-null here, or
				// length() throws on the UI thread.
				editText.setSelection(current.length());
				dialog.show();
			}
		});

		Log.e("karisma_java", "newTextQueryDialog->");
		return newQuery.handle;
	}

    /**
     * Static, so the list and counter outlive a single activity instance until onCreate resets
     * them.
     */
    private static ArrayList<TextQuery> mTextQueries;
    private static int sLastTextQueryHandle = 1;

	/**
	 * Blocks the calling thread until the user taps Ignore or cancels the dialog. It must not be
	 * called on the UI thread, which would then wait on a dialog it can never show.
	 */
	public void handleNativeError(final String msg) {
		final icebreaker activity = this;

		final CountDownLatch sync = new CountDownLatch(1);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("karisma_java",
						String.format("Alert dialog thread %d [%s]", Thread
								.currentThread().getId(), Thread
								.currentThread().getName()));

				(new AlertDialog.Builder(activity))
						.setMessage(msg)
						.setPositiveButton("Quit",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										activity.forceQuit();
									}
								}).setNegativeButton(
								"Ignore",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										sync.countDown();
									}
								}).setOnCancelListener(
								new DialogInterface.OnCancelListener() {

									public void onCancel(
											DialogInterface dialog) {
										sync.countDown();
									}
								}).show();
			}
		});

		// An interrupt ends the wait early and is swallowed, so the caller returns just as it
		// would after Ignore.
		try {
			sync.await();
		} catch (InterruptedException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases the licensing checker and stops the audio thread when the activity is
		// destroyed, so a recreated activity does not leave the old one running.
		mChecker.onDestroy();
		mAudioThread.interrupt();
	}

	private MyLicenseCheckerCallback mLicenseCheckerCallback ;
	private AESObfuscator mObsfuscator;

	/**
	 * Only records the outcome as an integer for getLicenseStatus. None of the three methods
	 * changes the UI or stops the game.
	 */
	class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public int ApplicationLicensed = 0;
		@Override
		public void allow() {
			Log.d("karisma_java",
					String.format("allow()*************"));
			ApplicationLicensed = 1;
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Should allow user access.
			Log.w("LicenseChecker", "Allow");
		}

		@Override
		public void dontAllow() {
			Log.d("karisma_java",
					String.format("dontAllow()*************"));
			ApplicationLicensed = 2;
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}

            Log.w("LicenseChecker", "Don't Allow");
		}

		@Override
		public void applicationError(
				LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			Log.d("karisma_java",
					String.format("applicationError(ApplicationErrorCode errorCode)*************"));
			// An application error resets the status to 0, the same value reported before any
			// answer arrives.
			ApplicationLicensed = 0;
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
		}

	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // After each configuration change the activity handles itself, the keyboard visibility
        // given to the bridge is refreshed from the slider state.
        KarismaBridge.setKeyboardVisible(KarismaBridge.GetSliderState());
	}
}
