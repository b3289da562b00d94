/*
 * Shows a square grid of letter tiles and turns a drag across neighbouring tiles into a selected
 * word path. CreateNewRound builds the tiles from a letter string, and onLayout places each one
 * from its current grid position. RotateBoard and updateOrientation change those positions, and
 * onTouchEvent adds tiles to mSelected while feeding the HUD, the sound manager and the shared
 * LinesView. Call setParameters before CreateNewRound, because the tile size comes from it. The
 * static methods act on whichever board was made touchable last, so that board must exist first.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Square board of letter tiles. Tile k shows letters.charAt(k) at row k / size and column
 * k % size until the board turns, the order of the mask bits. Only the touchable board takes
 * input; it holds the LinesView, and the static calls act on it.
 */
public class BoardComponent extends ViewGroup
{
	/**
	 * Set by setTouchable(true), and the last board made touchable replaces any earlier one.
	 * clearLastInput and resetActiveTiles reach through it to its tiles and its mLines.
	 */
	private static BoardComponent mPlayBoard;
	/**
	 * Static, so it is shared by every board. The next ACTION_DOWN on a touchable board reads it
	 * and sets it back to false.
	 */
	private static boolean mResetOnFirstTouch;

	private Tile[] mTiles = new Tile[0];
	/**
	 * Tiles in the order they were dragged over, where each one is a grid neighbour of the one
	 * before it. onLayout redraws the lines from this list.
	 */
	private ArrayList<Tile> mSelected = new ArrayList<Tile>();
	private LinesView mLines;
	private char[][] mLetters;
	private String mLetterString;
	private String mActiveWord;
	private int mWidth;
	private int mSize;
	private int mSpacing;
	private int mTileSize;
	/**
	 * The total quarter turns applied by updateOrientation, kept in 0..359. CreateNewRound sets it
	 * back to 0.
	 */
	private int mTiltAngle;
	private float mTiltX;
	private float mTiltY;
	private boolean mTouchable;
	private boolean mRotateEnabled;
	private boolean mAnimationEnabled;
	private SoundManager mSoundManager;
	private HudSystem mHud;

