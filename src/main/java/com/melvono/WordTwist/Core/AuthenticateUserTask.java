/*
 * Checks a user's credentials off the UI thread through ConnectionUtils, then passes "success" or
 * "failure" to the given command on the UI thread.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.os.AsyncTask;

public class AuthenticateUserTask extends AsyncTask<String, Void, String>
{
	private Context mContext;
	private AuthResultCommand mResultCommand;

    public AuthenticateUserTask(Context context, AuthResultCommand rc)
    {
    	mContext = context;
    	mResultCommand = rc;
    }

    @Override
    protected String doInBackground(String... credentials) {
    	String result = "failure";
    	ConnectionUtils cu = ObjectRegistry.Instance().getConnectionUtils(mContext);
    	// Without connectivity the check is skipped and the result stays "failure"; otherwise the
    	// first two execute arguments are sent along with the sku resource.
    	if(Utils.hasConnectivity(mContext))
    	{
    		int sku = mContext.getResources().getInteger(R.integer.sku);
    		boolean authenticated = cu.AuthenticateUser(credentials[0], credentials[1], sku);
        	if(authenticated)
        		result = "success";
    	}    	
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
    	mResultCommand.handle(result);
    }
}
