/*
 * Walks the Learn tutorial with AppDriver. It checks the step messages from tutorial_msgs, that
 * Prev is hidden on the first step, the animated highlight, the boxes a step places and the toast
 * for a wrong tap. It then draws the eight boxes that finish the board and leaves to home with
 * Next.
 */
package com.solsazo.shikaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TutorialTest extends AppDriver {
	@Test
	public void learnTeachesAndTakesTheBoxes() {
		start();
		String[] steps = activity.getResources().getStringArray(R.array.tutorial_msgs);
		tap(R.id.btnLearn);
		assertEquals(steps[0], text(R.id.textView1));
		assertEquals(View.INVISIBLE, view(R.id.frmBtnPrev).getVisibility());
		float inset = activity.gameView.circleInset;
		idle(200);
		// circleInset changes over 200 ms of idling, which shows the highlight circle is
		// animating.
		assertNotEquals(inset, activity.gameView.circleInset, 0.1f);
		tap(R.id.btnNext);
		assertEquals(9, activity.gameView.boxes.size());
		tap(R.id.btnPrev);
		assertEquals(steps[0], text(R.id.textView1));
		for (int i = 0; i < 5; i++) {
			tap(R.id.btnNext);
		}
		assertEquals(steps[5], text(R.id.textView1));
		assertEquals(1, activity.gameView.selCol);
		drag(0, 0, 0, 0);
		assertEquals("Try again", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.gameView.boxes.size());
		// Each row gives the column and row of both ends of a box. After the last one the message
		// is step 10, the check mark shows and the board stops taking input.
		int[][] boxes = {{1, 0, 0, 0}, {0, 4, 1, 3}, {0, 2, 3, 2}, {4, 0, 2, 0}, {2, 4, 3, 4}, {2, 3, 3, 3}, {4, 1, 4, 4}, {0, 1, 3, 1}};
		for (int[] box : boxes) {
			drag(box[0], box[1], box[2], box[3]);
			idle(300);
		}
		assertEquals(steps[10], text(R.id.textView1));
		assertEquals(View.VISIBLE, view(R.id.imgCheck).getVisibility());
		assertFalse(activity.gameView.isEnabled());
		tap(R.id.btnNext);
		assertShown(R.id.btnPlay);
	}
}
