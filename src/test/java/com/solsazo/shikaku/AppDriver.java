package com.solsazo.shikaku;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.TextView;

import com.solsazo.billing.BillingHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Runs the app as its users do: App and MainActivity started by the host, then taps, drags and keys. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	final List<DataSource> sounds = new ArrayList<DataSource>();

	@Before
	public void giveMedia() {
		// With the choreographer paused, frames only come as idle moves the main looper's clock,
		// so animations advance in step with the test's time.
		ShadowChoreographer.setPaused(true);
		// The billing stub keeps its state in statics, which outlive a test. Clearing them makes
		// each test start with nothing sold, no prices and unpaid purchases.
		BillingHelper.prices.clear();
		BillingHelper.sold.clear();
		BillingHelper.pays = false;
		// Asset sounds share one file descriptor, so a source is keyed by its offset. played()
		// builds the same key to find a sound.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Every sound the app prepares is recorded and given a 600 s length with no preparation
		// delay, so looping music doesn't reach its end during a test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(source);
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
	}

	@After
	public void stop() {
		// A test that never called start has no controller.
		if (controller != null) controller.pause().stop().destroy();
	}

	void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Idling after setup lets the work posted during startup run.
		idle(100);
		// The host shows the window, so views that run only while seen (the clock) run.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		idle(100);
	}

	void restart() {
		stop();
		start();
	}

	/** Lets time pass in frame-sized steps, so each frame sees the work the one before it posted. */
	void idle(long millis) {
		for (long step = 0; step < millis; step += 10) {
			// Math.min makes the last step the remainder: idle(25) runs steps of 10, 10 and 5. A
			// zero or negative wait runs none.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - step)));
		}
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	void tap(int id) {
		View view = view(id);
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_UP, 1, 1);
		idle(300);
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(300);
	}

	void tapTile(int position) {
		GridView grid = view(R.id.gridview1);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		idle(300);
	}

	/** Opens a pack's puzzle from home, as a player does. */
	void openPuzzle(int packButton, int position) {
		tap(R.id.btnPlay);
		tap(packButton);
		tapTile(position);
	}

	/** Drags from one cell to another (column, row) on the board; the same cell twice is a tap. */
	void drag(int col0, int row0, int col1, int row1) {
		GameView board = activity.gameView;
		board.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		int n = board.clues.length;
		// This assumes the board is centred in the view. For a 501×401 view and n = 5: cell =
		// min(100, 80) = 80, x = 250 - 200 + 40 = 90 and y = 200 - 200 + 40 = 40, the centres of
		// column 0 and row 0.
		int cell = Math.min((board.getWidth() - 1) / n, (board.getHeight() - 1) / n);
		int x = (board.getWidth() - 1) / 2 - n * cell / 2 + cell / 2;
		int y = (board.getHeight() - 1) / 2 - n * cell / 2 + cell / 2;
		touch(board, MotionEvent.ACTION_DOWN, x + col0 * cell, y + row0 * cell);
		touch(board, MotionEvent.ACTION_MOVE, x + col1 * cell, y + row1 * cell);
		touch(board, MotionEvent.ACTION_UP, x + col1 * cell, y + row1 * cell);
		idle(50);
	}

	/** Solves 5x5 puzzle 1, the last box when the clock shows the given time. */
	void solveFirstPuzzle(long millis) {
		drag(0, 0, 3, 1);
		drag(4, 0, 4, 4);
		drag(0, 2, 2, 3);
		drag(3, 2, 3, 4);
		Chronometer clock = view(R.id.chronometer1);
		// This waits until the clock reads millis since its base, so the last box lands at that
		// time. If that time has already passed, it doesn't wait.
		idle(clock.getBase() + millis - SystemClock.elapsedRealtime());
		drag(0, 4, 2, 4);
	}

	boolean played(String asset) throws Exception {
		AssetFileDescriptor fd = activity.getAssets().openFd(asset);
		return sounds.contains(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()));
	}

	void assertShown(int id) {
		assertTrue(view(id).isShown());
	}
}
