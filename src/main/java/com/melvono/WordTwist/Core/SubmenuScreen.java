/*
 * Controls the submenu panel inside the Game activity. allocate finds the panel and its six
 * buttons, starts the games list through DelegateMenuList.init and routes every button to one
 * click listener. That listener starts games or opens the awards, options, game-mode or Facebook
 * friends screens. release drops most view references and cancels the games-list task. show and
 * hide only toggle the panel's visibility, and show needs allocate to have run first.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;

import org.json.JSONArray;

public class SubmenuScreen extends BaseController {

    /**
     * Event name sent to Flurry each time the Facebook friends list is opened.
     */
    private final static String EVENT_FB_FRIENDS_LIST = "FB_Friends_List";
    /**
     * Request code for the options screen, which Game receives back in onActivityResult.
     */
    public static final int REQUEST_CODE_OPTIONS = 1;

    private Context mContext;
    private Game mGame;

    private DelegateMenuList mMenuList;

    private FrameLayout mSubmenu;
    private LinearLayout mPlayNowButton;
    private LinearLayout mFindAFriendButton;
    private LinearLayout mGameTrophyCaseButton;
    private LinearLayout mSinglePlayerButton;
    private LinearLayout mGameModeButton;
    private LinearLayout mSettingsButton;
    private ProgressBar mProgressBar;
    private TransitionDrawable mPlayNowAnim;

    /**
     * Kept so release can cancel the games-list load that allocate starts.
     */
    private AsyncTask<Void, Void, JSONArray> mTaskGetGamesList;

    /**
     * Constructor
     * 
     * @param context
     * @param game
     */
    public SubmenuScreen(Context context, Game game) {
        super();
        mContext = context;
        mGame = game;
    }

    @Override
    public void allocate() {
        mSubmenu = (FrameLayout) mGame.findViewById(R.id.submenu);
        mPlayNowButton = (LinearLayout) mGame.findViewById(R.id.menu_play_now);
        mGameModeButton = (LinearLayout) mGame.findViewById(R.id.submenu_game_mode);
        mGameTrophyCaseButton = (LinearLayout) mGame.findViewById(R.id.submenu_trophy_case);
        mFindAFriendButton = (LinearLayout) mGame.findViewById(R.id.submenu_find_a_friend);
        mSinglePlayerButton = (LinearLayout) mGame.findViewById(R.id.submenu_single_player);
        mSettingsButton = (LinearLayout) mGame.findViewById(R.id.submenu_settings);
        mProgressBar = (ProgressBar) mGame.findViewById(R.id.submenu_progress_spinner);
        mMenuList = new DelegateMenuList(mGame);
        // init hands back its AsyncTask, which is kept so release can cancel it.
        mTaskGetGamesList = mMenuList.init();
        // All six buttons share one handler, which branches on the clicked view's id.
        mPlayNowButton.setOnClickListener(handler);
        mFindAFriendButton.setOnClickListener(handler);
        mSinglePlayerButton.setOnClickListener(handler);
        mGameModeButton.setOnClickListener(handler);
        mGameTrophyCaseButton.setOnClickListener(handler);
        mSettingsButton.setOnClickListener(handler);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void release() {
        mSubmenu = null;
        mPlayNowButton = null;
        mFindAFriendButton = null;
        mSinglePlayerButton = null;
        mProgressBar = null;
        mPlayNowAnim = null;
        mMenuList = null;
        // cancel(true) may interrupt a running load, and a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute.
        if (mTaskGetGamesList != null) {
            Log.d("SubmenuScreen", "Canceling mTaskGetGamesList now");
            mTaskGetGamesList.cancel(true);
        }
    }

    /**
     * Handle Selection of Menu Items
     */
    View.OnClickListener handler = new View.OnClickListener() {
        public void onClick(View v) {
            int viewId = v.getId();
            // Clicks on any id not matched below are ignored.
            if (viewId == R.id.menu_play_now) {
                mGame.startRandomGame();
            } else if (viewId == R.id.submenu_find_a_friend) {
                showFbFriends();
            } else if (viewId == R.id.submenu_single_player) {
                mGame.startNewGame();
            } else if (viewId == R.id.submenu_trophy_case) {
                Intent i = new Intent(mGame, AwardsActivity.class);
                mGame.startActivity(i);
            } else if (viewId == R.id.submenu_settings) {
                Intent i = new Intent(mGame, OptionsActivity.class);
                // Started for a result, tagged with REQUEST_CODE_OPTIONS.
                mGame.startActivityForResult(i, REQUEST_CODE_OPTIONS);
            } else if (viewId == R.id.submenu_game_mode) {
                // A new game-mode dialog is built on every tap.
                DelegateGameModeSelection gms = new DelegateGameModeSelection(mContext);
                gms.getDialog().show();
            }
        }
    };

    /**
     * Currently does nothing
     */
    public void startAnimations() {
        if (mPlayNowButton == null)
            return;
    }

    /**
     * Show the submenu.
     */
    public void show(Game game) {
        // The game given to the constructor is kept; the argument is used only when none was set.
        if (mGame == null) {
            mGame = game;
        }
        super.show();
        mSubmenu.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the submenu if it has been allocated.
     */
    public void hide() {
        // The null check makes hide do nothing before allocate and after release.
        if (mSubmenu != null) {
            mSubmenu.setVisibility(View.INVISIBLE);
            super.hide();
        }
    }

    /**
     * This method is responsible for launching the FB friends activity after Authenticating with Facebook
     */
    private void showFbFriends() {
        // Open an Active session (this method will handle all Checks as well);
        FBDelegate.openFbSession((Activity) mContext, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // Other states, such as a closed session or one that failed to open, do nothing
                // here.
                if (state.isOpened()) {
                    // Start Facebook Activity to populate friends list
                    startFbFriendsActivity();
                }
            }
        });
    }

    private void startFbFriendsActivity() {
        FlurryAgent.logEvent(EVENT_FB_FRIENDS_LIST);
        Intent i = new Intent(mGame, FBFriendsActivity.class);
        // REQUEST_PLAY_WITH_FRIENDS (2) keeps this result apart from REQUEST_CODE_OPTIONS (1).
        mGame.startActivityForResult(i, Game.REQUEST_PLAY_WITH_FRIENDS);
    }

    /**
     * Returns null when there is no game. After release it returns a new list on which init was
     * never called, and because that list is not stored, each call makes another. Otherwise it
     * returns the list built in allocate.
     */
    public DelegateMenuList getDelegateMenuList() {
        if (mGame == null) {
            return null;
        } else if (mMenuList == null) {
            return new DelegateMenuList(mGame);
        } else {
            return mMenuList;
        }
    }
}
