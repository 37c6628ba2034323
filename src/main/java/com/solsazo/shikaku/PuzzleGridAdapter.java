/*
 * Supplies the cells of a puzzle-selection grid for one size pack, 20 puzzles per page. For each
 * cell, getView compares the puzzle's index with the stored progress to choose a locked or
 * unlocked layout, and shows star counts for unlocked puzzles. Cells past the last puzzle on a
 * short final page are hidden. The adapter is also the touch listener for the star frames of
 * unlocked cells and nudges a frame when it is pressed.
 */
package com.solsazo.shikaku;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class PuzzleGridAdapter extends BaseAdapter implements View.OnTouchListener
{

	private Activity activity;
	private PuzzleSize pack;
	private int page;
	private int pageCount;
	private int itemsOnPage;
	private Typeface typeface;
	private final int pageSize = 20;

	public PuzzleGridAdapter(Activity activity, PuzzleSize pack, Typeface typeface)
	{
		super();
		this.activity = activity;
		this.pack = pack;
		this.typeface = typeface;
		// The page count rounds up; for example, 45 puzzles give ceil(2.25) = 3 pages.
		pageCount = (int)Math.ceil((float)PuzzleCounts.getPuzzleCount(pack) / (float)pageSize);
		setPage(0);
	}
	
	public int getPage()
	{
		return page;
	}
	
	public int getPuzzleIndex(int i)
	{
		// Turns a cell position on the current page into a pack-wide index; for example, page 2,
		// cell 3 gives 43.
		return page * pageSize + i;
	}
	
	public boolean isValidPage(int newPage)
	{
		return newPage >= 0 && newPage < pageCount;
	}
	
	public boolean setPage(int newPage)
	{
		if(newPage < 0 || newPage >= pageCount) return false;
		page = newPage;
		// The number of real puzzles on this page; for example, 45 puzzles on page 2 give min(45 -
		// 40, 20) = 5.
		itemsOnPage = Math.min(PuzzleCounts.getPuzzleCount(pack) - page * pageSize, pageSize);
		return true;
	}

	public boolean setPageForPuzzle(int puzzleIndex)
	{
		// Puzzle 43 selects page 2; an index beyond the last page returns false and leaves the
		// page unchanged.
		return setPage(puzzleIndex / pageSize);
	}
	
	@Override
	public int getCount() 
	{
		// Always reports a full page, so the grid keeps its shape; getView hides the surplus
		// cells.
		return pageSize;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		int puzzleNum = getPuzzleIndex(position);
		
		// A puzzle is locked only when its index exceeds progress, so the puzzle whose index
		// equals progress can be played.
		boolean locked = puzzleNum > ProgressStore.getProgress(pack);
		final int stars;
		final int layoutResId;
		
		if(locked)
		{
			layoutResId = R.layout.layout_fragment_puzzle_locked;
			// bindPuzzleView reads stars only for unlocked cells, so this value goes unused.
			stars = 1;
		}
		else
		{
			layoutResId = R.layout.layout_fragment_puzzle;
			stars = ProgressStore.getStars(puzzleNum, pack);
		}
		View returnView;
		// The tag holds whether the recycled view shows an unlocked puzzle
		if(convertView == null || locked == (Boolean)convertView.getTag())
		{
			returnView = activity.getLayoutInflater().inflate(layoutResId, null);
		}
		else
		{
			returnView = convertView;
		}
		
		bindPuzzleView(returnView, locked, stars, puzzleNum);
		
		// Surplus cells stay in the grid's layout but are invisible and disabled, so they cannot
		// be tapped.
		if(position >= itemsOnPage)
		{
			returnView.setVisibility(View.INVISIBLE);
			returnView.setEnabled(false);
		}
		else
		{
			returnView.setVisibility(View.VISIBLE);
			returnView.setEnabled(true);
		}
		
		return returnView;
	}

	private void bindPuzzleView(View view, boolean locked, int stars, int num) 
	{
		if(!locked)
		{
			ImageView starImageView = (ImageView)view.findViewById(R.id.imageView3);
			final int[] starDrawables = {R.drawable.stars_0, R.drawable.stars_1, R.drawable.stars_2, R.drawable.stars_3};
			// stars indexes a four-entry table, so it must lie in 0..3.
			starImageView.setImageResource(starDrawables[stars]);
			View starButton = view.findViewById(R.id.FrameLayout1);
			starButton.setOnTouchListener(this);
		}
	
		TextView textView = (TextView)view.findViewById(R.id.textPuzzleLabel);
		textView.setText(Integer.toString(num + 1));
		textView.setTypeface(typeface);
		
		// The tag records the unlocked state that getView checks when it reuses this view.
		view.setTag(!locked);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		boolean act = (event.getAction() == MotionEvent.ACTION_DOWN);
		if(act)
		{
			view.setTranslationX(0); view.setTranslationY(0);
			// With a half-cycle CycleInterpolator, the frame moves out to 10 pixels and back to 0
			// within the 150 ms.
			view.animate().translationX(10).translationY(10)
				.setDuration(150).setInterpolator(new CycleInterpolator(0.5f)).start();
		}
		view.setSelected(false);
		// Returning false leaves the event to the view's own handling, such as its click.
		return false;
	}
}
