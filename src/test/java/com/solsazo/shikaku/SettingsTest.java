/*
 * Checks the five settings check boxes through AppDriver. They must persist across a restart and
 * change play. About must open the share links. Analytics hits must reach the log only while
 * statistics are on. Music, sound effects and silent mode must behave as set. Hits are read back
 * from the log tag that the Tracker stub writes to.
 */
package com.solsazo.shikaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppDriver {
	/**
	 * The tests use these in this order: 0 size labels, 1 vibration, 2 sound effects, 3 music, 4
	 * statistics. The defaults are the first off and the other four on.
	 */
	final int[] boxes = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5};

	boolean checked(int box) {
		return ((CheckBox) view(boxes[box])).isChecked();
	}

	/**
	 * Joins every message logged under the Analytics tag. The Tracker stub logs each sent hit
	 * there, fields included, so a substring check finds a field.
	 */
	String hits() {
		StringBuilder hits = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			hits.append(item.msg).append('\n');
		}
		return hits.toString();
	}

	@Test
	public void settingsAreSavedAndUsed() {
		start();
		tap(R.id.btnSettings);
		boolean[] defaults = {false, true, true, true, true};
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(defaults[i], checked(i));
		}
		tap(boxes[0]);
		tap(boxes[1]);
		// restart destroys and recreates the activity, so the checked states seen next must come
		// from stored settings.
		restart();
		tap(R.id.btnSettings);
		assertTrue(checked(0));
		assertFalse(checked(1));
		back();
		openPuzzle(R.id.btnPack1, 0);
		assertTrue(activity.gameView.showSizeLabels);
		drag(2, 3, 3, 3);
		// Vibration is off, so the same drag that vibrates for 100 ms in PlayTest now leaves 0.
		assertEquals(0, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void aboutOpensTheLinks() {
		start();
		tap(R.id.btnAbout);
		int[] links = {R.id.imgFacebook, R.id.imgGoogle, R.id.imgTwitter, R.id.btnContribute};
		// The contribute host comes from the contribute_url string resource, unlike the three
		// share URLs.
		String[] hosts = {"www.facebook.com", "plus.google.com", "twitter.com", "solsazo.com"};
		for (int i = 0; i < links.length; i++) {
			tap(links[i]);
			assertEquals(hosts[i], shadowOf(activity).getNextStartedActivity().getData().getHost());
		}
		// A press with no release shows the press feedback, the image scaled to about 0.75.
		touch(view(R.id.imgGoogle), android.view.MotionEvent.ACTION_DOWN, 1, 1);
		idle(100);
		assertEquals(0.75f, view(R.id.imgGoogle).getScaleX(), 0.01f);
	}

	@Test
	public void statisticsAreSentOnlyWhenOn() {
		start();
		openPuzzle(R.id.btnPack1, 0);
		solveFirstPuzzle(9000);
		activity.animTimer.cancel();
		String hits = hits();
		// Custom dimensions 1 and 2 carry the pack and 1 for the first puzzle, and the event value
		// is the 9000 ms solve time.
		for (String hit : new String[] {"&cd=Home", "&cd=Grid PUZZLES5", "&ev=9000", "&cd1=PUZZLES5", "&cd2=1"}) {
			assertTrue(hit, hits.contains(hit));
		}
		back();
		back();
		back();
		tap(R.id.btnSettings);
		// With statistics turned off, the log is taken as a snapshot. Going home and opening Play
		// must then add no hits.
		tap(boxes[4]);
		hits = hits();
		back();
		tap(R.id.btnPlay);
		assertEquals(hits, hits());
	}

	@Test
	public void musicLoopsAndEffectsPlay() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		start();
		// The background music is found as the looping player among all the players created.
		MediaPlayer music = players.stream().filter(MediaPlayer::isLooping).findFirst().get();
		assertTrue(music.isPlaying());
		controller.pause();
		assertFalse(music.isPlaying());
		controller.resume();
		assertTrue(music.isPlaying());
		tap(R.id.btnSettings);
		tap(boxes[3]);
		assertFalse(music.isPlaying());
		// Turning music off both stops it and rewinds it to position 0.
		assertEquals(0, music.getCurrentPosition());
		tap(boxes[3]);
		assertTrue(music.isPlaying());
		back();
		openPuzzle(R.id.btnPack1, 0);
		assertTrue(played("sounds/impact.mp3"));
		solveFirstPuzzle(9000);
		activity.animTimer.cancel();
		assertTrue(played("sounds/toy.mp3"));
		assertTrue(played("sounds/complete.mp3"));
	}

	@Test
	public void effectsOffAndSilentModeKeepQuiet() throws Exception {
		start();
		tap(R.id.btnSettings);
		tap(boxes[2]);
		back();
		openPuzzle(R.id.btnPack1, 0);
		drag(0, 0, 3, 1);
		assertFalse(played("sounds/toy.mp3"));
		back();
		back();
		back();
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		tap(R.id.btnSettings);
		tap(boxes[2]);
		assertEquals("Your device is in silent mode", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Music starts out on, so the first tap turns it off and only the second, turning it on,
		// gives the silent-mode toast.
		tap(boxes[3]);
		tap(boxes[3]);
		assertEquals("Your device is in silent mode", ShadowToast.getTextOfLatestToast());
		back();
		openPuzzle(R.id.btnPack1, 0);
		drag(0, 0, 3, 1);
		// Effects are on again, but the silent ringer still keeps them from playing.
		assertFalse(played("sounds/toy.mp3"));
	}
}
