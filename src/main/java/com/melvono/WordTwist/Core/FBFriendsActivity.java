/*
 * Lists the user's Facebook friends in two groups, those who already have a game account and those
 * who can be invited, and hands the chosen friend back to the calling activity as a result intent.
 * When no list is loaded, onStart shows a progress dialog, fetches the friends from Facebook and
 * keys them by Facebook id. It then asks FBConnectionUtils which of those ids belong to players.
 * onTaskCompleted merges the returned username, rank and last-seen values into the matching Friend
 * objects and rebuilds the list on the UI thread. Tapping the header switches the sort order;
 * tapping a row fills the shared GameSpec and finishes.
 */
package com.melvono.WordTwist.Core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBFriendsActivity extends BaseActivity implements OnTaskCompleted {
  /**
   * Result codes seen by the caller: a challenge to an existing player, or a Facebook invite to a
   * non-player.
   */
  public static final int RESULT_SEND_CHALLENGE = 1;
  public static final int RESULT_SEND_INVITE = 2;
  
  /**
   * Id for showDialog, onCreateDialog and removeDialog; all three must use the same value.
   */
  private static final int DIALOG_FETCHING_FRIENDS = 720;
  
  private FBFriendAdapter mFriendsListAdapter;
  private Friend mFriendSelected;
  
  /**
   * mFriendsArray holds every friend in hash order. mFriendsDisplayArray also holds header and
   * placeholder rows, so its indices match list positions. mFriendsHash maps Facebook id to
   * Friend.
   */
  private ArrayList<Friend> mFriendsArray;
  private ArrayList<Friend> mFriendsDisplayArray;
  private HashMap<String, Friend> mFriendsHash;

  // 0: default order, 1: sorted by name
  private int mFriendSortMethod = 0;
  
  private ListView mFriendsList;
  private Intent mResultIntent;

  private FrameLayout mSortHeader;
  private TextView mSortStatus;
  
  /**
   * Used only on friends whose username is non-null, because updateUI filters them first. String
   * compareTo is case-sensitive, so uppercase sorts before lowercase.
   */
  private class FriendAlphaUsernameComparator implements Comparator<Friend> {
    @Override
    public int compare(Friend lhs, Friend rhs) {
      return lhs.getUserName().compareTo(rhs.getUserName());
    }
  }
  
  /**
   * Orders the invite section by Facebook name, case-sensitively; for example "Zoe" sorts before
   * "adam".
   */
  private class FriendAlphaNameComparator implements Comparator<Friend> {
    @Override
    public int compare(Friend lhs, Friend rhs) {
      return lhs.getName().compareTo(rhs.getName());
    }
  }
  
  View.OnClickListener handler = new View.OnClickListener() {
    public void onClick(View v) {
      int viewId = v.getId();
      if (viewId == R.id.fb_friends_header) {
        toggleSorting();
      }
    }
  };

  @Override
  public void onCreate(Bundle b) {
    super.onCreate(b);
    this.setContentView(R.layout.fb_friends);

    reset();
  }
  
  @Override
  public void onStart() {
    super.onStart();
    
    Runtime.getRuntime().gc();

    // Both arrays are set only once the merge finishes, so the fetch runs again until a list has
    // loaded, and later starts reuse it.
    if (mFriendsArray == null || mFriendsDisplayArray == null) {
      showDialog(DIALOG_FETCHING_FRIENDS);
      
      Session session = FBDelegate.openFbSession(this);
      // If the session is not open, no request is sent and the cancelable progress dialog stays
      // up.
      if (session.isOpened()) {
        Request.executeMyFriendsRequestAsync(session, new Request.GraphUserListCallback() {
          @Override
          public void onCompleted(List<GraphUser> users, Response response) {
            Log.d("FBFriends", "users=" + users);
            // users is null when the request failed; the progress dialog stays cancelable.
            if (users != null)
              crossReferenceFriendIds(users);
          }
          
        });
      }
    }
  }
  
  /**
   * Looks the views up again and reattaches the listeners; runs in onCreate and on every updateUI.
   */
  private void reset() {
    mFriendsList = (ListView) findViewById(R.id.fb_friends_list);
    mFriendsList.setOnItemClickListener(onFriendClickListener);
    
    mSortHeader = (FrameLayout) this.findViewById(R.id.fb_friends_header);
    mSortHeader.setOnClickListener(handler);
    mSortStatus = (TextView) this.findViewById(R.id.sort_mode_friends_label);
  }
  
  /**
   * A repeated id overwrites the earlier Friend. FBConnectionUtils reports back through
   * onTaskCompleted, because this activity is passed as the listener.
   */
  private void crossReferenceFriendIds(List<GraphUser> users) {
    mFriendsHash = new HashMap<String, Friend>();
    for (int i = 0; i < users.size(); i++) {
      GraphUser user = users.get(i);
      String friendId = user.getId();
      
      Friend friend = new Friend(user);              
      mFriendsHash.put(friendId, friend);
    }

	FBConnectionUtils fbConnectionUtils = ObjectRegistry.Instance().getFBConnectionUtils(FBFriendsActivity.this);
	fbConnectionUtils.findFacebookFriends(mFriendsHash.keySet(), FBFriendsActivity.this);
  }

  @Override
  public void onTaskCompleted(Object result) {
    try {
      // The result's string form must parse as a JSON array; otherwise the outer catch logs it and
      // the progress dialog is never removed.
      JSONArray jsonFriends = new JSONArray(result.toString());
      for (int i = 0; i < jsonFriends.length(); i++) {
        try {
          JSONObject jsonFriend = jsonFriends.getJSONObject(i);
          
          Friend tmpFriend = new Friend(jsonFriend);
          
          String friendId = tmpFriend.getFacebookId();
          // Returned entries whose Facebook id was not in the request are ignored. The username
          // check below means that only the first match for a friend fills its fields.
          if (mFriendsHash.containsKey(friendId)) {
            Friend friend = mFriendsHash.get(friendId);
              
            if (friend.getUserName() == null) {
              friend.setUserName(tmpFriend.getUserName());
              friend.setUserRank(tmpFriend.getUserRank());
              friend.setLastSeen(tmpFriend.getLastSeen());
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      mFriendsArray = new ArrayList<Friend>(mFriendsHash.values());

      // The merge may finish off the UI thread, so the list rebuild and dialog removal are posted
      // to it.
      runOnUiThread(new Runnable() {
        public void run() {
          FBFriendsActivity.this.updateUI();
          FBFriendsActivity.this.removeDialog(DIALOG_FETCHING_FRIENDS);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private AdapterView.OnItemClickListener onFriendClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
      createUserChallenge(pos);
    }        
  };
  
  private void toggleSorting() {
    // Cycles 0 → 1 → 0, where 1 means sort both sections by name.
    mFriendSortMethod = (mFriendSortMethod + 1) % 2;

    updateUI();
  }
  
  /**
   * Builds the rows as: existing-players header, the players, a "you're first" row if there are
   * none, the invite header, then the non-players. For example, with three friends of whom one
   * plays: [header, player, header, friend, friend].
   */
  private void updateUI() {
    reset();
    
    if (mFriendsArray != null) {
      mFriendsDisplayArray = new ArrayList<Friend>();
      Friend headerExisting =
          new Friend()
              .setName(this.getString(R.string.fb_existing_friends))
              .setIsHeader(true);
      mFriendsDisplayArray.add(headerExisting);
      
      ArrayList<Friend> tmp = new ArrayList<Friend>();
      for (int i = 0; i < mFriendsArray.size(); i++) {
        Friend friend = mFriendsArray.get(i);
        
        if (friend.getUserName() != null) {
          tmp.add(friend);
        }
      }

      if (mFriendSortMethod == 1 && tmp.size() > 0) {
        Collections.sort(tmp, new FriendAlphaUsernameComparator());
      }
      
      if (tmp.size() > 0) {
        mFriendsDisplayArray.addAll(tmp);
      }
      
      // A size of 1 means only the header was added, so no friend has a username.
      if (mFriendsDisplayArray.size() == 1) {
        Friend friendFirst =
            new Friend()
                .setName(this.getString(R.string.fb_youre_first));

        mFriendsDisplayArray.add(friendFirst);
      }
      
      Friend headerInvite =
          new Friend()
              .setName(this.getString(R.string.fb_invite_friends))
              .setIsHeader(true);
      mFriendsDisplayArray.add(headerInvite);
      
      tmp = new ArrayList<Friend>();
      for (int i = 0; i < mFriendsArray.size(); i++) {
        Friend friend = mFriendsArray.get(i);

        if (friend.getUserName() == null) {
          tmp.add(friend);
        }
      }

      if (mFriendSortMethod == 1 && tmp.size() > 0) {
        Collections.sort(tmp, new FriendAlphaNameComparator());
      }

      if (tmp.size() > 0) {
        mFriendsDisplayArray.addAll(tmp);
      }
        
      // A new adapter is built on each rebuild, so the list always shows the current display
      // array.
      mFriendsListAdapter = new FBFriendAdapter(this,  R.layout.row_custom, mFriendsDisplayArray);
      mFriendsList.setAdapter(mFriendsListAdapter);
      mFriendsListAdapter.notifyDataSetChanged();

      String sortStatus = this.getString(
        (mFriendSortMethod == 1 ?
            R.string.sort_mode_stats_name : R.string.sort_mode_stats_default));
      mSortStatus.setText(sortStatus);
    }
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    // Any id other than the fetching dialog returns null. The dialog is shown here as well as by
    // showDialog.
    ProgressDialog pd = null;

    switch (id) {
      case DIALOG_FETCHING_FRIENDS:
        pd = new ProgressDialog(this);
        pd.setMessage(this.getString(R.string.dialog_fetching_friends));
        pd.setCancelable(true);
        pd.show();
        break;
    }
    return pd;
  }
  
  /**
   * The index is the raw list position, so it can point at a header or placeholder row. A row with
   * neither a username nor a Facebook id does nothing and leaves the activity open.
   */
  private void createUserChallenge(int index) {
    if (mFriendsDisplayArray != null) {
      mFriendSelected = mFriendsDisplayArray.get(index);  
      mResultIntent = new Intent();

      // The GameSpec comes from ObjectRegistry and is changed in place, and its extras are copied
      // into the result intent.
      GameSpec gameSpec = ObjectRegistry.Instance().getGameSolution(this);
      gameSpec.setAutosend(true);
      
      String username;
      String message;
      if (mFriendSelected.getUserName() != null) {
        username = mFriendSelected.getUserName();
        gameSpec.setIsFbInvite(false);
        gameSpec.setOpponentUser(username);
        gameSpec.setOpponentRank(mFriendSelected.getUserRank());
        mResultIntent.putExtras(gameSpec.getExtras());

        setResult(RESULT_SEND_CHALLENGE, mResultIntent);
        finish();
      } else {
        String facebookId = mFriendSelected.getFacebookId();
        if (facebookId != null) {
          gameSpec.setIsFbInvite(true);
          gameSpec.setFacebookId(mFriendSelected.getFacebookId());
          gameSpec.setFacebookName(mFriendSelected.getName());

          message = this.getString(R.string.dialog_fb_post_message);
          gameSpec.setFacebookMessage(message);
          mResultIntent.putExtras(gameSpec.getExtras());

          ObjectRegistry.Instance().getPreferenceSystem(this);

          setResult(RESULT_SEND_INVITE, mResultIntent);
          finish();
        }
      }
    }
  }
}
