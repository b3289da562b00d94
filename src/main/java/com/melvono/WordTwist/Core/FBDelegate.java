/*
 * Opens a Facebook SDK session that asks for email and birthday read access, and reacts to its
 * state changes. openFbSession uses the app-wide active session. If that session is already open,
 * it reports the current state to the caller's callback and returns. Otherwise it creates a
 * session if none exists, registers a status callback that removes itself once opening ends, and
 * starts opening for read. On a failed login the callback clears the active session; on success it
 * requests the user's own profile and shows a toast. The caller's callback then receives every
 * state change.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;

public class FBDelegate
{
	private static final String TAG = "FBDelegate";

    /**
     * Each of these thirteen names is also a column of FBDataAccessLayer's table.
     */
    public static final String[] FB_DATABASE_FIELDS = new String[]{
            "id", "username", "email", "name", "first_name", "middle_name", "gender", "last_name",
            "updated_time", "locale", "timezone", "birthday", "verified"};

    public  static final String[] READ_PERMISSIONS = new String[] {"email", "user_birthday"};

    public static Session openFbSession(Activity activity, Session.StatusCallback statCallback)
    {
        Session session = Session.getActiveSession();

        if(session == null)
        {
            session = new Session(activity);
            Session.setActiveSession(session);
        }
        else if(session.isOpened())
        {
            if(statCallback != null)
            {
                // For a session that is already open, the callback gets a null exception. No
                // profile request or toast happens in this case.
                statCallback.call(session, session.getState(), null);
            }
            return session;
        }

        Log.d(TAG, "Opening a Facebook session with read_permissions=" + Arrays.asList(READ_PERMISSIONS).toString());
        Session.OpenRequest op = new Session.OpenRequest(activity);
        op.setPermissions(Arrays.asList(READ_PERMISSIONS));
        op.setCallback(new Session.StatusCallback() {

            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // Once the session has left the OPENING state, remove the callback
                // so this code cannot be invoked a second time
                if (!state.equals(SessionState.OPENING) && session != null) {
                    session.removeCallback(this);
                }

                if(state.equals(SessionState.CLOSED_LOGIN_FAILED))
                {
                    session.close();
                    Session.setActiveSession(null);
                }

                if(state.equals(SessionState.OPENED))
                {
                    Request.GraphUserCallback authCallback = new NewAuthGraphUserCallback(activity);
                    // The profile request runs asynchronously, and its result goes to
                    // NewAuthGraphUserCallback, not to this method.
                    Request.executeMeRequestAsync(session, authCallback);
                    // Posting through runOnUiThread shows the toast on the activity's UI thread,
                    // whichever thread delivers this callback.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(activity, R.string.fb_connect_successful, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                if(statCallback != null)
                {
                    // Called after the handling above, for every state this callback sees,
                    // including failures.
                    statCallback.call(session, state, exception);
                }
            }

        });

        // This method returns right after starting the open, so the caller may get a session that
        // is not open yet. Its later states arrive through the callback above.
        session.openForRead(op);

        return session;
    }

    /**
     * Same as the two-argument form, with no caller callback.
     */
    public static Session openFbSession(Activity activity)
    {
        return openFbSession(activity, null);
    }
}
