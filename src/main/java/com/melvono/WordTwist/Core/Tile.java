package com.melvono.WordTwist.Core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvono.WordTwist.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Wordtwist letter tile class. 
 * 
 * 
 */
public class Tile extends FrameLayout {
	
	/**
	 * Keys are single capital letters except "Qu", which is two characters; setLetter must pass
	 * exactly one of these keys.
	 */
	private static final Map<String, Integer> LETTER_MAP;
	static {
		Map<String, Integer> aMap = new HashMap<String, Integer>();
		aMap.put("A", R.drawable.letter_a);
		aMap.put("B", R.drawable.letter_b);
		aMap.put("C", R.drawable.letter_c);
		aMap.put("D", R.drawable.letter_d);
		aMap.put("E", R.drawable.letter_e);
		aMap.put("F", R.drawable.letter_f);
		aMap.put("G", R.drawable.letter_g);
		aMap.put("H", R.drawable.letter_h);
		aMap.put("I", R.drawable.letter_i);
		aMap.put("J", R.drawable.letter_j);
		aMap.put("K", R.drawable.letter_k);
		aMap.put("L", R.drawable.letter_l);
		aMap.put("M", R.drawable.letter_m);
		aMap.put("N", R.drawable.letter_n);
		aMap.put("O", R.drawable.letter_o);
		aMap.put("P", R.drawable.letter_p);
		aMap.put("Qu", R.drawable.letter_qu);
		aMap.put("R", R.drawable.letter_r);
		aMap.put("S", R.drawable.letter_s);
		aMap.put("T", R.drawable.letter_t);
		aMap.put("U", R.drawable.letter_u);
		aMap.put("V", R.drawable.letter_v);
		aMap.put("W", R.drawable.letter_w);
		aMap.put("X", R.drawable.letter_x);
		aMap.put("Y", R.drawable.letter_y);
		aMap.put("Z", R.drawable.letter_z);
		LETTER_MAP = Collections.unmodifiableMap(aMap);
	}

	private boolean Active;
	
	public int Position;
	
	private int posX;
	private int posY;
	
	private ImageView mImage;
	private ImageView mLetterImage;
	
	private int mTextAngle;
	
	private String mLetter;
	
	public Tile(Context context)	{
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tile,this);
		
		mLetterImage = (ImageView) this.findViewById(R.id.tile_letter);
		mImage = (ImageView) this.findViewById(R.id.tile_bg);
		
		// Both ImageViews must be looked up before this call, because setActive draws on mImage.
		setActive(false);
	}
	
	/**
	 * Set tile state and background to active or inactive.
	 * 
	 * @param val true or false
	 */
	public void setActive(boolean val) {
		Active = val;
		// This calls ImageView's own setBackgroundResource on mImage, not the override below, so
		// the state colour sits behind whatever image the override sets.
		if(val)
			mImage.setBackgroundResource(R.drawable.tile_active);
		else
			mImage.setBackgroundResource(R.drawable.tile_inactive);
	}
	
	/**
	 * Is the tile active.
	 * 
	 * @return true or false
	 */
	public boolean isActive() 
	{
		return Active;
	}
	
	/**
	 * Set background resource from resource id.
	 * 
	 * @param resourceID
	 */
	@Override
	public void setBackgroundResource(int resourceID) {
		// The override puts the picture into mImage rather than the frame's background, so it
		// layers over the active or inactive background.
		mImage.setImageResource(resourceID);
	}
	
	/**
	 * Set tile letter.
	 * 
	 * @param letter character
	 */
	public void setLetter(String letter) {
		// A null letter is ignored and the previous letter stays.
		if(letter != null) {
			mLetter = letter;
			// The map lookup is unboxed to int, so a key not in the map, such as "a" or "Q",
			// throws NullPointerException.
			int letter_res = LETTER_MAP.get(letter);
			mLetterImage.setImageResource(letter_res);
		}
	}
	
	/**
	 * Return tile letter.
	 * 
	 * @return tile letter
	 */
	public String getText()
	{
		// Before any letter is set this returns the string "null", not null.
		return String.valueOf(mLetter);
	}
	
	/**
	 * Set width and height of tile.
	 * 
	 * @param size width/height
	 */
	public void setSize(int size)
	{
		// Both layers get the same square size, e.g. 64 gives 64x64.
		mImage.setLayoutParams(new LayoutParams(size, size));
		mLetterImage.setLayoutParams(new LayoutParams(size, size));
	}
	
	/**
	 * Set tile x,y pos.
	 * 
	 * @param posX
	 * @param posY
	 */
	public void setPosXY(int posX, int posY)
	{
		// The values are only stored; the view is not moved.
		this.posX = posX;
		this.posY = posY;
	}
	
	/**
	 * Set tile x pos 
	 * @param posX
	 */
	public void setPosX(int posX)
	{
		this.posX = posX;
	}
	
	/**
	 * Get tile x pos
	 * 
	 * @return x pos
	 */
	public int getPosX()
	{
		return posX;
	}
	
	/**
	 * Set tile y pos
	 * 
	 * @param posY
	 */
	public void setPosY(int posY)
	{
		this.posY = posY;
	}
	
	/**
	 * Get tile y pos
	 * 
	 * @return y pos
	 */
	public int getPosY()
	{
		return posY;
	}
	
	/**
	 * Sets the angle of the tile text.
	 *
	 * @param textAngle number of degrees
	 */
	public void setTextAngle(int textAngle) 
	{
		mTextAngle = textAngle;
		
		// From and to angles match, with zero duration and fillAfter, so the whole tile, not just
		// the letter, stays turned about its centre.
		RotateAnimation animRotateLetter = new RotateAnimation(mTextAngle, mTextAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animRotateLetter.setDuration(0);
		animRotateLetter.setFillAfter(true);
		
		this.startAnimation(animRotateLetter);
	}
	
	/**
	 * Retrieves the angle of the tile text.
	 *
	 * @return int
	 */
	public int getTextAngle() 
	{
		return mTextAngle;
	}
	
}