	public BoardComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTouchable(boolean touchable)
	{
		mTouchable = touchable;
		if (touchable)
			mPlayBoard = this;
		// The lines view is created only once, so calling this again does not add a second one.
		if (touchable && mLines == null)
		{
			mLines = new LinesView(getContext(), null);
			addView(mLines, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
	}

	public void setRotateEnabled(boolean enabled)
	{
		mRotateEnabled = enabled;
	}

	public void setAnimationEnabled(boolean enabled)
	{
		mAnimationEnabled = enabled;
	}

	public void setSoundManager(SoundManager soundManager)
	{
		mSoundManager = soundManager;
	}

	public void setHudSystem(HudSystem hud)
	{
		mHud = hud;
	}

	public void setParameters(int width, int size, int spacing)
	{
		mWidth = width;
		mSize = size;
		mSpacing = spacing;
		// Integer division drops the remainder. For example, width 400, size 4 and spacing 8 give
		// (400 - 24) / 4 = 94 pixels per tile.
		mTileSize = (width - (size - 1) * spacing) / size;
	}

	public void setParameters(int size, int spacing)
	{
		// getWidth() is the width from the last layout, so this overload only gives a useful size
		// once the view has been laid out.
		setParameters(getWidth(), size, spacing);
	}

	public char[][] CreateNewRound()
	{
		// The random grid is mSize by mSize, so setParameters must come first.
		return CreateNewRound(Utils.ConvertGridToString(Utils.CreateRandomGrid(mSize), mSize));
	}

	public char[][] CreateNewRound(String letters)
	{
		// letters needs at least mSize * mSize characters, and character k becomes tile k.
		mLetterString = letters;
		mLetters = new char[mSize][mSize];
		mTiles = new Tile[mSize * mSize];
		mSelected.clear();
		mTiltAngle = 0;
		// Removes the old tiles and the lines view as well. The lines view is added back after the
		// new tiles.
		removeAllViews();
		for (int k = 0; k < mTiles.length; k++)
		{
			mLetters[k / mSize][k % mSize] = letters.charAt(k);
			mTiles[k] = new Tile(getContext());
			// The tile text for 'Q' is "Qu", while mLetters keeps the single 'Q'.
			mTiles[k].setLetter(letters.charAt(k) == 'Q' ? "Qu" : letters.substring(k, k + 1));
			// The arguments are (column, row): for size 4, k = 6 gives (2, 1).
			mTiles[k].setPosXY(k % mSize, k / mSize);
			mTiles[k].setSize(mTileSize);
			addView(mTiles[k], mTileSize, mTileSize);
		}
		// The lines stay above the tiles.
		if (mLines != null)
		{
			LinesView.clearPaths();
			addView(mLines);
		}
		return mLetters;
	}

	public void setCharArray(String letters)
	{
		CreateNewRound(letters);
	}

	public char[][] getLetterArray()
	{
		return mLetters;
	}

	public char[] getOneDimOriginalLetterArray()
	{
		// Built from the string exactly as given, so turning the board does not change it.
		return mLetterString.toCharArray();
	}

	public void setActiveWord(String word)
	{
		mActiveWord = word;
	}

	public String getActiveWord()
	{
		return mActiveWord;
	}

	public void setActiveTiles(int mask)
	{
		// Bit k of the mask lights tile k by its creation index, not by its current position. For
		// example, mask 5 (binary 101) lights tiles 0 and 2.
		for (int k = 0; k < mTiles.length; k++)
			mTiles[k].setActive((mask >> k & 1) == 1);
	}

	public static void clearLastInput()
	{
		// Only the selection and the tiles are reset; the HUD preview text is left as it is.
		mPlayBoard.mSelected.clear();
		resetActiveTiles();
	}

	public static void resetActiveTiles()
	{
		mPlayBoard.setActiveTiles(0);
		LinesView.clearPaths();
		mPlayBoard.mLines.invalidate();
	}

	public static void setToResetOnFirstTouch()
	{
		mResetOnFirstTouch = true;
	}

	/**
	 * Moves each tile a quarter turn clockwise per 90 degrees, counter-clockwise for negative
	 * degrees. The letters stay upright; the tiles jiggle when animations are on.
	 */
	public void RotateBoard(int degrees)
	{
		for (Tile tile : mTiles)
		{
			// This turns any number of degrees into 0..3 clockwise quarter turns. -90 gives (-1 +
			// 4) % 4 = 3, and 135 truncates to 1. Each turn maps (x, y) to (size-1-y, x), so on
			// size 4 the tile at (0,0) moves to (3,0).
			for (int turns = (degrees / 90 % 4 + 4) % 4; turns > 0; turns--)
				tile.setPosXY(mSize - 1 - tile.getPosY(), tile.getPosX());
			if (mAnimationEnabled)
				post(new JiggleRunnable(tile, 0));
		}
		// onLayout then moves the tiles to their new positions and redraws the lines between them.
		requestLayout();
	}

	public void setOrientation(float x, float y, float z)
	{
		// Only the in-plane x and y are kept, and z is ignored.
		mTiltX = x;
		mTiltY = y;
	}

	/**
	 * Turns the board by quarters to follow gravity in the screen plane once it leans over 60
	 * degrees from the last turn; a phone lying flat leaves the board as it is.
	 */
	public void updateOrientation()
	{
		// The angle between gravity and the board's current turn, wrapped into -180..179. The +540
		// keeps the modulo non-negative. For example, atan2 of 100 with mTiltAngle 0 gives (640 %
		// 360) - 180 = 100.
		int lean = ((int) Math.toDegrees(Math.atan2(mTiltX, mTiltY)) - mTiltAngle + 540) % 360 - 180;
		// A squared magnitude above 50 means an in-plane component above about 7.07, so a phone
		// lying nearly flat never turns the board.
		if (mRotateEnabled && Math.abs(lean) > 60 && mTiltX * mTiltX + mTiltY * mTiltY > 50)
		{
			// Rounds to the nearest quarter turn: a lean of 100 gives 90, 170 gives 180, and -100
			// gives -90, which moves mTiltAngle from 0 to 270.
			int turn = Math.round(lean / 90f) * 90;
			mTiltAngle = (mTiltAngle + turn + 360) % 360;
			RotateBoard(turn);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!mTouchable)
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// mSelected is not cleared when the finger lifts.
			if (!mSelected.isEmpty())
				mHud.submitPreviewText();
			return true;
		}
		// This runs only on the first press after setToResetOnFirstTouch, and it clears the
		// preview text and the lit tiles.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mResetOnFirstTouch)
		{
			mResetOnFirstTouch = false;
			mHud.clearPreviewText();
			resetActiveTiles();
		}

		// Every new tile must be a grid neighbour of this one; when nothing is selected yet, any
		// tile can start the path.
		Tile last = mSelected.isEmpty() ? null : mSelected.get(mSelected.size() - 1);
		for (Tile tile : mTiles)
		{
			// The centre comes from the laid-out bounds, so it follows any turn of the board.
			int x = (tile.getLeft() + tile.getRight()) / 2;
			int y = (tile.getTop() + tile.getBottom()) / 2;
			// Within 0.45 of a tile from its centre, so a diagonal move passes the corners between.
			boolean hit = (event.getX() - x) * (event.getX() - x) + (event.getY() - y) * (event.getY() - y) < mTileSize * mTileSize / 5;
			// Accepts any of the eight surrounding cells, including diagonals. The last tile
			// itself is shut out by the isActive check below.
			boolean next = last == null || Math.abs(tile.getPosX() - last.getPosX()) <= 1 && Math.abs(tile.getPosY() - last.getPosY()) <= 1;
			if (hit && next && !tile.isActive())
			{
				if (last != null)
				{
					addLine(last, tile);
					mLines.invalidate();
				}
				tile.setActive(true);
				mSelected.add(tile);
				// The letter is upper-cased, so the Qu tile adds "QU".
				mHud.addPreviewLetter(tile.getText().toUpperCase());
				mSoundManager.playSound(SoundManager.INDEX_SOUND_POP, 1.0f);
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A width from setParameters takes priority over the width the parent offers, and the
		// board is always square.
		int width = mWidth > 0 ? mWidth : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width);
		// Every child is measured at the full board size, and the tiles then get their real bounds
		// in onLayout.
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (Tile tile : mTiles)
		{
			// For example, column 2 with 94-pixel tiles and spacing 8 gives x = 204.
			int x = tile.getPosX() * (mTileSize + mSpacing);
			int y = tile.getPosY() * (mTileSize + mSpacing);
			tile.layout(x, y, x + mTileSize, y + mTileSize);
		}
		// The lines follow the selected tiles when the board turns.
		if (mLines != null)
		{
			mLines.layout(0, 0, r - l, b - t);
			// The tile bounds have just changed, so every segment is rebuilt from mSelected.
			LinesView.clearPaths();
			for (int i = 1; i < mSelected.size(); i++)
				addLine(mSelected.get(i - 1), mSelected.get(i));
			mLines.invalidate();
		}
	}

	private static void addLine(Tile from, Tile to)
	{
		// Joins the centres of the two tiles in LinesView's static path store.
		LinesView.addLine((from.getLeft() + from.getRight()) / 2, (from.getTop() + from.getBottom()) / 2, (to.getLeft() + to.getRight()) / 2, (to.getTop() + to.getBottom()) / 2);
	}
}
