package com.nordemex.icebreaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.Process;
import android.text.InputType;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IcebreakerTest {
	/**
	 * Filled from the audio thread and polled with timeouts, so a test waits only as long as the
	 * block needs to arrive.
	 */
	private final LinkedBlockingQueue<byte[]> mWritten = new LinkedBlockingQueue<byte[]>();
	/**
	 * Null until the first block is written, so tests that read the play state call playBlock
	 * first.
	 */
	private AudioTrack mTrack;
	private ActivityController<icebreaker> mController;
	private icebreaker mActivity;

	@Before
	public void setUp() {
		// Registered before the activity is built so that the first write of its audio thread is
		// caught.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			mTrack = track;
			mWritten.add(data);
		});
		mController = Robolectric.buildActivity(icebreaker.class).setup();
		mActivity = mController.get();
	}

	// Calls into the activity from another thread, as the native engine does, and once that call
	// has returned, or waits after posting to the UI thread, runs what it posted.
	private Thread fromEngine(Runnable call) {
		Thread engine = new Thread(call);
		// A daemon, so an engine thread left blocked in a dialog does not keep the test JVM alive.
		engine.setDaemon(true);
		engine.start();
		// Yields until the thread has ended, or is waiting while the main looper has queued work;
		// newTextQueryDialog stops on the wait, openUrl on the thread ending.
		while (engine.isAlive() && (engine.getState() != Thread.State.WAITING
				|| shadowOf(Looper.getMainLooper()).isIdle()))
			Thread.yield();
		// Either way, anything the call posted is still queued and only runs here.
		idle();
		return engine;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static boolean logged(String message) {
		// Matches the whole message under any tag.
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message));
	}

	// Hands a block to the sound and waits until it reaches the AudioTrack.
	private void playBlock() throws InterruptedException {
		byte[] block = { 1, 2, 3, 4 };
		mActivity.mAudioThread.WriteSound(block);
		// On timeout poll gives null, which fails the comparison.
		assertArrayEquals(block, mWritten.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void launchGivesFullscreenWindowSoundAndRefusedLicence() {
		Window window = mActivity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(mActivity.mAudioThread.isAlive());
		assertEquals(2, mActivity.getLicenseStatus());
	}

	@Test
	public void analyticsSessionStartsAndEndsWithActivity() {
		assertTrue(logged("session started with key YOUR_FLURRY_API_KEY"));
		assertFalse(logged("session ended"));
		mController.pause().stop();
		assertTrue(logged("session ended"));
	}

	@Test
	public void backEndsSessionPausesSoundAndKillsProcess() throws InterruptedException {
		playBlock();
		mActivity.onBackPressed();
		assertTrue(logged("session ended"));
		// Back pauses the track rather than releasing it.
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, mTrack.getPlayState());
		assertTrue(mActivity.isFinishing());
		// ShadowProcess records the kill instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void soundPlaysWhileResumedAndHoldsWhilePaused() throws InterruptedException {
		playBlock();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, mTrack.getPlayState());
		mController.pause();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, mTrack.getPlayState());
		byte[] block = { 5, 6 };
		mActivity.mAudioThread.WriteSound(block);
		// run() has taken the block but waits on mPaused, so nothing reaches the track within 300
		// ms.
		assertNull(mWritten.poll(300, TimeUnit.MILLISECONDS));
		mController.resume();
		// The notifyAll in ResumeSound wakes run(), which writes the held block.
		assertArrayEquals(block, mWritten.poll(5, TimeUnit.SECONDS));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, mTrack.getPlayState());
	}

	@Test
	public void keyboardSliderIsReportedWithoutRecreating() {
		Configuration config = new Configuration(mActivity.getResources().getConfiguration());
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		mController.configurationChange(config);
		// The controller keeps the same instance, so the change reached the live activity.
		assertSame(mActivity, mController.get());
		assertTrue(KarismaBridge.sKeyboardVisible);
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		mController.configurationChange(config);
		assertFalse(KarismaBridge.sKeyboardVisible);
	}

	@Test
	public void textQueryAcceptCutsTypedTextAndCancelKeepsCurrent() {
		int[] handle = new int[1];
		// The arguments are title, message, initial text, input kind and maximum length; kind 3
		// gives a password field and the first handle given out is 2.
		fromEngine(() -> handle[0] = mActivity.newTextQueryDialog("Name", "Who?", "Bob", 3, 5));
		assertEquals(2, handle[0]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Name", shadowOf(dialog).getTitle().toString());
		assertEquals("Who?", shadowOf(dialog).getMessage().toString());
		TextQuery query = mActivity.getTextQuery(handle[0]);
		assertEquals("Bob", query.textbox.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				query.textbox.getInputType());
		assertEquals(1, query.status);
		query.textbox.setText("Roberta");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// "Roberta" has seven characters and the limit is 5, so "Rober" is kept.
		assertEquals("Rober", query.value);
		assertEquals(2, query.status);

		fromEngine(() -> handle[0] = mActivity.newTextQueryDialog("Age", "How old?", "7", 1, 3));
		query = mActivity.getTextQuery(handle[0]);
		assertEquals(InputType.TYPE_CLASS_NUMBER, query.textbox.getInputType());
		query.textbox.setText("8");
		// Cancelling keeps the initial "7" and drops the typed "8".
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertEquals("7", query.value);
		assertEquals(2, query.status);

		fromEngine(() -> handle[0] = mActivity.newTextQueryDialog("Mail", "", "", 2, 40));
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				mActivity.getTextQuery(handle[0]).textbox.getInputType());
	}

	@Test
	public void unknownTextQueryHandleGivesFreshQuery() {
		// An unknown handle yields a new TextQuery with status 0, a different object on each call,
		// and a log line.
		TextQuery unknown = mActivity.getTextQuery(99);
		assertEquals(0, unknown.status);
		assertNotSame(unknown, mActivity.getTextQuery(99));
		assertTrue(logged("getTextQuery(99): Not Found!"));
	}

	@Test
	public void openUrlShowsPageAndReturnsAtOnce() {
		int[] result = new int[1];
		// openUrl returns 1 without waiting for the page dialog to close.
		fromEngine(() -> result[0] = mActivity.openUrl("http://127.0.0.1/help.html"));
		assertEquals(1, result[0]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WebView page = (WebView) shadowOf(dialog).getView();
		assertEquals("http://127.0.0.1/help.html", shadowOf(page).getLastLoadedUrl());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void nativeErrorWaitsForIgnoreAndQuitQuits() throws InterruptedException {
		Thread engine = fromEngine(() -> mActivity.handleNativeError("engine failed"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("engine failed", shadowOf(dialog).getMessage().toString());
		// The engine thread stays blocked in handleNativeError while the dialog is open.
		assertTrue(engine.isAlive());
		// The negative button releases the blocked engine thread without ending the activity.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		engine.join(5000);
		assertFalse(engine.isAlive());

		fromEngine(() -> mActivity.handleNativeError("again"));
		// The positive button finishes the activity and kills the process.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(mActivity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void toastShowsText() {
		fromEngine(() -> mActivity.toast("Saved"));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smallHooks() {
		assertTrue(mActivity.onSearchRequested());
		mActivity.onLowMemory();
		// Destroying the activity interrupts the audio thread, which then releases its track.
		mController.pause().stop().destroy();
		assertTrue(mActivity.isDestroyed());
	}
}
