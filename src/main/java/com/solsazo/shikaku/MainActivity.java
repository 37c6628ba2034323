/*
 * Runs every screen of the puzzle game by swapping layouts with setContentView: home, store, pack
 * list, paged puzzle grid, tutorial, settings, about and the game board. Each show method rebinds
 * that layout's widgets to fields and registers this activity as their listener. It also records
 * the screen in currentScreen, which onClick, handleBack, onPause/onResume and the GameView
 * callbacks check before acting. Board state is shared through gameView.boxes and savedBoxes:
 * onBeforeChange snapshots the boxes for Undo, and onAfterChange either checks tutorial progress
 * or scores a solved puzzle. Audio flags read from ProgressStore gate a looping music player and
 * short-lived effect players, and both stay quiet whenever the ringer mode is not normal.
 */
package com.solsazo.shikaku;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;

/**
 * Acts as the single listener for clicks, touches, grid item clicks, chronometer ticks, purchase
 * state changes and board updates, so every handler branches on currentScreen or on which widget
 * fired.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, Chronometer.OnChronometerTickListener, StateListener, GameUpdateListener {
	private Button btnAbout;

	private Button btnBundleOne;
	private Button btnBundleThree;
	private Button btnBundleTwo;
	private Button btnContribute;
	private Button btnStore;
	private Button btnLearn;
	private Button btnMore;
	private Button btnNext;
	private Button btnPackOne;
	private Button btnPackThree;
	private Button btnPackTwo;
	private Button btnPlay;
	private Button btnPrev;
	private Button btnRate;
	private Button btnRestart;
	private Button btnRetry;
	private Button btnSettings;
	private Button btnUndo;
	
	private ImageView clockIcon;
	private Chronometer clock;
	private CheckBox[] settingCheckBoxes;
	/**
	 * Zero-based index of the puzzle being played within currentPack; the title and analytics show
	 * it as index + 1.
	 */
	private int currentIndex;
	PuzzleSize currentPack;
	private Screen currentScreen;
	private MediaPlayer effectPlayer;
	private boolean effectsOn;
	private ImageView facebookIcon;
	private ImageView googleIcon;
	private boolean hintsOn;
	private GridView gridFirst;
	private GridView gridSecond;
	Button backToMenuButton;
	private FrameLayout undoContainer;
	int starsEarned;
	private TextView puzzleTitle;
	private ImageView restartIcon;
	private Button nextPageButton;
	private Button prevPageButton;
	private TextView titleText;
	TextView messageText;
	Button nextPuzzleButton;
	private RelativeLayout overlay;
	private Typeface boldFont;
	private Typeface lightFont;
	private Typeface regularFont;
	private LinearLayout topPanel;
	private LinearLayout gameContainer;
	private PuzzleGridAdapter pageAdapter;
	/**
	 * 0 when gridFirst is the front page grid and 1 when gridSecond is; turnPage flips it after
	 * each successful page change.
	 */
	private int visibleGridIndex;
	private MediaPlayer musicPlayer;
	private boolean musicOn;
	/**
	 * Set by resumeMusic and cleared by pauseMusic, so repeated calls neither restart nor re-pause
	 * the player.
	 */
	private boolean musicPlaying;
	/**
	 * Cleared by prepareMusic; resumeMusic and pauseMusic do nothing while it is false.
	 */
	boolean musicReady;
	private AudioManager audioManager;
	private boolean vibrationOn;
	/**
	 * Copy of gameView.boxes taken just before each board change; Undo restores it, and equal
	 * sizes of the two maps are read as "nothing to undo".
	 */
	private HashMap savedBoxes;
	private boolean statisticsOn;
	/**
	 * Stored as clock base minus now, which is the negative of the elapsed time: pausing 30000 ms
	 * into a puzzle stores -30000, and resuming at now = 100000 sets base 70000 so the clock again
	 * reads 30 s.
	 */
	private long pausedElapsed;
	private Screen previousScreen;
	GameView gameView;
	TextView statusText;
	View starOne;
	View starTwo;
	View starThree;
	ImageView tweetIcon;
	/**
	 * Current tutorial step; showTutorialStep accepts 0 up to the last message index, and btnNext
	 * treats 10 as the final step.
	 */
	private int tutorialStep;
	/**
	 * Progress dot images in order, one per step boundary; showTutorialStep brightens the first
	 * step entries and fades the rest.
	 */
	private ArrayList tutorialImages;
	Timer animTimer;
	private ImageView twitterIcon;
	private AssetFileDescriptor impactSound;

	@Override
	public void onInvalidMove() {
		// Vibrates for 100 ms only when the vibration setting is on; there is no sound for an
		// invalid move here.
		if (vibrationOn) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(100);
		}
	}

	private boolean isSilentMode() {
		// Vibrate and silent ringer modes both count as silent, and every music and effect path
		// checks this before playing.
		return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	private boolean canTurnPage(int offset) {
		// Asks the adapter whether the page at current + offset exists; onTouch uses it to play
		// the refusal sound on press, before the click handler tries the turn.
		return pageAdapter.isValidPage(pageAdapter.getPage() + offset);
	}

	private void postActivityUpdate() {
		// A Handler built on the UI thread posts to that thread's looper, so
		// ActivityUpdateRunnable runs after the current touch event has finished dispatching.
		new Handler().post(new ActivityUpdateRunnable(this));
	}

	/**
	 * Picks one of three string formats by duration: 750 ms passes 0.75 to the first, 12345 ms
	 * passes 12.345 to the second, and 125000 ms passes 2 minutes and 5 seconds to the third.
	 */
	String formatElapsed(long elapsed) {
		if (elapsed < 1000) {
			return String.format(Locale.US, getString(R.string.x_12f_sec), elapsed / 1000.0);
		} else if (elapsed < 60000) {
			return String.format(Locale.US, getString(R.string.x_11f_sec), elapsed / 1000.0);
		} else {
			// Minutes are truncated to a whole number and kept as a double; seconds are whole
			// elapsed seconds minus minutes * 60, e.g. 125 - 120 = 5.
			double minutes = (int) (elapsed / 1000.0 / 60.0);
			return String.format(Locale.US, getString(R.string.x_min_y_sec), (int) minutes, (int) (elapsed / 1000 - minutes * 60.0));
		}
	}

	/**
	 * Builds the grid screen, which first picks a page from stored progress, then overrides it
	 * with the requested page; handleBack uses this to return to the page the player left.
	 */
	private void openPage(PuzzleSize pack, int page) {
		showPuzzleGrid(pack);
		pageAdapter.setPage(page);
	}

	/**
	 * The two GridViews share one adapter: the front one slides out and fades while the back one,
	 * already showing the new page, slides in, and then they swap roles. Returns false without
	 * animating when the adapter rejects the page, and the callers then shake the button.
	 */
	private boolean turnPage(int delta) {
		// delta 1 gives 250 px, so the old page leaves to the left and the new one enters from the
		// right; delta -1 mirrors this.
		float moveDistance = delta * 250;
		GridView frontGrid;
		if (visibleGridIndex == 0) {
			frontGrid = gridFirst;
		} else {
			frontGrid = gridSecond;
		}
		GridView backGrid;
		if (visibleGridIndex == 1) {
			backGrid = gridFirst;
		} else {
			backGrid = gridSecond;
		}

		// The page only changes, and the animation only runs, when setPage accepts the new page
		// number.
		boolean changed = pageAdapter.setPage(pageAdapter.getPage() + delta);
		if (changed) {
			frontGrid.setAlpha(1);
			frontGrid.setTranslationX(0);
			frontGrid.animate().alpha(0).translationX(-moveDistance).setDuration(250).start();

			backGrid.setAlpha(0);
			backGrid.setTranslationX(moveDistance);
			backGrid.animate().alpha(1).translationX(0).setDuration(250).start();

			visibleGridIndex = visibleGridIndex == 1 ? 0 : 1;
			// Because the adapter is shared, the back grid must rebind its item views to show the
			// new page's puzzles.
			backGrid.invalidateViews();
			// Raises the incoming grid above the outgoing one so it receives the item clicks.
			backGrid.bringToFront();
		}

		return changed;
	}

	/**
	 * Returns the set of boxes the board should hold at a tutorial step. It both preloads the
	 * board and checks the player's move against step + 1. Steps 1 to 3 give a fixed nine-box
	 * board, and steps 0, 4 and 5 give an empty set. From step 6 the boxes build up: one at step
	 * 6, two at 7, three at 8, four at 9 and eight at 10. Rect compares by coordinates, so the
	 * HashSet and later containsAll match boxes by position, not identity.
	 */
	private Collection tutorialBoxes(int step) {
		Collection expected = new HashSet();

		if (step > 0 && step < 4) {
			expected.add(new Rect(0, 2, 1, 3));
			expected.add(new Rect(0, 0, 2, 0));
			expected.add(new Rect(0, 1, 1, 1));
			expected.add(new Rect(0, 4, 2, 4));
			expected.add(new Rect(3, 0, 3, 2));
			expected.add(new Rect(4, 0, 4, 2));
			expected.add(new Rect(2, 1, 2, 2));
			expected.add(new Rect(2, 3, 4, 3));
			expected.add(new Rect(3, 4, 4, 4));
		}

		if (step > 5) {
			expected.add(new Rect(0, 0, 1, 0));
		}

		if (step > 6) {
			expected.add(new Rect(0, 3, 1, 4));
		}

		if (step > 7) {
			expected.add(new Rect(0, 2, 3, 2));
		}

		if (step > 8) {
			expected.add(new Rect(2, 0, 4, 0));
		}

		if (step > 9) {
			expected.add(new Rect(4, 1, 4, 4));
			expected.add(new Rect(0, 1, 3, 1));
			expected.add(new Rect(2, 3, 3, 3));
			expected.add(new Rect(2, 4, 3, 4));
		}

		return expected;
	}

	/**
	 * Builds a new MediaPlayer for each call from the sounds asset folder and prepares it
	 * asynchronously; the attached listeners handle starting and completion. Any exception is
	 * swallowed, so a missing file or player error plays nothing. The effectPlayer field is
	 * replaced each time, so stopEffect only reaches the most recent sound.
	 */
	private void playSound(String filename) {
		if (!isSilentMode() && effectsOn) {
			try {
				AssetFileDescriptor fd = getAssets().openFd("sounds/" + filename);
				effectPlayer = new MediaPlayer();
				effectPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				effectPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// MediaPlayer takes its own reference in setDataSource, so the asset descriptor
				// can be closed right after.
				fd.close();
				effectPlayer.setOnPreparedListener(new PlayOnPreparedListener(this));
				effectPlayer.setOnCompletionListener(new ReleaseSoundOnCompletionListener(this));
				effectPlayer.prepareAsync();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Sets the screen name parameter on the tracker and sends an app view hit; nothing is sent
	 * when the statistics setting is off.
	 */
	private void trackScreen(String msg) {
		Tracker tracker = EasyTracker.getInstance(this);
		if (tracker != null && statisticsOn) {
			tracker.set("&cd", msg);
			tracker.send(MapBuilder.createAppView().build());
		}
	}

	/**
	 * Tries the store app's URI first; if no activity can handle it, the ActivityNotFoundException
	 * falls back to opening the web page for the same app id.
	 */
	private void rateApp() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solsazo.shikaku")));
		} catch (ActivityNotFoundException ex) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solsazo.shikaku")));
		}
	}

	/**
	 * Sends a completion event whose value is the solve time in milliseconds, with the pack name
	 * in custom dimension 1 and the one-based puzzle number in dimension 2; skipped when
	 * statistics are off.
	 */
	private void trackCompletion(PuzzleSize pack, int index, long duration) {
		EasyTracker tracker = EasyTracker.getInstance(this);
		if (tracker != null && statisticsOn) {
			MapBuilder hit = MapBuilder.createEvent("Puzzle Statistics", "Completion Times", null, duration);
			hit.set(Fields.customDimension(1), pack.toString());
			hit.set(Fields.customDimension(2), (index + 1) + "");
			tracker.send(hit.build());
		}
	}

	/**
	 * Music starts only when the player is prepared, not already playing, enabled in settings and
	 * the ringer is normal; called on many screen changes, so the musicPlaying guard keeps it from
	 * restarting.
	 */
	final void resumeMusic() {
		if (musicReady && !musicPlaying && musicOn && !isSilentMode()) {
			musicPlayer.start();
			musicPlaying = true;
		}
	}

	/**
	 * With reset true the track is rewound, so the next resume starts from the beginning (used
	 * when music is switched off and on puzzle completion); onPause passes false so playback
	 * continues where it stopped.
	 */
	private void pauseMusic(boolean reset) {
		if (musicReady && musicPlaying) {
			musicPlayer.pause();
			if (reset) {
				musicPlayer.seekTo(0);
			}

			musicPlaying = false;
		}
	}

	/**
	 * stop can throw when the player is not in a state that allows it, such as after release or
	 * before preparation, and that exception is ignored.
	 */
	private void stopEffect() {
		if (!isSilentMode()) {
			try {
				effectPlayer.stop();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * CycleInterpolator(3) swings the view three times around its start with a 10 px amplitude
	 * over 500 ms; clearing and zeroing first lets repeated taps restart from rest.
	 */
	private void shake(View target) {
		target.clearAnimation();
		target.setTranslationX(0);
		target.animate().translationX(10).setInterpolator(new CycleInterpolator(3)).setDuration(500).start();
	}

	private void setPressListener(Button button) {
		button.setOnTouchListener(new PressShiftTouchListener(this));
	}

	/**
	 * Reacts only to the initial press: it plays the refusal sound when the press will fail,
	 * otherwise it posts the update. It returns false so the view still handles the press and
	 * fires its click listener.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			boolean nextPageRestricted = view == nextPageButton && !canTurnPage(1);
			boolean prevPageRestricted = view == prevPageButton && !canTurnPage(-1);
			// Equal sizes is the same test onClick uses to decide that Undo has nothing to
			// restore.
			boolean hasTouchedUnchangedUndoButton = view == btnUndo && savedBoxes.size() == gameView.boxes.size();
			if (nextPageRestricted || prevPageRestricted || hasTouchedUnchangedUndoButton) {
				playSound("no.mp3");
			} else {
				postActivityUpdate();
			}
		}

		return false;
	}

	/**
	 * Writes the two audio flags only when save is true; showHome passes false, so that call
	 * stores nothing.
	 */
	private void saveAudioPrefs(boolean save) {
		if (save) {
			ProgressStore.setFlag("musicOn", musicOn);
			ProgressStore.setFlag("effectsOn", effectsOn);
		}
	}

	/**
	 * Dispatches by identity against the current screen's widget fields; each show method
	 * reassigns the fields for its own layout.
	 */
	@Override
	public void onClick(View view) {
		if (view == btnPlay) {
			showPacks();
		} else if (view == btnStore) {
			showStore();
		} else if (view == btnLearn) {
			showTutorial();
		} else if (view == btnPackOne) {
			showPuzzleGrid(PuzzleSize.PUZZLES5);
		} else if (view == btnPackTwo) {
			showPuzzleGrid(PuzzleSize.PUZZLES7);
		} else if (view == btnPackThree) {
			showPuzzleGrid(PuzzleSize.PUZZLES10);
		} else if (view == btnBundleOne) {
			PurchaseManager.purchase(this, "bundle_20");
		} else if (view == btnBundleTwo) {
			PurchaseManager.purchase(this, "bundle_40");
		} else if (view == btnBundleThree) {
			PurchaseManager.purchase(this, "bundle_500");
		} else if (view == btnRetry) {
			showPuzzleGrid(currentPack);
		} else if (view == btnRestart) {
			// Resetting the base to now makes the clock read 00:00 again.
			clock.setBase(SystemClock.elapsedRealtime());
			clock.start();

			// Drops the board area in from 40 px above while fading it in, as feedback for the
			// restart.
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
			layout.setTranslationY(-40);
			layout.setAlpha(0);
			layout.animate().translationY(0).alpha(1).setDuration(250).setInterpolator(new DecelerateInterpolator(1)).start();

			// The snapshot is cleared as well, so Undo cannot bring back boxes from before the
			// restart.
			gameView.clear();
			savedBoxes.clear();
		} else if (view == btnUndo) {
			// A size difference means the last change added or removed boxes; otherwise the undo
			// frame shakes instead.
			boolean gridChanged = savedBoxes.size() != gameView.boxes.size();
			if (gridChanged) {
				gameView.boxes.clear();
				gameView.boxes.putAll(savedBoxes);
				gameView.invalidate();
			} else {
				shake(undoContainer);
			}
		} else if (view == backToMenuButton) {
			resumeMusic();

			showPuzzleGrid(currentPack);
		} else if (view == nextPuzzleButton) {
			resumeMusic();

			// Advances to the next puzzle unless this was the last one in the pack (index count -
			// 1), in which case it returns to the pack's grid.
			int packPuzzleLimit = PuzzleCounts.getPuzzleCount(currentPack);
			if (currentIndex < packPuzzleLimit - 1) {
				startGame(currentPack, currentIndex + 1);
			} else {
				showPuzzleGrid(currentPack);
			}
		} else if (view == btnMore) {
			showStore();
		} else if (view == nextPageButton) {
			if (!turnPage(1)) {
				shake(nextPageButton);
			}
		} else if (view == prevPageButton) {
			if (!turnPage(-1)) {
				shake(prevPageButton);
			}
		} else if (currentScreen == Screen.settings && Arrays.asList(settingCheckBoxes).contains(view)) {
			// storeSettings reads all five boxes and persists them, so the fields already reflect
			// this click when the branches below run.
			storeSettings();

			// Index 2 is the effects box and index 3 the music box, matching the order in
			// storeSettings.
			if (view == settingCheckBoxes[2]) {
				if (effectsOn) {
					if (isSilentMode()) {
						Toast.makeText(this, R.string.your_device_is_in_silent_mode, Toast.LENGTH_SHORT).show();
					}
				}
			}

			if (view == settingCheckBoxes[3]) {
				if (musicOn) {
					resumeMusic();
					if (isSilentMode()) {
						Toast.makeText(this, R.string.your_device_is_in_silent_mode, Toast.LENGTH_SHORT).show();
					}
				} else {
					pauseMusic(true);
				}
			}
		} else if (view == btnSettings) {
			showSettings();
		} else if (view == btnAbout) {
			showAbout();
		} else if (view == btnRate) {
			rateApp();
		} else if (view == btnNext) {
			// Step 10 is the last tutorial step, so Next there returns to the home screen.
			if (tutorialStep == 10) {
				showHome();
			} else {
				showTutorialStep(tutorialStep + 1, true);
			}
		} else if (view == btnPrev) {
			// showTutorialStep ignores out-of-range steps, so Previous at step 0 does nothing, and
			// its frame is hidden there anyway.
			showTutorialStep(tutorialStep - 1, true);
		} else if (view == facebookIcon) {
			SocialLinks.openFacebook(this);
		} else if (view == googleIcon) {
			SocialLinks.openGooglePlus(this);
		} else if (view == twitterIcon) {
			SocialLinks.openTwitter(this);
		} else if (view == btnContribute) {
			SocialLinks.openContribute(this);
		} else if (view == tweetIcon) {
			// Passes the last recorded solve time and the current pack to the sharing helper.
			SocialLinks.shareTweet(this, completionMillis, currentPack);
		}
	}

	/**
	 * previousScreen is read only by handleBack on the store screen, to return to wherever the
	 * store was opened from.
	 */
	private void setScreen(Screen newScreen) {
		previousScreen = currentScreen;
		currentScreen = newScreen;
	}

	/**
	 * Shows the home menu and wires its six buttons to this activity's click and touch handlers.
	 */
	private void showHome() {
		setContentView(R.layout.layout_home);

		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnLearn = (Button) findViewById(R.id.btnLearn);
		// The store button is bound to the btnExit view id of the home layout.
		btnStore = (Button) findViewById(R.id.btnExit);
		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnSettings = (Button) findViewById(R.id.btnSettings);
		btnRate = (Button) findViewById(R.id.btnRate);

		btnPlay.setOnClickListener(this);
		btnLearn.setOnClickListener(this);
		btnStore.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		btnRate.setOnClickListener(this);

		btnPlay.setOnTouchListener(this);
		btnLearn.setOnTouchListener(this);
		btnStore.setOnTouchListener(this);
		btnAbout.setOnTouchListener(this);
		btnSettings.setOnTouchListener(this);
		btnRate.setOnTouchListener(this);
		
		// Turns off the system click sound for these buttons; onTouch plays the app's own sounds
		// instead.
		btnPlay.setSoundEffectsEnabled(false);
		btnLearn.setSoundEffectsEnabled(false);
		btnStore.setSoundEffectsEnabled(false);
		btnAbout.setSoundEffectsEnabled(false);
		btnSettings.setSoundEffectsEnabled(false);
		btnRate.setSoundEffectsEnabled(false);

		btnPlay.setTypeface(lightFont);
		btnLearn.setTypeface(lightFont);
		btnStore.setTypeface(lightFont);

		setScreen(Screen.home);

		// Audio flags are re-read from ProgressStore each time, so changes made on the settings
		// screen apply when home is shown again.
		musicOn = ProgressStore.getFlag("musicOn", true);
		effectsOn = ProgressStore.getFlag("effectsOn", true);

		resumeMusic();
		saveAudioPrefs(false);

		trackScreen("Home");
	}

	private void showStore() {
		setContentView(R.layout.layout_store);

		int[] ids = {R.id.txtPack1Line1, R.id.txtPack1Line2, R.id.txtPack1Line3, R.id.txtPack1Line4, R.id.txtPack2Line1, R.id.txtPack2Line2, R.id.txtPack2Line3, R.id.txtPack2Line4, R.id.txtPack3Line1, R.id.txtPack3Line2,
				R.id.txtPack3Line3, R.id.txtPack3Line4};
		for (int i = 0; i < ids.length; i++) {
			TextView label = (TextView) findViewById(ids[i]);
			label.setTypeface(lightFont);
		}

		btnBundleOne = (Button) findViewById(R.id.btnBundle1);
		btnBundleTwo = (Button) findViewById(R.id.btnBundle2);
		btnBundleThree = (Button) findViewById(R.id.btnBundle3);

		btnBundleOne.setOnClickListener(this);
		btnBundleTwo.setOnClickListener(this);
		btnBundleThree.setOnClickListener(this);

		String format5x5 = getString(R.string.x_new_5x5_puzzles);
		String format7x7 = getString(R.string.x_new_7x7_puzzles);
		String format10x10 = getString(R.string.x_new_10x10_puzzles);

		int[] quotas1 = PurchaseManager.bundleQuotas[0];
		int[] quotas2 = PurchaseManager.bundleQuotas[1];
		int[] quotas3 = PurchaseManager.bundleQuotas[2];

		((TextView) findViewById(R.id.txtPack1Line2)).setText(String.format(format5x5, quotas1[0]));
		((TextView) findViewById(R.id.txtPack1Line3)).setText(String.format(format7x7, quotas1[1]));
		((TextView) findViewById(R.id.txtPack1Line4)).setText(String.format(format10x10, quotas1[2]));

		((TextView) findViewById(R.id.txtPack2Line2)).setText(String.format(format5x5, quotas2[0]));
		((TextView) findViewById(R.id.txtPack2Line3)).setText(String.format(format7x7, quotas2[1]));
		((TextView) findViewById(R.id.txtPack2Line4)).setText(String.format(format10x10, quotas2[2]));

		((TextView) findViewById(R.id.txtPack3Line2)).setText(String.format(format5x5, quotas3[0]));
		((TextView) findViewById(R.id.txtPack3Line3)).setText(String.format(format7x7, quotas3[1]));
		((TextView) findViewById(R.id.txtPack3Line4)).setText(String.format(format10x10, quotas3[2]));

		((TextView) findViewById(R.id.textView1)).setTypeface(boldFont);

		refreshPackTitles();
		refreshPackImages();

		setScreen(Screen.store);

		trackScreen("Store");
	}

	/**
	 * Only switches an image to the purchased look for owned bundle ids; it never switches one
	 * back.
	 */
	private void refreshPackImages() {
		ImageView image1 = (ImageView) findViewById(R.id.imgPack1);
		ImageView image2 = (ImageView) findViewById(R.id.imgPack2);
		ImageView image3 = (ImageView) findViewById(R.id.imgPack3);

		Set ownedBundles = PurchaseManager.getOwnedBundles();
		if (ownedBundles.contains("bundle_20")) {
			image1.setImageResource(R.drawable.pack_purchased);
		}

		if (ownedBundles.contains("bundle_40")) {
			image2.setImageResource(R.drawable.pack_purchased);
		}

		if (ownedBundles.contains("bundle_500")) {
			image3.setImageResource(R.drawable.pack_purchased);
		}
	}

	/**
	 * A title keeps its layout text until the bundle details map holds a price for that bundle id,
	 * then shows the pack name followed by the price in parentheses.
	 */
	private void refreshPackTitles() {
		HashMap details = PurchaseManager.getBundleDetails();
		TextView title1 = (TextView) findViewById(R.id.txtPack1Line1);
		TextView title2 = (TextView) findViewById(R.id.txtPack2Line1);
		TextView title3 = (TextView) findViewById(R.id.txtPack3Line1);

		String price1 = (String) details.get("bundle_20");
		String price2 = (String) details.get("bundle_40");
		String price3 = (String) details.get("bundle_500");

		if (price1 != null) {
			title1.setText(String.format("%s (%s)", getString(R.string.puzzle_pack_1), price1));
		}

		if (price2 != null) {
			title2.setText(String.format("%s (%s)", getString(R.string.puzzle_pack_2), price2));
		}

		if (price3 != null) {
			title3.setText(String.format("%s (%s)", getString(R.string.puzzle_pack_3), price3));
		}
	}

	/**
	 * Shows each pack's progress as completed / total and stars / total * 3, since a puzzle earns
	 * at most three stars; a 12-puzzle pack would show stars out of 36. The three panels then fade
	 * in from 50 px below, 100 ms apart.
	 */
	private void showPacks() {
		setContentView(R.layout.layout_packs);

		btnPackOne = (Button) findViewById(R.id.btnPack1);
		btnPackTwo = (Button) findViewById(R.id.btnPack2);
		btnPackThree = (Button) findViewById(R.id.btnPack3);
		btnMore = (Button) findViewById(R.id.btnMore);

		btnPackOne.setOnClickListener(this);
		btnPackTwo.setOnClickListener(this);
		btnPackThree.setOnClickListener(this);
		btnMore.setOnClickListener(this);

		btnPackOne.setOnTouchListener(this);
		btnPackTwo.setOnTouchListener(this);
		btnPackThree.setOnTouchListener(this);
		btnMore.setOnTouchListener(this);

		btnPackOne.setTypeface(lightFont);
		btnPackTwo.setTypeface(lightFont);
		btnPackThree.setTypeface(lightFont);
		btnMore.setTypeface(lightFont);
		
		btnPackOne.setSoundEffectsEnabled(false);
		btnPackTwo.setSoundEffectsEnabled(false);
		btnPackThree.setSoundEffectsEnabled(false);
		btnMore.setSoundEffectsEnabled(false);

		TextView pack1ProgressTitle = (TextView) findViewById(R.id.txtPack1Label);
		TextView pack1CompletedText = (TextView) findViewById(R.id.txtPack1Completed);
		TextView pack1StarText = (TextView) findViewById(R.id.txtPack1Stars);

		pack1ProgressTitle.setTypeface(lightFont);
		pack1CompletedText.setTypeface(lightFont);
		pack1StarText.setTypeface(lightFont);

		pack1CompletedText.setText(getString(R.string.completed) + " " + ProgressStore.getProgress(PuzzleSize.PUZZLES5) + " / " + PuzzleCounts.getPuzzleCount(PuzzleSize.PUZZLES5));
		pack1StarText.setText(ProgressStore.getTotalStars(PuzzleSize.PUZZLES5) + " / " + PuzzleCounts.getPuzzleCount(PuzzleSize.PUZZLES5) * 3);

		TextView pack2ProgressTitle = (TextView) findViewById(R.id.txtPack2Label);
		TextView pack2CompletedText = (TextView) findViewById(R.id.txtPack2Completed);
		TextView pack2StarText = (TextView) findViewById(R.id.txtPack2Stars);

		pack2ProgressTitle.setTypeface(lightFont);
		pack2CompletedText.setTypeface(lightFont);
		pack2StarText.setTypeface(lightFont);

		pack2CompletedText.setText(getString(R.string.completed) + " " + ProgressStore.getProgress(PuzzleSize.PUZZLES7) + " / " + PuzzleCounts.getPuzzleCount(PuzzleSize.PUZZLES7));
		pack2StarText.setText(ProgressStore.getTotalStars(PuzzleSize.PUZZLES7) + " / " + PuzzleCounts.getPuzzleCount(PuzzleSize.PUZZLES7) * 3);

		TextView pack3ProgressTitle = (TextView) findViewById(R.id.txtPack3Label);
		TextView pack3CompletedText = (TextView) findViewById(R.id.txtPack3Completed);
		TextView pack3StarText = (TextView) findViewById(R.id.txtPack3Stars);

		pack3ProgressTitle.setTypeface(lightFont);
		pack3CompletedText.setTypeface(lightFont);
		pack3StarText.setTypeface(lightFont);

		pack3CompletedText.setText(getString(R.string.completed) + " " + ProgressStore.getProgress(PuzzleSize.PUZZLES10) + " / " + PuzzleCounts.getPuzzleCount(PuzzleSize.PUZZLES10));
		pack3StarText.setText(ProgressStore.getTotalStars(PuzzleSize.PUZZLES10) + " / " + PuzzleCounts.getPuzzleCount(PuzzleSize.PUZZLES10) * 3);

		((TextView) findViewById(R.id.textPacks)).setTypeface(boldFont);

		setScreen(Screen.packs);

		View panel1 = findViewById(R.id.frameLayout1);
		View panel2 = findViewById(R.id.frameLayout2);
		View panel3 = findViewById(R.id.frameLayout3);

		panel1.setAlpha(0);
		panel2.setAlpha(0);
		panel3.setAlpha(0);

		// setY places each panel at y = 50 in its parent by adjusting translationY, and animating
		// translationY to 0 brings it back to its layout position.
		panel1.setY(50);
		panel2.setY(50);
		panel3.setY(50);

		panel1.animate().alpha(1).translationY(0).setDuration(250).start();
		panel2.animate().alpha(1).translationY(0).setDuration(250).setStartDelay(100).start();
		panel3.animate().alpha(1).translationY(0).setDuration(250).setStartDelay(200).start();

		trackScreen("Packs");
	}

	@SuppressLint("UseSparseArrays")
	private void showTutorial() {
		setContentView(R.layout.layout_tutorial);

		gameView = (GameView) findViewById(R.id.gameView1);
		gameView.setOnGameUpdateListener(this);

		messageText = (TextView) findViewById(R.id.textView1);
		messageText.setTypeface(regularFont);

		((TextView) findViewById(R.id.txtTutorial)).setTypeface(boldFont);

		btnPrev = (Button) findViewById(R.id.btnPrev);
		btnNext = (Button) findViewById(R.id.btnNext);

		btnPrev.setOnTouchListener(this);
		btnNext.setOnTouchListener(this);

		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		int[] ids = {R.id.imageView1, R.id.imgTweet, R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9, R.id.imageView10};

		tutorialImages = new ArrayList();
		for (int i = 0; i < ids.length; i++) {
			tutorialImages.add((ImageView) findViewById(ids[i]));
		}

		// Steps are shown only after tutorialImages is filled, because showTutorialStep reads
		// those views.
		showTutorialStep(0, false);

		ValueAnimator animator = ValueAnimator.ofFloat(-10, 10);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setDuration(750);
		gameView.circlePaint.setAlpha(150);
		animator.addUpdateListener(new ProgressUpdateListener(this));
		animator.start();

		// Must exist before any board change, because onBeforeChange clears and refills it.
		savedBoxes = new HashMap();

		setScreen(Screen.tutorial);

		trackScreen("Tutorial");
	}

	/**
	 * Shows one tutorial step and ignores steps outside the message array. Steps below 4 load one
	 * 5x5 puzzle and later steps another, then the board is filled with that step's expected
	 * boxes. Dots before the step are brightened, input is allowed only on steps 5 to 9, and the
	 * check mark animates in on the last step. For example, step 7 preloads two boxes with ids 0
	 * and 1, sets nextId to 2, brightens dots 0 to 6 and selects column 0, row 4.
	 */
	private void showTutorialStep(int step, boolean animate) {
		String[] messages = getResources().getStringArray(R.array.tutorial_msgs);
		if (step >= 0 && step <= messages.length - 1) {
			showText(messages[step], animate);

			gameView.loadPuzzle(PuzzleCounts.getPuzzleClues(PuzzleSize.PUZZLES5, step < 4 ? 323 : 100, this));

			gameView.boxes.clear();
			Object[] expectedBoxes = tutorialBoxes(step).toArray();
			for (int i = 0; i < expectedBoxes.length; i++) {
				gameView.boxes.put(i, (Rect) expectedBoxes[i]);
			}

			// New boxes drawn by the player must get ids past the preloaded ones, or they would
			// overwrite them in the map.
			gameView.nextId = expectedBoxes.length;
			gameView.invalidate();

			tutorialStep = step;

			int circleSize1 = (int) (getResources().getDimension(R.dimen.progressBarCirclePadding1));
			int circleSize2 = (int) (getResources().getDimension(R.dimen.progressBarCirclePadding2));
			// Dots for finished steps are fully opaque with padding1; the loop below gives the
			// current and later dots 25% opacity with padding2.
			for (int i = 0; i < step; i++) {
				ImageView imageView = (ImageView) tutorialImages.get(i);
				imageView.setAlpha(1.0f);
				imageView.setPadding(circleSize1, circleSize1, circleSize1, circleSize1);
			}

			for (int i = step; i < tutorialImages.size(); i++) {
				ImageView imageView = (ImageView) tutorialImages.get(i);
				imageView.setAlpha(0.25f);
				imageView.setPadding(circleSize2, circleSize2, circleSize2, circleSize2);
			}

			// Steps 0 to 4 and step 10 only show the board, so touches there cannot trigger
			// onAfterChange.
			gameView.setEnabled(step > 4 && step != 10);

			// One row per step from 0 to 10 giving the cell to highlight as column, row; -1, -1
			// means no highlight, and only steps 5 to 8 point at a cell.
			int[][] providedCoords = new int[][]{new int[]{-1, -1}, new int[]{-1, -1}, new int[]{-1, -1}, new int[]{-1, -1}, new int[]{-1, -1}, new int[]{1, 0}, new int[]{0, 4}, new int[]{0, 2}, new int[]{2, 0}, new int[]{-1, -1},
					new int[]{-1, -1}};

			gameView.selCol = providedCoords[step][0];
			gameView.selRow = providedCoords[step][1];

			ImageView check = (ImageView) findViewById(R.id.imgCheck);
			boolean lastStep = step == messages.length - 1;
			if (!lastStep) {
				check.setVisibility(View.INVISIBLE);
			} else {
				check.setVisibility(View.VISIBLE);
				check.setAlpha(0);
				check.setTranslationY(30);
				check.animate().alpha(1).translationY(0).setDuration(200).setStartDelay(200).start();
			}

			((FrameLayout) findViewById(R.id.frmBtnPrev)).setVisibility(step > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * When animating, the message fades out while sliding 20 px down over 200 ms, and
	 * ShowTextRunnable runs once that has finished; without animation the text is replaced at
	 * once.
	 */
	private void showText(String text, boolean animate) {
		if (animate) {
			ShowTextRunnable action = new ShowTextRunnable(this, text);

			messageText.setAlpha(1);
			messageText.setTranslationY(0);
			messageText.animate().alpha(0).translationY(20).setDuration(200).start();

			new Handler().postDelayed(action, 200);
		} else {
			messageText.setText(text);
		}
	}

	/**
	 * Solve time of the most recent completed puzzle, written by onAfterChange and passed to the
	 * sharing helper; it holds 5000 until a puzzle is solved.
	 */
	long completionMillis = 5000;
	Runnable timeUpdater = new TimeUpdateRunnable(this);

	/**
	 * Checkbox order is hints, vibration, effects, music, statistics, and it must match checkIds
	 * in showSettings and the writes in loadSettings.
	 */
	private void storeSettings() {
		hintsOn = settingCheckBoxes[0].isChecked();
		vibrationOn = settingCheckBoxes[1].isChecked();
		effectsOn = settingCheckBoxes[2].isChecked();
		musicOn = settingCheckBoxes[3].isChecked();
		statisticsOn = settingCheckBoxes[4].isChecked();

		ProgressStore.setFlag("hintsOn", hintsOn);
		ProgressStore.setFlag("vibrationOn", vibrationOn);
		ProgressStore.setFlag("effectsOn", effectsOn);
		ProgressStore.setFlag("musicOn", musicOn);
		ProgressStore.setFlag("statisticsOn", statisticsOn);
	}

	/**
	 * Defaults are hints off and everything else on. The checkboxes are updated only on the
	 * settings screen, because the array exists only after showSettings; onCreate calls this
	 * before any screen has been shown.
	 */
	private void loadSettings() {
		hintsOn = ProgressStore.getFlag("hintsOn", false);
		vibrationOn = ProgressStore.getFlag("vibrationOn", true);
		effectsOn = ProgressStore.getFlag("effectsOn", true);
		musicOn = ProgressStore.getFlag("musicOn", true);
		statisticsOn = ProgressStore.getFlag("statisticsOn", true);

		if (currentScreen == Screen.settings) {
			settingCheckBoxes[0].setChecked(hintsOn);
			settingCheckBoxes[1].setChecked(vibrationOn);
			settingCheckBoxes[2].setChecked(effectsOn);
			settingCheckBoxes[3].setChecked(musicOn);
			settingCheckBoxes[4].setChecked(statisticsOn);
		}
	}

	/**
	 * setScreen runs before loadSettings so loadSettings sees the settings screen and ticks the
	 * boxes to match the stored flags.
	 */
	private void showSettings() {
		setContentView(R.layout.layout_settings);

		messageText = (TextView) findViewById(R.id.textView1);
		messageText.setTypeface(boldFont);

		int[] grayTextSettingIds = {R.id.textView2, R.id.textView5};
		for (int i = 0; i < grayTextSettingIds.length; i++) {
			((TextView) findViewById(grayTextSettingIds[i])).setTypeface(regularFont);
		}

		int[] whiteTextSettingIds = {R.id.textView3, R.id.textView4, R.id.textView6, R.id.textView7, R.id.textView8};
		for (int i = 0; i < whiteTextSettingIds.length; i++) {
			((TextView) findViewById(whiteTextSettingIds[i])).setTypeface(regularFont);
		}

		setScreen(Screen.settings);

		// A new array for each visit, so the boxes point at the layout just inflated rather than
		// at an earlier one.
		settingCheckBoxes = new CheckBox[5];

		int[] checkIds = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5};

		for (int i = 0; i < checkIds.length; i++) {
			settingCheckBoxes[i] = (CheckBox) findViewById(checkIds[i]);
			settingCheckBoxes[i].setOnClickListener(this);
		}

		loadSettings();

		trackScreen("Settings");
	}

	/**
	 * Shows the about screen; the three social icons get a scaling touch effect and the contribute
	 * button a press effect, and all four route their clicks through onClick.
	 */
	private void showAbout() {
		setContentView(R.layout.layout_about);

		((TextView) findViewById(R.id.textView1)).setTypeface(boldFont);

		int[] textIds = {R.id.textView2, R.id.textView3, R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9, R.id.textView10, R.id.textView11, R.id.textView12};

		for (int i = 0; i < textIds.length; i++) {
			((TextView) findViewById(textIds[i])).setTypeface(lightFont);
		}

		facebookIcon = (ImageView) findViewById(R.id.imgFacebook);
		googleIcon = (ImageView) findViewById(R.id.imgGoogle);
		twitterIcon = (ImageView) findViewById(R.id.imgTwitter);

		setScaleListener(facebookIcon);
		setScaleListener(googleIcon);
		setScaleListener(twitterIcon);

		facebookIcon.setOnClickListener(this);
		googleIcon.setOnClickListener(this);
		twitterIcon.setOnClickListener(this);

		btnContribute = (Button) findViewById(R.id.btnContribute);
		setPressListener(btnContribute);
		btnContribute.setOnClickListener(this);

		setScreen(Screen.about);

		trackScreen("About");
	}

	private void setScaleListener(ImageView icon) {
		icon.setOnTouchListener(new ScalePressTouchListener(this));
	}

	/**
	 * Rebuilds the pack screen so counts and progress are redrawn, or refreshes prices and
	 * purchased images on the store screen; other screens ignore the change.
	 */
	@Override
	public void onStateChanged() {
		if (currentScreen == Screen.packs) {
			showPacks();
		}

		if (currentScreen == Screen.store) {
			refreshPackTitles();
			refreshPackImages();
		}
	}

	/**
	 * Copies the map entries so later edits to gameView.boxes do not alter the snapshot; the Rect
	 * objects themselves are shared, not duplicated.
	 */
	@Override
	public void onBeforeChange() {
		savedBoxes.clear();
		savedBoxes.putAll(gameView.boxes);
	}

	/**
	 * On the tutorial, an exact match with the next step's boxes advances the step. A wrong move
	 * before step 9 resets the board to the current step and shows a toast. At step 5, for
	 * instance, drawing exactly Rect(0, 0, 1, 0) matches tutorialBoxes(6) and moves on to step 6.
	 * On the game screen a solved board is scored and the completion sequence starts.
	 */
	@Override
	public void onAfterChange() {
		playSound("toy.mp3");

		if (currentScreen == Screen.tutorial) {
			Collection currentBoxes = gameView.boxes.values();
			Collection expectedBoxes = tutorialBoxes(tutorialStep + 1);
			// containsAll plus equal sizes means the board holds exactly the expected boxes, with
			// none missing and none extra.
			if (currentBoxes.containsAll(expectedBoxes) && currentBoxes.size() == expectedBoxes.size()) {
				showTutorialStep(tutorialStep + 1, true);
			} else if (tutorialStep < 9) {
				showTutorialStep(tutorialStep, false);
				Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT).show();
			}
		}

		if (currentScreen == Screen.game) {
			// Stars depend on whole seconds taken: under the two-star limit earns 3, under the
			// one-star limit earns 2, and anything slower earns 1. In the 10x10 pack 100 s is not
			// under 90 but is under 180, so it earns 2 stars; a pack matching none of the three
			// sizes uses 20 and 10.
			if (gameView.solved) {
				((LinearLayout) findViewById(R.id.linearLayout1)).setVisibility(View.VISIBLE);

				final int simpleGoal = 1;
				final int goodGoal = 2;
				final int perfectGoal = 3;

				starsEarned = simpleGoal;

				long elapsed = SystemClock.elapsedRealtime() - clock.getBase();

				completionMillis = elapsed;

				// Integer division truncates, so 14.9 s counts as 14 and still beats a 15-second
				// limit.
				long puzzleSeconds = elapsed / 1000;

				int puzzleSpeedOneStar = 20;
				int puzzleSpeedTwoStars = 10;

				if (currentPack == PuzzleSize.PUZZLES5) {
					puzzleSpeedOneStar = 25;
					puzzleSpeedTwoStars = 15;
				} else if (currentPack == PuzzleSize.PUZZLES7) {
					puzzleSpeedOneStar = 75;
					puzzleSpeedTwoStars = 45;
				} else if (currentPack == PuzzleSize.PUZZLES10) {
					puzzleSpeedOneStar = 180;
					puzzleSpeedTwoStars = 90;
				}

				if (puzzleSeconds < puzzleSpeedTwoStars) {
					starsEarned = perfectGoal;
				} else if (puzzleSeconds < puzzleSpeedOneStar) {
					starsEarned = goodGoal;
				} else {
					starsEarned = simpleGoal;
				}

				// Only the best result is kept: replaying a 3-star puzzle more slowly does not
				// lower it.
				int saved = ProgressStore.getStars(currentIndex, currentPack);
				ProgressStore.setStars(currentIndex, currentPack, Math.max(starsEarned, saved));

				clock.stop();

				// Disabled so the solved puzzle's clock cannot be restarted from the result
				// screen.
				btnRestart.setEnabled(false);

				playCompletion();
				// Music is paused and rewound during the result; the back and next buttons call
				// resumeMusic again.
				pauseMusic(true);
				playSound("complete.mp3");

				trackCompletion(currentPack, currentIndex, elapsed);
			}
		}

	}

	/**
	 * Fades out the title, clock, overlay and icons over 250 ms. After 1250 ms the top panel fades
	 * away while the result panel, made visible here, rises 50 px and fades in. Stars, the share
	 * icon and both buttons start invisible and, for the icons, at zero scale. A timer then runs
	 * ClockTickTask every 10 ms from 2000 ms, on the timer's own background thread, with
	 * animProgress reset first.
	 */
	private void playCompletion() {
		topPanel.setAlpha(1);
		gameContainer.setAlpha(0);
		gameContainer.setVisibility(View.VISIBLE);
		gameContainer.setTranslationY(50);

		findViewById(R.id.imgStar1).setAlpha(0);
		starOne.setAlpha(0);
		starTwo.setAlpha(0);
		starThree.setAlpha(0);
		tweetIcon.setAlpha(0);

		starOne.setScaleX(0);
		starTwo.setScaleX(0);
		starThree.setScaleX(0);
		tweetIcon.setScaleX(0);
		starOne.setScaleY(0);
		starTwo.setScaleY(0);
		starThree.setScaleY(0);
		tweetIcon.setScaleY(0);

		nextPuzzleButton.setAlpha(0);
		backToMenuButton.setAlpha(0);

		statusText.setText("");

		puzzleTitle.animate().alpha(0).setDuration(250);
		clock.animate().alpha(0).setDuration(250);
		overlay.animate().alpha(0).setDuration(250);
		clockIcon.animate().alpha(0).setDuration(250);
		restartIcon.animate().alpha(0).setDuration(250);

		topPanel.animate().alpha(0).setDuration(500).setStartDelay(1250);

		gameContainer.animate().alpha(1).setDuration(500).setStartDelay(1250);

		gameContainer.animate().translationY(0).setDuration(500).setStartDelay(1250);

		animProgress = 0;

		animTimer = new Timer();
		animTimer.scheduleAtFixedRate(new ClockTickTask(this), 2000, 10);
	}

	/**
	 * Reset to 0 by playCompletion each time, just before the timer task is scheduled.
	 */
	float animProgress = 0;

	/**
	 * Replaces the chronometer's default text with elapsed minutes and seconds, e.g. 75000 ms
	 * shows as 01:15.
	 */
	@Override
	public void onChronometerTick(Chronometer chronometer) {
		CharSequence time = DateFormat.format("mm:ss", SystemClock.elapsedRealtime() - chronometer.getBase());

		chronometer.setText(time);
	}

	/**
	 * The back key is consumed and routed through handleBack; every other key gets the default
	 * handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					handleBack();
					return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Steps back one level: home finishes the activity, while packs, tutorial, settings and about
	 * return home. The grid goes back to packs, and the store returns to whichever of home or
	 * packs opened it. From a game it resumes music and reopens the grid at the page pageAdapter
	 * still holds from before the game started. Any effect still sounding is stopped first.
	 */
	private void handleBack() {
		stopEffect();
		if (currentScreen == Screen.home) {
			finish();
		} else if (currentScreen == Screen.packs) {
			showHome();
		} else if (currentScreen == Screen.tutorial) {
			showHome();
		} else if (currentScreen == Screen.puzzles) {
			showPacks();
		} else if (currentScreen == Screen.game) {
			resumeMusic();

			openPage(currentPack, pageAdapter.getPage());
		} else if (currentScreen == Screen.store) {
			if (previousScreen == Screen.home) {
				showHome();
			} else {
				showPacks();
			}
		} else if (currentScreen == Screen.settings) {
			showHome();
		} else if (currentScreen == Screen.about) {
			showHome();
		}
	}

	/**
	 * Music pauses without rewinding. During a game the clock stops and the elapsed offset is
	 * saved, so time in the background is not counted.
	 */
	@Override
	public void onPause() {
		super.onPause();

		pauseMusic(false);

		if (currentScreen == Screen.game) {
			pausedElapsed = clock.getBase() - SystemClock.elapsedRealtime();
			clock.stop();
		}
	}

	/**
	 * The saved negative offset rebuilds the base from the current time, so the clock continues
	 * from where it stopped.
	 */
	@Override
	public void onResume() {
		super.onResume();

		resumeMusic();

		if (currentScreen == Screen.game) {
			clock.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
			clock.start();
		}
	}

	/**
	 * Both grids share a new adapter whose starting page is chosen from the pack's stored
	 * progress. gridFirst starts in front and animates up from 50 px below, while gridSecond waits
	 * transparent behind it for turnPage. currentPack is set here so retry, back and item clicks
	 * know the pack.
	 */
	private void showPuzzleGrid(PuzzleSize pack) {
		setContentView(R.layout.layout_puzzle_grid);

		gridFirst = (GridView) findViewById(R.id.gridview1);
		gridSecond = (GridView) findViewById(R.id.gridview2);

		pageAdapter = new PuzzleGridAdapter(this, pack, lightFont);
		pageAdapter.setPageForPuzzle(ProgressStore.getProgress(pack));

		gridFirst.setAdapter(pageAdapter);
		gridSecond.setAdapter(pageAdapter);

		gridFirst.setOnItemClickListener(this);
		gridSecond.setOnItemClickListener(this);

		gridFirst.bringToFront();

		gridSecond.setAlpha(0);

		visibleGridIndex = 0;

		TextView label = (TextView) findViewById(R.id.textPackTitle);
		label.setText(pack.getLabel(this));
		label.setTypeface(boldFont);

		setScreen(Screen.puzzles);

		currentPack = pack;

		gridFirst.setAlpha(0);
		gridFirst.setTranslationY(50);
		gridFirst.animate().alpha(1).translationY(0).setDuration(350).start();

		nextPageButton = (Button) findViewById(R.id.button2);
		prevPageButton = (Button) findViewById(R.id.button1);

		nextPageButton.setOnClickListener(this);
		prevPageButton.setOnClickListener(this);
		nextPageButton.setOnTouchListener(this);
		prevPageButton.setOnTouchListener(this);

		nextPageButton.setTypeface(lightFont);
		prevPageButton.setTypeface(lightFont);
		
		nextPageButton.setSoundEffectsEnabled(false);
		prevPageButton.setSoundEffectsEnabled(false);

		trackScreen("Grid " + pack.toString());
	}

	/**
	 * Inflates the game screen with the result panel hidden and transparent until onAfterChange
	 * sees a solved board. It loads the chosen puzzle, creates a fresh undo snapshot and starts
	 * the clock at zero. currentIndex and currentPack are set here, before any board change can
	 * reach onAfterChange.
	 */
	@SuppressLint("UseSparseArrays")
	void startGame(PuzzleSize pack, int index) {
		setContentView(R.layout.layout_game);

		gameContainer = (LinearLayout) findViewById(R.id.linearLayout1);
		topPanel = (LinearLayout) findViewById(R.id.linearLayout2);
		gameContainer.setAlpha(0);
		gameContainer.setVisibility(View.INVISIBLE);

		messageText = (TextView) findViewById(R.id.textView1);
		titleText = (TextView) findViewById(R.id.textView2);
		statusText = (TextView) findViewById(R.id.textView3);

		messageText.setTypeface(lightFont);
		titleText.setTypeface(lightFont);
		statusText.setTypeface(lightFont);

		backToMenuButton = (Button) findViewById(R.id.btnBackToMenu);
		nextPuzzleButton = (Button) findViewById(R.id.btnNextPuzzle);

		backToMenuButton.setOnClickListener(this);
		nextPuzzleButton.setOnClickListener(this);

		setPressListener(backToMenuButton);
		setPressListener(nextPuzzleButton);

		puzzleTitle = (TextView) findViewById(R.id.txtPuzzleTitle);
		clockIcon = (ImageView) findViewById(R.id.imgClock);
		restartIcon = (ImageView) findViewById(R.id.imgRestartIcon);

		starOne = findViewById(R.id.imgStar1);
		starTwo = findViewById(R.id.imgStar2);
		starThree = findViewById(R.id.imgStar3);
		tweetIcon = (ImageView) findViewById(R.id.imgTweet);

		tweetIcon.setOnClickListener(this);

		gameView = (GameView) findViewById(R.id.gameView1);
		btnRestart = (Button) findViewById(R.id.btnRestart);
		btnUndo = (Button) findViewById(R.id.btnUndo);
		undoContainer = (FrameLayout) findViewById(R.id.btnUndoFrameLayout);
		overlay = (RelativeLayout) findViewById(R.id.RelativeLayout2);

		btnRestart.setOnTouchListener(this);
		btnRestart.setOnClickListener(this);
		
		btnRestart.setSoundEffectsEnabled(false);

		btnUndo.setOnTouchListener(this);
		btnUndo.setOnClickListener(this);
		
		btnUndo.setSoundEffectsEnabled(false);

		gameView.loadPuzzle(PuzzleCounts.getPuzzleClues(pack, index, this));
		gameView.setOnGameUpdateListener(this);
		// The hints setting controls whether the board draws size labels.
		gameView.showSizeLabels = hintsOn;

		savedBoxes = new HashMap();

		puzzleTitle.setText(String.format(getString(R.string.puzzle_x), (index + 1)));
		puzzleTitle.setTypeface(boldFont);

		setScreen(Screen.game);

		currentIndex = index;
		currentPack = pack;

		gameView.setAlpha(0);
		gameView.setTranslationY(50);
		gameView.animate().translationY(0).alpha(1).setDuration(250).start();

		clock = (Chronometer) findViewById(R.id.chronometer1);
		clock.setTypeface(boldFont);
		clock.setOnChronometerTickListener(this);
		clock.setBase(SystemClock.elapsedRealtime());
		clock.start();

		trackScreen("Puzzle");
	}

	/**
	 * Order matters: fonts, the audio manager and the settings must be ready before showHome,
	 * which uses lightFont and calls resumeMusic and trackScreen. Music is prepared
	 * asynchronously, so the first resumeMusic in showHome may do nothing because the player is
	 * not ready yet.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is set, and showHome makes the
		// first setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		lightFont = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

		boldFont = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");

		regularFont = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Gives stopEffect a player to stop even before any sound has been played.
		effectPlayer = new MediaPlayer();

		try {
			// This descriptor stays open for the activity's lifetime, is reused by every
			// playEffect call and is closed in onDestroy; if opening fails it stays null and
			// playEffect's catch swallows the failure.
			impactSound = getAssets().openFd("sounds/impact.mp3");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		prepareMusic();

		loadSettings();

		showHome();

		PurchaseManager.setupBilling(this, this);

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// Sets the analytics library's logger to its most detailed level.
		analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		PurchaseManager.updateUnlockState(this);
	}

	/**
	 * Releases any earlier player before creating a new looping one, and clears both flags first
	 * so nothing calls start before asynchronous preparation finishes; failures are only printed.
	 */
	private void prepareMusic() {
		this.musicReady = false;
		this.musicPlaying = false;

		try {
			AssetFileDescriptor fd = getAssets().openFd("music/one_step_further.mp3");
			if (musicPlayer != null) {
				musicPlayer.release();
			}

			musicPlayer = new MediaPlayer();
			musicPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			musicPlayer.setLooping(true);
			musicPlayer.setOnPreparedListener(new ReadyOnPreparedListener(this));
			musicPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the music player, closes the shared impact descriptor, ignoring any error, and
	 * disposes of the purchase manager.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (musicPlayer != null) {
			musicPlayer.release();
		}

		try {
			impactSound.close();
		} catch (Exception ex) {

		}

		PurchaseManager.dispose();
	}

	/**
	 * Every activity result is forwarded to PurchaseManager; none is passed to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PurchaseManager.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The adapter maps the clicked position on the current page to a puzzle index. Puzzles up to
	 * and including the stored progress value are playable: with progress 3, indexes 0 to 3 open
	 * and index 4 shows a toast.
	 */
	@Override
	public void onItemClick(AdapterView container, View item, int position, long id) {
		int selIndex = pageAdapter.getPuzzleIndex(position);
		boolean allowSelection = selIndex <= ProgressStore.getProgress(currentPack);

		if (allowSelection) {
			DelayedPuzzleRunnable puzzleStarter = new DelayedPuzzleRunnable(this, selIndex);
			// The short delay lets the item's press feedback show before the layout is replaced.
			new Handler().postDelayed(puzzleStarter, 100);
		} else {
			Toast.makeText(this, R.string.complete_previous_puzzles_msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses a new player for each impact so overlapping impacts play independently; all of them
	 * read the shared impactSound descriptor, and the listeners attached here handle starting and
	 * completion. Errors are swallowed, so a failed impact is simply silent.
	 */
	final void playEffect() {
		if (effectsOn && !isSilentMode()) {
			try {
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(impactSound.getFileDescriptor(), impactSound.getStartOffset(), impactSound.getLength());
				player.setOnPreparedListener(new StartOnPreparedListener(this, player));
				player.setOnCompletionListener(new ReleaseOnCompletionListener(this));
				player.prepareAsync();
			} catch (Exception ex) {

			}
		}
	}
}
