/*
 * Drives the game through AppDriver's taps, drags and keys, and checks what the player sees and
 * what is stored: home navigation, the store-page fallback for rating, pack progress, paged puzzle
 * grids, drawing and undoing boxes, the clock, completion stars, progress sums and time formats.
 * Every test but boardRules starts the activity first. boardRules builds a bare GameView and loads
 * 5x5 puzzle 1 into it directly.
 */
package com.solsazo.shikaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PlayTest extends AppDriver {
	@Test
	public void startShowsHome() {
		start();
		for (int id : new int[] {R.id.btnPlay, R.id.btnLearn, R.id.btnExit, R.id.btnAbout, R.id.btnSettings, R.id.btnRate}) {
			assertShown(id);
		}
		// The billing stub reports a successful setup at once, and the test expects this flag to
		// show that after start.
		assertTrue(PurchaseManager.getSetup);
	}

	@Test
	public void homeAndBack() {
		start();
		tap(R.id.btnPlay);
		// btnMore opens the bundle screen, and each back goes up one screen. btnExit also opens
		// the store screen, as StoreTest's taps show, and back returns home from it.
		tap(R.id.btnMore);
		assertShown(R.id.btnBundle1);
		back();
		assertShown(R.id.btnPack1);
		back();
		tap(R.id.btnExit);
		back();
		int[][] screens = {{R.id.btnLearn, R.id.txtTutorial}, {R.id.btnSettings, R.id.checkBox1}, {R.id.btnAbout, R.id.btnContribute}};
		for (int[] screen : screens) {
			tap(screen[0]);
			assertShown(screen[1]);
			back();
			assertShown(R.id.btnPlay);
		}
		tap(R.id.btnRate);
		// Robolectric does not check activities by default, so the market: intent counts as
		// started and is recorded as is.
		assertEquals("market://details?id=com.solsazo.shikaku", shadowOf(activity).getNextStartedActivity().getDataString());
		back();
		// A back press on the home screen finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateFallsBackToTheWebPage() {
		start();
		// With activity checking on, starting an intent that nothing resolves throws. The market:
		// intent therefore fails, and only the web URL gets a resolver, a fake browser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solsazo.shikaku"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		tap(R.id.btnRate);
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void packsShowProgressAndOpenGrids() {
		start();
		ProgressStore.setStars(0, PuzzleSize.PUZZLES5, 3);
		ProgressStore.setStars(1, PuzzleSize.PUZZLES5, 2);
		tap(R.id.btnPlay);
		// Stars 3 and 2 on puzzles 0 and 1 give 2 completed and 3 + 2 = 5 stars out of 120, which
		// is 40 puzzles times 3. 40 and 8 are the counts playable with nothing bought.
		assertEquals("Completed 2 / 40", text(R.id.txtPack1Completed));
		assertEquals("5 / 120", text(R.id.txtPack1Stars));
		assertEquals("Completed 0 / 8", text(R.id.txtPack3Completed));
		tap(R.id.btnPack2);
		assertEquals("7×7 puzzles", text(R.id.textPackTitle));
		back();
		tap(R.id.btnMore);
		assertShown(R.id.btnBundle1);
	}

	@Test
	public void gridPagesLocksAndOpens() throws Exception {
		start();
		tap(R.id.btnPlay);
		tap(R.id.btnPack1);
		tapTile(1);
		// At zero progress only the first puzzle is open, so tile 1 is refused with a toast.
		assertEquals("Complete the previous puzzles first", ShadowToast.getTextOfLatestToast());
		// button2 moves to the next page of 20 tiles, whose first tile is labelled 21.
		tap(R.id.button2);
		idle(300);
		GridView second = view(R.id.gridview2);
		assertEquals(1f, second.getAlpha(), 0);
		assertEquals("21", ((TextView) second.getChildAt(0).findViewById(R.id.textPuzzleLabel)).getText());
		// The 40 open puzzles fill two pages, so a further tap is refused: the button is shaken
		// off its place and the refusal sound plays.
		tap(R.id.button2);
		assertNotEquals(0f, view(R.id.button2).getTranslationX());
		assertTrue(played("sounds/no.mp3"));
		tap(R.id.button1);
		assertEquals(1f, view(R.id.gridview1).getAlpha(), 0);
		tapTile(0);
		assertEquals("Puzzle 1", text(R.id.txtPuzzleTitle));
		back();
		assertEquals("5×5 puzzles", text(R.id.textPackTitle));
	}

	@Test
	public void playDrawsRemovesUndoesAndTimes() {
		start();
		openPuzzle(R.id.btnPack1, 0);
		drag(0, 0, 3, 1);
		// Boxes are stored as Rect(startCol, startRow, endCol, endRow) with both ends inclusive,
		// so this one covers 4 by 2 cells.
		assertEquals(new Rect(0, 0, 3, 1), activity.gameView.boxes.values().iterator().next());
		// A drag that starts and ends on one cell inside a box removes that box.
		drag(1, 1, 1, 1);
		assertTrue(activity.gameView.boxes.isEmpty());
		tap(R.id.btnUndo);
		assertEquals(1, activity.gameView.boxes.size());
		// The next undo is refused, and the undo frame is shaken out of place.
		tap(R.id.btnUndo);
		assertNotEquals(0f, view(R.id.btnUndoFrameLayout).getTranslationX());
		// The test expects this two-cell box to make the device vibrate for 100 ms.
		drag(2, 3, 3, 3);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		tap(R.id.btnRestart);
		assertTrue(activity.gameView.boxes.isEmpty());
		// The clock runs 5 s, stands still through the 60 s pause, then runs 1 s after resume, so
		// it reads 00:06 and not 01:06.
		idle(5000);
		controller.pause();
		idle(60000);
		controller.resume();
		idle(1000);
		assertEquals("00:06", text(R.id.chronometer1));
	}

	@Test
	public void completionEarnsStarsAndMovesOn() throws Exception {
		start();
		openPuzzle(R.id.btnPack1, 0);
		// The last box lands when the clock shows 9 s, under the 15 s limit for three stars.
		solveFirstPuzzle(9000);
		assertEquals(View.VISIBLE, view(R.id.linearLayout1).getVisibility());
		assertEquals(3, ProgressStore.getStars(0, PuzzleSize.PUZZLES5));
		assertEquals(1, ProgressStore.getProgress(PuzzleSize.PUZZLES5));
		// The loop sleeps real time between short idles, for at most 100 rounds, until the shown
		// time reaches 9.0 sec. The sleep and idle after it let the stars and buttons finish
		// fading in to alpha 1.
		for (int wait = 0; wait < 100 && !text(R.id.textView3).equals("9.0 sec"); wait++) {
			Thread.sleep(100);
			idle(10);
		}
		Thread.sleep(200);
		idle(1500);
		assertEquals("9.0 sec", text(R.id.textView3));
		for (int id : new int[] {R.id.imgStar3, R.id.imgTweet, R.id.btnNextPuzzle, R.id.btnBackToMenu}) {
			assertEquals(1f, view(id).getAlpha(), 0);
		}
		tap(R.id.imgTweet);
		// The tweet intent's text parameter carries the pack label and the formatted time.
		String tweet = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("text");
		assertTrue(tweet, tweet.contains("5×5 puzzles") && tweet.contains("9.0 sec"));
		tap(R.id.btnNextPuzzle);
		assertEquals("Puzzle 2", text(R.id.txtPuzzleTitle));
	}

	@Test
	public void starThresholdsKeepTheBest() {
		start();
		tap(R.id.btnPlay);
		tap(R.id.btnPack1);
		// The pairs fix the limits: under 15000 ms gives 3 stars, 15000 to 24999 ms gives 2, and
		// 25000 ms gives 1. The stored stars stay 3 because only the best result is kept.
		long[] times = {14999, 15000, 24999, 25000};
		int[] stars = {3, 2, 2, 1};
		for (int i = 0; i < times.length; i++) {
			tapTile(0);
			solveFirstPuzzle(times[i]);
			assertEquals(stars[i], activity.starsEarned);
			assertEquals(3, ProgressStore.getStars(0, PuzzleSize.PUZZLES5));
			// Cancelling the result animation's timer stops it before the next round starts.
			activity.animTimer.cancel();
			tap(R.id.btnBackToMenu);
			assertEquals("5×5 puzzles", text(R.id.textPackTitle));
		}
	}

	@Test
	public void boardRules() {
		GameView board = new GameView(RuntimeEnvironment.getApplication());
		board.loadPuzzle(PuzzleCounts.getPuzzleClues(PuzzleSize.PUZZLES5, 0, RuntimeEnvironment.getApplication()));
		// The accepted rect is 4 columns by 2 rows, 8 cells. One column more (10 cells) or one
		// less (6 cells) is refused, and so is the single cell (1,2).
		assertTrue(board.isValidBox(new Rect(0, 0, 3, 1)));
		assertFalse(board.isValidBox(new Rect(0, 0, 4, 1)));
		assertFalse(board.isValidBox(new Rect(0, 0, 2, 1)));
		assertFalse(board.isValidBox(new Rect(1, 2, 1, 2)));
		board.boxes.put(1, new Rect(0, 0, 3, 1));
		// Cell counts of the second box tried: Rect(3,1,3,1) lies inside box 1, Rect(4,0,4,3) has
		// 4 cells, and Rect(0,2,4,4) has 15 cells. Each gets its own message.
		assertEquals("Ok but incomplete", board.checkSolution());
		board.boxes.put(2, new Rect(3, 1, 3, 1));
		assertEquals("some boxes overlap", board.checkSolution());
		board.boxes.put(2, new Rect(4, 0, 4, 3));
		assertEquals("there is a box whose size is not equal to enclosed number", board.checkSolution());
		board.boxes.put(2, new Rect(0, 2, 4, 4));
		assertEquals("there is a box which contains two numbers", board.checkSolution());
		board.boxes.put(2, new Rect(4, 0, 4, 4));
		board.boxes.put(3, new Rect(0, 2, 2, 3));
		board.boxes.put(4, new Rect(3, 2, 3, 4));
		board.boxes.put(5, new Rect(0, 4, 2, 4));
		// The five boxes cover 8 + 5 + 6 + 3 + 3 = 25 cells. solved turns true only inside the
		// checkSolution call that finds this full tiling.
		assertFalse(board.solved);
		assertEquals("Puzzle completed!", board.checkSolution());
		assertTrue(board.solved);
	}

	@Test
	public void progressNeverDropsAndStarsAddUp() {
		start();
		// Progress after stars on puzzle 5 is 6, and the later write for puzzle 2 does not lower
		// it. Total stars add 2 + 3 = 5, and an untouched pack sums to 0.
		ProgressStore.setStars(5, PuzzleSize.PUZZLES7, 2);
		ProgressStore.setStars(2, PuzzleSize.PUZZLES7, 3);
		assertEquals(6, ProgressStore.getProgress(PuzzleSize.PUZZLES7));
		assertEquals(5, ProgressStore.getTotalStars(PuzzleSize.PUZZLES7));
		assertEquals(0, ProgressStore.getTotalStars(PuzzleSize.PUZZLES10));
	}

	@Test
	public void lastPageIsShortAndBounded() {
		start();
		// The 10x10 pack has 8 open puzzles, so positions 0 to 7 show and position 8 is an
		// invisible filler. That single page makes setPage refuse both 1 and -1.
		PuzzleGridAdapter adapter = new PuzzleGridAdapter(activity, PuzzleSize.PUZZLES10, null);
		assertEquals(View.VISIBLE, adapter.getView(7, null, null).getVisibility());
		assertEquals(View.INVISIBLE, adapter.getView(8, null, null).getVisibility());
		assertNull(adapter.getView(1, null, null).findViewById(R.id.imageView3));
		assertFalse(adapter.setPage(1));
		assertFalse(adapter.setPage(-1));
	}

	@Test
	public void elapsedTimeFormats() {
		start();
		// The examples: 570 ms shows two decimals, 12345 ms shows one decimal (12.3), and 125000
		// ms shows whole minutes and seconds (2 min 5 sec).
		assertEquals("0.57 sec", activity.formatElapsed(570));
		assertEquals("12.3 sec", activity.formatElapsed(12345));
		assertEquals("2 min 5 sec", activity.formatElapsed(125000));
	}
}
