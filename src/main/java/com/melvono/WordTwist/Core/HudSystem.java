/*
 * Drives the in-game heads-up display: it builds the word being typed, checks it against the table
 * of valid words, and keeps the score, countdown timer, found-word list and hinted words, pushing
 * each change to its views. Call order matters: allocate() binds views and listeners, and reset()
 * then needs those views. reset() also creates the two Handlers that submitPreviewText and
 * showCenterScore post to. setAllWords and setTimer supply the words and round length. Key presses
 * reach addPreviewLetter through pressKey; submitPreviewText scores a word or vibrates, and
 * giveHint costs points. The board reference is static, so every instance shares one board.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

public class HudSystem extends BaseController
{
    private TextView mHintButton;

	private static final String EVENT_GET_HINT = "GetHint";
	/**
	 * Longest preview word; letters past 15 are ignored and longer strings are not displayed.
	 */
	private static int MAX_WORD_LENGTH = 15;
	/**
	 * Durations in milliseconds for the score popup, the timer pulse and the found-list flash.
	 */
	private static int DURATION_SCORE = 500;
	private static int DURATION_PULSE = 200;
	private static int DURATION_FLASH = 100;
	private static int COLOR_TIMER_URGENT = Color.RED;
	private static int COLOR_TIMER_NORMAL = Color.WHITE;

    private String mPreviewText;
    private TextView mTextViewScore;
    private int mScore;
    private FrameLayout mPauseButton;
    private TextView mTextViewTimer;
    private long mTimerMilliseconds;

    private ArrayList<String> mHintedWords;
    private ArrayList<String> mFoundWords;
    private Hashtable<String, Integer> mAllWords;
    private static BoardComponent mBoard;
    private ArrayAdapter<String> mAdapterFoundWords;
    private TextView mWordPreview;
    private TextView mCenterScore;
    private ListView mListFound;
    private ImageView mRotateCW;
    private ImageView mRotateCCW;
    private TextView txtTargetScore;
    private Activity mActivity;
    private Context mContext;
    private Game mGame;

    private Handler mHandlerCScore;
    private Handler mHandlerFlash;
    /**
     * Semi-transparent tint (alpha 128 of 255) flashed on the found list when a word is
     * resubmitted.
     */
    private int mColorFoundFlash = Color.argb(128, 255, 204, 0);
	/**
	 * Full round length from setTimer; reset restarts the countdown from it.
	 */
	private long mFullTimeMillisec = 0;

    /**
     * True when the next letter should replace the preview instead of appending; set after a
     * submit or a hint, so a shown hint word is wiped by the next letter.
     */
    private boolean mFirstLetter = true;

	// Remove the flash effect after some time
    private Runnable mRunnableFadeFlashFound = new Runnable() {
        @Override
        public void run() {
        	// Remove the flash from the found words list
        	mListFound.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
    };

    // Listen for onAnimationEnd and hide view to allow mouse clicks
    private Animation.AnimationListener animListenerCenterScore = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			mCenterScore.setVisibility(View.INVISIBLE);
			mCenterScore.clearAnimation();
		}
    	
    };
    
    public HudSystem(Context context, Activity activity, Game game)
    {
        mContext = context;
        mActivity = activity;
        mGame = game;
    }

    public void reset()
    {
        mPreviewText = "";
        mScore = 0;
        mTimerMilliseconds = 0;
        // Restarts the countdown at the last value passed to setTimer, or zero if it was never
        // called.
        mTimerMilliseconds = mTimerMilliseconds + mFullTimeMillisec;

        // set the hinted words
        mHintedWords = new ArrayList<String>();
        mFoundWords = new ArrayList<String>();

        // updatePreviewText uses mWordPreview without a null check, so allocate must run before
        // reset.
        updatePreviewText();
        updateScore();
        updateTimer();
        clearfoundWords();

        // The no-argument Handler posts to the thread that calls reset, which must have a Looper.
        mHandlerCScore = new Handler();
        mHandlerFlash = new Handler();
    }

    public void allocate()
    {
        // hook up UI
        mRotateCW=(ImageView)mActivity.findViewById(R.id.rotate_cw);
        mRotateCW.setOnClickListener(handler);
        mRotateCCW=(ImageView)mActivity.findViewById(R.id.rotate_ccw);
        mRotateCCW.setOnClickListener(handler);
        txtTargetScore=(TextView)mActivity.findViewById(R.id.txt_target_score);
        mTextViewTimer=(TextView)mActivity.findViewById(R.id.txt_time);
        mWordPreview=(TextView)mActivity.findViewById(R.id.txt_word_preview);
        mCenterScore=(TextView)mActivity.findViewById(R.id.center_text);
        mTextViewScore=(TextView)mActivity.findViewById(R.id.txt_score);
        mListFound=(ListView) mActivity.findViewById(R.id.list_found);
        mPauseButton = (FrameLayout) mActivity.findViewById(R.id.game_pause);
        mHintButton = (TextView) mActivity.findViewById(R.id.game_hint);
        mPauseButton.setOnClickListener(handler);
        mHintButton.setOnClickListener(handler);

        mAdapterFoundWords = new ArrayAdapter<String>(mContext, R.layout.row_found);

        // Rebuilds the list from words kept in memory; each insert goes to the top, so the last
        // word in mFoundWords ends up first.
        if (mFoundWords != null)
        {
        	for (String word : mFoundWords)
        	{
        		addFoundWord(word);
        	}
        }

        mListFound.setAdapter(mAdapterFoundWords);
    }

    public void release()
    {
        // free up objects
        mAllWords = null;
        mHintedWords = null;
        mFoundWords = null;
        mPreviewText = null;
        mTextViewScore = null;
        mTextViewTimer = null;
    }

    public void show()
    {
    	super.show();
    	// The timer is shown only when it is enabled in preferences.
    	PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
    	if (prefs.TimerEnabled)
    	{
    		mTextViewTimer.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		mTextViewTimer.setVisibility(View.INVISIBLE);
    	}
    }

    public void addPreviewLetter(String letter)
    {
        // Wipes the previous word, or a displayed hint, before the first letter of a new word.
        if (mFirstLetter)
        {
            mPreviewText = "";
            updatePreviewText();
        }

        if (mPreviewText.length() < MAX_WORD_LENGTH)
        {
            mPreviewText += letter;
            mFirstLetter = false;
        }
        updatePreviewText();
    }

    /**
     * Handles key presses.
     * @param c the typed character
     */
    public boolean pressKey(char c)
    {
    	boolean ret = true;
    	// Only uppercase 'B' submits; a lowercase 'b' is a letter and is added as "B". Returns
    	// false for letters and 'B', and true for any other character.
    	if (Character.isLetter(c) && c != 'B')
    	{
    		String input = String.valueOf(c).toUpperCase();
	        addPreviewLetter(input);
	        
	        ret = false; 
    	}
    	else if (c == 'B')
    	{
    		submitPreviewText();
    		ret = false;
    	}

    	return ret;
    }

    public void updateScore()
    {
        // Clamps the stored score at zero, so hint penalties cannot push it below zero.
        if (this.mScore < 0) this.mScore = 0;
    	
        if (mTextViewScore!=null)
        {
	        String newScore = String.valueOf(mScore);
	        mTextViewScore.setText(newScore);
        }
    }

    // Submit the preview text
    public void submitPreviewText()
    {
        // already found word
        if (mFoundWords.contains(mPreviewText))
        {
        	// The flash is cleared after 100 ms by mRunnableFadeFlashFound; a repeated word also
        	// falls through to the vibrate branch below.
        	mListFound.setBackgroundColor(mColorFoundFlash);
            mHandlerFlash.postDelayed(mRunnableFadeFlashFound, DURATION_FLASH);
        }

        // correct word was found
        if(mAllWords.containsKey(mPreviewText) && !mFoundWords.contains(mPreviewText))
        {
        	// incrTime only feeds the popup text; incrTimer adds the real 2000 ms, and only while
        	// the timer has not run out.
        	int incrTime = 0;
            PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
        	if (prefs.GameMode == PreferenceSystem.GAME_MODE_4x4_TIME_PRESSURE)
        	{
                incrTime = 2;
        		incrTimer(2000);
        	}

            // add word to found words
            int deltaScore = ScoreSystem.getWordValue(mPreviewText);
            // Example: a word worth 6 in time-pressure mode shows "+6 +2sec".
            mScore += deltaScore;
            showCenterScore(deltaScore, incrTime);
            updateScore();
            mFoundWords.add(mPreviewText);

            // play sounds and update found words
            ObjectRegistry.Instance().getSoundManager(mContext).playSound(SoundManager.INDEX_SOUND_CORRECT, 1.0f);
            // mFoundWords holds the plain words used for duplicate checks, while the adapter holds
            // display strings with their scores.
            addFoundWord(mPreviewText);
            mAdapterFoundWords.notifyDataSetChanged();
        }
        else // otherwise vibrate
        {
        	// vibrate phone on each incorrect word
        	ObjectRegistry.Instance().getVibrateSystem(mContext).vibrate();
        }

        // Runs for every submit, valid or not, so each submission starts a fresh word on both the
        // HUD and the board.
        clearPreviewText();
        BoardComponent.clearLastInput();
        mFirstLetter = true;
    }

    public void displayGame(GameSpec gameSpec)
    {
    	// A positive game id marks a challenge, which shows the opponent's score as the target.
    	if (gameSpec.getGameId() > 0)
    	{
	    	String text = mContext.getString(R.string.challenge_target_score);
	    	int opponentScore = gameSpec.getOpponentScore();
	    	String msg = String.format("%s %d", text, opponentScore);
	
	    	txtTargetScore.setText(msg);
	    	txtTargetScore.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		txtTargetScore.setVisibility(View.INVISIBLE);
    	}
	    	
	}

    private void addFoundWord(String word)
    {
    	int score = ScoreSystem.getWordValue(word);
    	String entry = String.format("%s (%d)", word, score);
    	// Position 0 puts the newest entry at the top, formatted like "WORD (6)".
    	mAdapterFoundWords.insert(entry, 0);
    }

    public void setBoard(BoardComponent board)
    {
        // Static field: setting it here changes the board used by every HudSystem instance and by
        // the click handler.
        mBoard = board;
    }

    /**
     * The argument is ignored; the shared static board is returned.
     */
    public BoardComponent getBoard(BoardComponent board)
    {
        return mBoard;
    }

    public void clearPreviewText()
    {
        mPreviewText = "";
        updatePreviewText();
    }

    private void updatePreviewText()
    {
        // A string over 15 characters, such as a long hint word, leaves the previous text on
        // screen.
        if (mPreviewText.length() <= MAX_WORD_LENGTH)
        {
            mWordPreview.setText(mPreviewText);
        }
    }

    public void setAllWords(Hashtable<String, Integer> allWords)
    {
        mAllWords = allWords;
    }

    public void clearfoundWords()
    {
        mFoundWords = new ArrayList<String>();
        if (mAdapterFoundWords != null)
        {
            mAdapterFoundWords.clear();
            mAdapterFoundWords.notifyDataSetChanged();
        }
    }

    public void setTimer(long milliseconds)
    {
    	mTimerMilliseconds = milliseconds;
    	mFullTimeMillisec = milliseconds;
    }

    public void incrTimer(long milliseconds)
    {
        // A timer already at zero stays at zero, so a late bonus cannot revive an ended round.
        if (mTimerMilliseconds > 0)
        {
            mTimerMilliseconds += milliseconds;
        }
    }

    public void decrementTimer(long timeMilliseconds)
    {
        // Clamps at zero: 1500 ms left minus a 2000 ms step gives 0, never a negative time.
        if (mTimerMilliseconds > timeMilliseconds)
        {
            mTimerMilliseconds -= timeMilliseconds;
        }
        else
        {
            mTimerMilliseconds = 0;
        }

        updateTimer();
    }

    private void updateTimer()
    {
    	PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
        if (prefs.TimerEnabled && mTextViewTimer != null)
        {
            mTextViewTimer.setText(formatTimerText(mTimerMilliseconds));

            // Pulses and beeps only on exact whole seconds from 10 s down to 1 s. A 1000 ms tick
            // from 60000 hits 10000, 9000 and so on down to 1000. Uneven values such as 9500 only
            // turn the text red, and zero gets no beep.
            if ((mTimerMilliseconds <= 10000) && (mTimerMilliseconds % 1000 == 0) && (mTimerMilliseconds > 0))
            {
                // 10 seconds left blink and play timer sound
            	mTextViewTimer.setTextColor(COLOR_TIMER_URGENT);
            	// Doubles the size around a point right of centre and near the top, over 200 ms.
            	ScaleAnimation animScaleScore = new ScaleAnimation(1f, 2f, 1f, 2f, 
            			Animation.RELATIVE_TO_SELF, 0.75f , Animation.RELATIVE_TO_SELF, 0.25f); 

            	animScaleScore.setDuration(DURATION_PULSE);
            	mTextViewTimer.startAnimation(animScaleScore);

                ObjectRegistry.Instance().getSoundManager(mContext).playSound(SoundManager.INDEX_SOUND_BEEP, 1.0f);
            }
            else if (mTimerMilliseconds <= 10000)
            {
            	mTextViewTimer.setTextColor(COLOR_TIMER_URGENT);
            }
            else
            {
                // turn off blinking
            	mTextViewTimer.setTextColor(COLOR_TIMER_NORMAL);
            	// Above ten seconds, for example after a time bonus, the normal colour returns and
            	// any running pulse is stopped.
            	mTextViewTimer.clearAnimation();
            }
        }
    }

    public long getTime()
    {
        return mTimerMilliseconds;
    }

    public long getTimeFull()
    {
        return mFullTimeMillisec;
    }

    public void setScore(int score)
    {
    	this.mScore = score;
        updateScore();
    }
    
    public int getScore()
    {
        return this.mScore;
    }

    public void giveHint()
    {
        // There is nothing to hint when data is missing or the found count equals the word count;
        // that check relies on found words all coming from mAllWords.
        if ((mAllWords == null) ||
            (mFoundWords == null) ||
            (mHintedWords == null) ||
            (mAllWords.size() == 0) ||
            (mAllWords.size() == mFoundWords.size()))
        {
            return;
        }

        // dont select any characters
        BoardComponent.clearLastInput();
        BoardComponent.resetActiveTiles();
        BoardComponent.setToResetOnFirstTouch();

        // give a hint about a word that hasn't been found
        Random rnd = new Random();
        boolean cont = true;
        Object[] words = mAllWords.keySet().toArray();
        String hintWord = null;
        // Random sampling with a cap of 501 draws; if every draw hits a found word, hintWord stays
        // null and no hint or penalty is given.
        int MAX_LOOPS = 500;
        int k = 0;
        while (cont)
        {
            int rndIndex = rnd.nextInt(mAllWords.size());
            String checkWord = (String)words[rndIndex];
            if (!mFoundWords.contains(checkWord))
            {
            	hintWord = (String)words[rndIndex];
            	cont = false;
            }

            k++;
            if (k > MAX_LOOPS)
            {
            	cont = false;
            }
        }

        if (hintWord != null)
        {
        	mPreviewText = hintWord;
        	// The hint word is shown in the preview, but the next typed letter replaces it.
        	mFirstLetter = true;
            mHintedWords.add(hintWord);

            // decrement score by 1/2 the score for this word
            int score = (ScoreSystem.getWordValue(hintWord) / 2);
            // Integer division: a word worth 5 costs 2 points, and updateScore then clamps the
            // total at zero.
            mScore -= score;
            // A penalty of 0, from a word worth 1, shows "0" in the loss colour.
            showCenterScore(-score, 0);
            updatePreviewText();
            updateScore();
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("HintWord", hintWord);
            params.put("HintCount", String.valueOf(mHintedWords.size()));
			// Reports the hint word and the running hint count as an analytics event.
			FlurryAgent.logEvent(EVENT_GET_HINT, params);
        }
    }

    public ArrayList<String> getHintedWords()
    {
        return mHintedWords;
    }

    public void setHintedWords(ArrayList<String> hintedWords)
    {
        mHintedWords = hintedWords;
    }

    /**
     * One click listener serves both rotate buttons, hint and pause; rotation goes through the
     * static board, which setBoard must have set.
     */
    View.OnClickListener handler = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			int id = v.getId();
			if(id == R.id.rotate_cw)
			{
				mBoard.RotateBoard(90);
			}
			else if (id == R.id.rotate_ccw)
			{
				mBoard.RotateBoard(-90);
			}
			else if (id == R.id.game_hint)
			{
				giveHint();
			}
			else if (id == R.id.game_pause)
			{
				mGame.onPause();
			}

		}
	};

	public void setTimerVisibility(boolean visibility)
    {
    	if (mTextViewTimer != null)
    	{
	    	if (visibility)
	    	{
	    		mTextViewTimer.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		mTextViewTimer.setVisibility(View.INVISIBLE);
	    	}
    	}
    }

    public void setFoundWords(ArrayList<String> foundWords)
    {
        mFoundWords = foundWords;
        // Rebuilds only when the views are bound; otherwise allocate rebuilds from mFoundWords
        // later.
        if (mAdapterFoundWords != null && mListFound != null)
        {
            mAdapterFoundWords.clear();
            for (String word : mFoundWords)
            {
            	addFoundWord(word);
            }
            mListFound.setAdapter(mAdapterFoundWords);
        }
    }

    public ArrayList<String> getFoundWords()
	{
    	return mFoundWords;
	}

    public void showCenterScore(int score, int time)
    {
        if (mCenterScore != null)
        {
        	// Zero and negative scores get no plus sign and use the loss colour.
        	String plus = score > 0 ? "+" : "";
        	String deltaTime = time > 0 ? " +"+time+"sec" : "";
            String centerText = plus + String.valueOf(score) + deltaTime;
            mCenterScore.setText(centerText);
       	
       	
        	int color;
        	if (score > 0)
        	{
        		color = Color.parseColor("#0CFF00");
        	}
        	else
        	{
        		color = Color.parseColor("#FF2000");
        	}
        	mCenterScore.setTextColor(color);

            mCenterScore.setVisibility(View.VISIBLE);

             PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
        	 boolean animationsEnabled = prefs.AnimationsEnabled;
             // With animations on, the listener hides the popup when the 500 ms scale ends;
             // otherwise a delayed Runnable hides it after the same time.
             if (animationsEnabled)
             {
	            // Scales to double size from a pivot at the horizontal centre of the top edge.
	            ScaleAnimation animScaleScore = new ScaleAnimation(1f, 2f, 1f, 2f, 
	            		Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.0f); 

	            animScaleScore.setDuration(DURATION_SCORE);
	            animScaleScore.setAnimationListener(animListenerCenterScore);
	            
	    		mCenterScore.startAnimation(animScaleScore);
             }
             else
             {
                 mHandlerCScore.postDelayed(new Runnable()
                 {
                     @Override
                     public void run()
                     {
                     	mCenterScore.setVisibility(View.INVISIBLE);
                     	mCenterScore.clearAnimation();
                     }
                 }, DURATION_SCORE);
             }
        }
    }

    private static String formatTimerText(long milliseconds)
    {
        // Example: 125400 ms gives 2 minutes and 5 seconds, shown as "2:05"; leftover milliseconds
        // are dropped.
        int minutes = (int)Math.floor(milliseconds / 60000);
        int seconds = (int)Math.floor((milliseconds - 60000 * minutes) / 1000);

        String dispMinutes = String.valueOf(minutes);
        String dispSeconds = ((seconds < 10) ? "0" : "") + seconds;
        String text = dispMinutes + ":" + dispSeconds;
        return text;
    }

}
