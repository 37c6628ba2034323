/*
 * Shikaku board view that draws a square grid with clue numbers, lets the player drag out
 * rectangles by touch, and checks them against the clues. loadPuzzle must run before the view is
 * drawn or touched, because it creates clues and boxes. Layout is computed on the first onDraw and
 * cached. A touch down on an empty cell starts dragRect, and moves grow it while it stays clear of
 * other boxes. On touch up it is stored in boxes under nextId and checkSolution runs; once
 * checkSolution sets solved, all further touches are ignored. A touch down on an existing box
 * removes it.
 */
package com.solsazo.shikaku;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;

import java.util.HashMap;

@SuppressLint("ClickableViewAccessibility") public class GameView extends ImageView implements View.OnTouchListener {
    /**
     * Placed boxes keyed by id. Each Rect holds inclusive cell indices, so a single cell has left
     * == right and top == bottom.
     */
    public HashMap<Integer,Rect> boxes;
    /**
     * Clue value per cell, with 0 meaning no clue; sized cols by rows in loadPuzzle.
     */
    int[][] clues;
    private int cols = 7;
    private int rows = 7;
    private Paint gridPaint;
    private Paint boxPaint;
    private Paint highlightPaint;
    private Paint dragPaint;
    private Paint backgroundPaint;
    final int innerMargin = 2;
    final int outerMargin = 2;
    private Drawable buttonDrawable;
    /**
     * Id given to the next box stored on touch up; loadPuzzle and clear reset it to 1.
     */
    public int nextId = 0;
    /**
     * Rectangle being dragged, in cell coordinates, or null when no drag is in progress. It is
     * drawn like a box and copied into boxes on touch up.
     */
    private Rect dragRect;
    /**
     * Reused candidate for the drag rectangle, so that moves which would hit another box can be
     * rejected without changing dragRect.
     */
    private Rect tempRect;
    /**
     * Reused by overlapsBox to hold the candidate grown by one cell on each side.
     */
    private Rect scratchRect;
    private GameUpdateListener listener;
    public Paint circlePaint;
    final int labelTextBase = 50;
    public Paint labelPaint;
    private Rect textBounds;
    private RectF labelRect;

    private int originX;
    private int originY;
    private int gridRight;
    private int gridBottom;
    /**
     * -1 means layout has not been computed. computeLayout fills this and the origin and extent
     * fields once and recomputes only after cellSize is set back to -1.
     */
    private int cellSize = -1; 
    /**
     * Cell where the current touch went down; the drag rectangle always spans from this cell to
     * the current one.
     */
    private int startCol = -1;
    private int startRow = -1;
    /**
     * Last in-grid cell seen by onTouch, used to skip move events that stay in the same cell.
     */
    private int lastCol = -1;
    private int lastRow = -1;
    /**
     * Selected cell, marked with a circle; -1 means no selection, and drawSelection runs only when
     * selCol is set.
     */
    public int selCol = -1;
    public int selRow = -1;
    public int pendingId = -1;
    public int defaultStroke = 2;
    public boolean solved = false;
    /**
     * Turns on the width×height label, which drawBox shows only for the rectangle being dragged.
     */
    public boolean showSizeLabels = false;
    private Rect numberBounds = new Rect();
    private Paint numberPaint;
    
    /**
     * Zoom and rotation are applied around the canvas centre in onDraw and undone at its end.
     */
    private float zoom = 1f;
    private float rotation = 0.0f;
    
    public int mode = 0;
	private RectF circleBounds;
	/**
	 * Subtracted from half a cell to give the selection radius, so a negative value makes the
	 * circle larger than the cell.
	 */
	public float circleInset = -10;
	
