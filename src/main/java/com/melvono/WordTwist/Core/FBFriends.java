/*
 * Opens a Facebook feed dialog that posts an invitation story to one target user, and reports how
 * it ended with a toast. The title, text, link and picture come from string resources. The
 * activity given to the constructor hosts the dialog and supplies the toast strings, while the
 * dialog uses whatever Facebook session is active at the time of the call. Any exception while
 * building or showing the dialog is printed and swallowed, so the caller gets no signal of
 * failure.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

public class FBFriends {
  private Activity mActivity;

  public FBFriends(Activity activity) {
    mActivity = activity;  
  }
  
  /**
   * The four strings are read from the context argument, but the dialog and its toasts are tied to
   * mActivity. The invite link fills both the caption and the link fields.
   */
  public void postInvitation(String targetId, Context context) {
    String inviteTitle = context.getString(R.string.fb_invite_title);
    String inviteText = context.getString(R.string.fb_invite_text);
    String inviteLink = context.getString(R.string.fb_invite_link);
    String invitePicture = context.getString(R.string.fb_invite_picture_url);

    try {
      Bundle params = new Bundle();
      params.putString("to", targetId);
      params.putString("name", inviteTitle);
      params.putString("caption", inviteLink);
      params.putString("description", inviteText);
      params.putString("link", inviteLink);
      params.putString("picture", invitePicture);
  
      WebDialog feedDialog = (
          new WebDialog.FeedDialogBuilder(mActivity,
              Session.getActiveSession(),
              params))
          .setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values,
                FacebookException error) {
              Context context = mActivity.getApplicationContext();
              // A completed dialog toasts success only when Facebook returns a post_id; finishing
              // without one shows nothing. A user cancel is silent, and every other error shows
              // the error toast through the application context.
              if (error == null) {
                // When the story is posted, report the success.
                final String postId = values.getString("post_id");
                if (postId != null) {
                  Toast.makeText(
                      mActivity,
                      mActivity.getString(R.string.fb_invite_success),
                      Toast.LENGTH_SHORT).show();
                }
              } else if (error instanceof FacebookOperationCanceledException) {
                // Cancelled by the user; nothing to report.
              } else {
                Toast.makeText(context,
                    mActivity.getString(R.string.fb_invite_error),
                    Toast.LENGTH_SHORT).show();
              }
            }

          })
          .build();
      feedDialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