	public GameView(Context context) {
		super(context);
		initPaints();
	}
	public GameView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initPaints();
	}
	public GameView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
		initPaints();
	}
	
	/**
	 * Creates every paint and reusable rect, registers this view as its own touch listener and
	 * loads the box drawable. It also starts a five-second animator whose listener only
	 * invalidates the view, so the view redraws on every frame during that time.
	 */
	private void initPaints() {
		gridPaint = new Paint();
		gridPaint.setColor(Color.argb(20, 0, 0, 0));
		gridPaint.setStrokeWidth(2);
		// Grid lines are faint and dashed: 10 px drawn, then 10 px skipped.
		gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.argb(50, 240, 240, 240));
		circlePaint = new Paint();
		circlePaint.setColor(Color.argb(255, 255, 255, 255));
		labelPaint = new Paint();
		labelPaint.setTextAlign(Paint.Align.CENTER);
    	labelPaint.setAntiAlias(true);
		circleBounds = new RectF();
		highlightPaint = new Paint();
		highlightPaint.setColor(Color.argb(255,255,255,255));
		boxPaint = new Paint();

    	numberPaint = new Paint();
    	numberPaint.setTextAlign(Paint.Align.CENTER);
    	numberPaint.setAntiAlias(true);
    	numberPaint.setColor(Color.argb(125, 0, 0, 0));
    	
    	setOnTouchListener(this);
    	dragPaint = new Paint();
    	dragPaint.setStyle(Paint.Style.FILL);
    	
    	buttonDrawable = getContext().getResources().getDrawable(R.drawable.small_whitebutton);
    	
    	tempRect = new Rect();
    	scratchRect = new Rect();
    	
    	textBounds = new Rect();
    	labelRect = new RectF();
    	
    	// The animated value, from 0 to 90 and cycled five times by CycleInterpolator, is not read
    	// by AnimationInvalidator.
    	float endAngle = 360 / 4;
		ValueAnimator animator = ValueAnimator.ofFloat(0, endAngle);
		animator.setDuration(5000);
		animator.setInterpolator(new CycleInterpolator(5));
		animator.addUpdateListener(new AnimationInvalidator(this, this));
		animator.start();
	}	
	
	/**
	 * Picks the largest whole-pixel square cell that fits both dimensions and centres the grid.
	 * Example: a 701×901 view with 7 columns and 7 rows gives width 700 and height 900, so
	 * cellSize is min(100, 128) = 100. That gives originX 350 − 350 = 0, originY 450 − 350 = 100,
	 * gridRight 700 and gridBottom 800.
	 */
	private void computeLayout() {
		if (cellSize == -1) {
			int width = getWidth() - 1;
			int height = getHeight() - 1;
			int cellSizeX = width / cols;
			int cellSizeY = height / rows;
			cellSize = Math.min(cellSizeX, cellSizeY);
	
			int centerX = width / 2;
			int centerY = height / 2;
			originX = centerX - cols * cellSize / 2;
			originY = centerY - rows * cellSize / 2;
			gridRight = originX + cols * cellSize;
			gridBottom = originY + rows * cellSize;		

			// Clue digits are half a cell high.
			numberPaint.setTextSize(cellSize / 2);
		}
	}
	
	@SuppressLint("UseSparseArrays") 
	public void clear() {
		if (!solved) {
			boxes = new HashMap<Integer, Rect>();
			nextId = 1;
			solved = false;
		
			invalidate();
		}
	}
	
	@SuppressLint("UseSparseArrays") 
	public void loadPuzzle(int[] data) {
    	cols = data[0];
    	rows = data[0];
    	clues = new int[cols][rows];
    	for (int index = 1; index < data.length; index += 3) {
    		int x = data[index];
    		int y = data[index + 1];
    		int value = data[index + 2];
    		clues[y][x] = value;
    	}
    	boxes = new HashMap<Integer, Rect>();
    	nextId = 1;
    	solved = false;
	}
	   
	/**
	 * Marks each box's cells in an owners grid and returns at the first problem: a cell that is
	 * already owned, a second clue inside one box, or an area that differs from the clue. A box
	 * with no clue keeps sum 0 and fails the area test. Because overlaps are rejected, total area
	 * equal to the grid means every cell is covered exactly once; only then is solved set. Which
	 * message appears first depends on the HashMap's iteration order.
	 */
	public String checkSolution() {
    	int[][] owners = new int[cols][rows];
    	int totalCount = 0;
    	for (int id: boxes.keySet()) {
    		Rect rect = boxes.get(id);
    		int sum = 0;
    		for (int x = rect.left; x <= rect.right; x++) {
    			for (int y = rect.top; y <= rect.bottom; y++) {
    				if (owners[x][y] != 0)
    					return "some boxes overlap";
    				owners[x][y] = id;
    				if (clues[x][y] != 0) {
    					if (sum != 0) return "there is a box which contains two numbers";
    					sum = clues[x][y];
    				}
    			}
    		}
    		// width() and height() are right − left and bottom − top, so adding 1 turns inclusive
    		// cell bounds into counts. Example: Rect(1, 2, 3, 2) covers 3 × 1 = 3 cells.
    		int rectCount = (rect.height() + 1) * (rect.width() + 1);
			if (rectCount != sum)
				return "there is a box whose size is not equal to enclosed number";
			totalCount += rectCount;
    	}

    	if (totalCount != cols * rows)
    		return "Ok but incomplete";
    	else {
    		solved = true;
        	return "Puzzle completed!";
        }
        
	}
    
    public boolean getSolved() {
		return solved;
	}
    
	/**
	 * Linear scan for the box that contains the cell, with bounds inclusive on all sides; returns
	 * -1 when no box does.
	 */
	private Integer boxIdAt(int x, int y) {
		for (Integer id: boxes.keySet()) {
			Rect rect = boxes.get(id);
			if (rect == null) continue;
			boolean xOverlap = (x >= rect.left) & (x <= rect.right);
			boolean yOverlap = (y >= rect.top) & (y <= rect.bottom);
			if (xOverlap && yOverlap) {
				return id;
			}
		}
		return -1;
	}
	
	@Override
    public void onDraw(Canvas canvas) {
		computeLayout();
		
		float ox = canvas.getWidth() / 2.0f;
		float oy = canvas.getHeight() / 2.0f;
		canvas.rotate(this.rotation, ox, oy);
		canvas.scale(zoom, zoom, ox, oy);
		
		
		canvas.drawRect(originX, originY, originX + cols * cellSize, originY + rows * cellSize, backgroundPaint);
		
		if (dragRect != null) {
			drawBox(canvas, dragRect, outerMargin, dragPaint, buttonDrawable, 255, true);
		}
		
		if (selCol != -1) {
			drawSelection(canvas);
		}
		
		// In the layout editor, boxes and clues have not been created, so only the background and
		// the grid are drawn.
		if (!this.isInEditMode()) {
			for(Rect rect: boxes.values()) {
				if (rect == null) continue;
				drawBox(canvas, rect, outerMargin, boxPaint, buttonDrawable, 255, false);
			}
	    	// draw the clue numbers centered in their cells
	    	for(int x = 0; x < cols; x++) {
	    		for(int y = 0; y < rows; y++) {
	    			int left = originX + x * cellSize;
	    			int top = originY + y * cellSize;
	    			if (clues[x][y] != 0) {
			    		String number = "" + clues[x][y];
	    		        numberPaint.getTextBounds(number, 0, number.length(), numberBounds);
			    		// Text is positioned by its baseline, so adding half the measured text
			    		// height centres the digits vertically in the cell.
			    		canvas.drawText(number, left + cellSize / 2, top + cellSize / 2 + numberBounds.height() / 2, numberPaint);	    				
	    			}
	    		}
	    	}
		}
		

     	// draw grid      	
		for(int x = 0; x <= cols; x++) {
    		int xPos = originX + x * cellSize; 
			canvas.drawLine(xPos, originY, xPos, gridBottom, gridPaint);
		}
		for(int y = 0; y <= rows; y++) {
    		int yPos = originY + y * cellSize; 
        	canvas.drawLine(originX, yPos, gridRight, yPos, gridPaint);
		}
		
		// restore canvas to initial position
		canvas.scale(1.0f / zoom, 1.0f / zoom, ox, oy);
		canvas.rotate(-this.rotation, ox, oy);
    }
	
	/**
	 * The circle is centred on the selected cell with radius cellSize / 2 − circleInset. With
	 * cellSize 100 and the default inset of −10, the radius is 60, reaching 10 px into the
	 * neighbouring cells.
	 */
	private void drawSelection(Canvas canvas) {
		float cellSelRadius = cellSize / 2 - circleInset;
		float left = originX + selCol * cellSize - circleInset;
		float top = originY + selRow * cellSize - circleInset;
		float w = this.cellSize + circleInset * 2;
		float h = this.cellSize + circleInset * 2;
		float right = left + w;
		float bottom = top + h;
		
		circleBounds.set((int)left, (int)top, (int)right, (int)bottom);
		float cx = originX + (selCol + 0.5f) * cellSize;
		float cy = originY + (selRow + 0.5f) * cellSize;
		canvas.drawCircle(cx, cy, cellSelRadius, circlePaint);				
	}
	
	/**
	 * Converts inclusive cell bounds to pixels. The left and top edges are inset by margin; right
	 * and bottom reach the far edge of the last cell minus twice the margin. Example: cellSize
	 * 100, origin 0, margin 2 and Rect(1, 0, 2, 0) give left 102, right 100 + 200 − 4 = 296, top 2
	 * and bottom 96.
	 */
	private void drawBox(Canvas canvas, Rect rect, int margin, Paint boxPaint, Drawable buttonDrawable, int alpha, boolean showSizeLabel) {
		int left = originX + rect.left * cellSize + margin;
		int right = originX + cellSize + rect.right * cellSize - margin * 2;
		int top = originY + rect.top * cellSize + margin;
		int bottom = originY + cellSize + rect.bottom * cellSize - margin * 2;
		buttonDrawable.setBounds(left, top, right, bottom);
		buttonDrawable.setAlpha(alpha);
		buttonDrawable.draw(canvas);
		
		// The label needs both the caller's flag and showSizeLabels. It reads columns×rows, for
		// example "3×2".
		if (showSizeLabel && showSizeLabels) {
			// draw the text
			labelPaint.setTextSize(48f * cellSize / 100f);
			int width = rect.right - rect.left + 1;
			int height = rect.bottom - rect.top + 1;
			String text = width + "\u00d7" + height;
			labelPaint.getTextBounds(text, 0, text.length(), textBounds);
			
			float cx = (left + right) / 2.0f;
			float cy = (top + bottom) / 2.0f;
			float paddingX = 25f * cellSize / 100f;
			float paddingY = 20f * cellSize / 100f;
			float halfWidth = textBounds.width() / 2;
			float halfHeight = textBounds.height() / 2;
			float boundsWidth = halfWidth + paddingX;
			float boundsHeight = halfHeight + paddingY;
			labelPaint.setColor(0xff555555);
			labelRect.set(cx - boundsWidth, cy - boundsHeight, cx + boundsWidth, cy + boundsHeight);
			// Integer arithmetic: a cellSize of 100 gives a corner radius of 8.
			float rx = cellSize * 8 / 100;
			canvas.drawRoundRect(labelRect, rx, rx, labelPaint);
					
			labelPaint.setColor(0xffffffff);
			canvas.drawText(text, cx, cy + textBounds.height() / 2, labelPaint);
		}
	}
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		if (width > minSize) {
			minSize = width;
		}
		setMeasuredDimension(minSize, minSize);
	}
	
	/**
	 * Largest measured width seen so far; it starts at 1.
	 */
	int minSize = 1;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		// Integer division truncates toward zero, so a point less than one cell left of or above
		// the grid still maps to index 0. Example: x − originX = −50 with cellSize 100 gives
		// column 0.
		int col = (x - originX) / cellSize;
		int row = (y - originY) / cellSize;

		boolean hasMoved = (col != lastCol) || (row != lastRow);
		boolean hasExited = (col < 0) || (col >= cols) || (row < 0) || (row >= rows);
		
		if (!solved) {

			// A down event on an empty cell starts a one-cell drag. A down event on a placed box
			// deletes it between the before and after callbacks and starts no drag.
			if (!hasExited && (event.getAction() == MotionEvent.ACTION_DOWN)) {
				startCol = col;
				startRow = row;
				
				int boxId = boxIdAt(col, row);
				if (boxId == -1) {
					dragRect = new Rect(startCol, startRow, startCol, startRow);
				} else {
	            	if (listener != null) listener.onBeforeChange();
					boxes.remove(boxId);
	            	if (listener != null) listener.onAfterChange();
				}
	            
			} else if (!hasExited && (event.getAction() == MotionEvent.ACTION_MOVE) && dragRect != null && hasMoved) {	
				int newLeft = Math.min(startCol, col);
				int newRight = Math.max(startCol, col);			
				int newTop = Math.min(startRow, row);
				int newBottom = Math.max(startRow, row);
				
				tempRect.set(newLeft, newTop, newRight, newBottom);
				
				if (!overlapsBox(tempRect)) {
					dragRect.set(newLeft, newTop, newRight, newBottom);					
				}
	
			} else if ((event.getAction() == MotionEvent.ACTION_UP) && dragRect != null) {
            	if (listener != null) listener.onBeforeChange();
				boxes.put(nextId, new Rect(dragRect));
            	if (!isValidBox(dragRect)) listener.onInvalidMove();

				nextId++;
				dragRect = null;
            	// The returned message is not used; the call matters because it can set solved.
            	checkSolution();
            	if (listener != null) listener.onAfterChange();
            	view.performClick();
            }
			            
			invalidate();
			
			// Only in-grid cells are remembered, so leaving the grid and coming back into the same
			// cell does not count as a move.
			if (!hasExited) {
				lastCol = col;
				lastRow = row;
			}
			
		}
		return true;
	}

    /**
     * Rect.intersects needs a strictly positive overlap, while box bounds are inclusive. Growing
     * the candidate by one cell makes the test catch shared cells while still allowing boxes that
     * only touch. Example: columns 2..3 grown to 1..4 intersect a box at columns 3..5, but not a
     * box at 4..5.
     */
    private boolean overlapsBox(Rect newRect) {
        scratchRect.set(newRect.left-1, newRect.top-1, newRect.right+1, newRect.bottom+1);
        
        for (Integer id: boxes.keySet()) {
        	Rect rect = boxes.get(id);
        	if (rect == null) continue;
        	if (Rect.intersects(scratchRect, rect))
        		return true;
        }
        return false;
	}
	
    /**
     * True only if the box holds exactly one clue and that clue equals its cell count. Example:
     * Rect(0, 0, 1, 2) covers 2 × 3 = 6 cells and is valid only around a single 6.
     */
    public boolean isValidBox(Rect rect) {
        boolean hasNumber = false;
        int sum = 0;
        for (int i = rect.left; i <= rect.right; i++) {
            for (int j = rect.top; j <= rect.bottom; j++) {
                if (clues[i][j] != 0) {
                    if (hasNumber) return false;
                    hasNumber = true;
                    sum = (rect.width() + 1) * (rect.height() + 1);
                    if (clues[i][j] != sum) return false;
                }
            }
        }
        return hasNumber;
    }

	public void setOnGameUpdateListener(GameUpdateListener listener) {
		this.listener = listener;
	}
}
