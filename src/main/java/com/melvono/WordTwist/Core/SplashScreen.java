package com.melvono.WordTwist.Core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the splash layout while a background thread runs one-time setup, then replaces itself with
 * Game.
 */
public class SplashScreen extends BaseActivity {

    private static final int DIALOG_GENERIC_ERROR = 0;

    protected boolean _active = true;
    protected int _splashTime = 500;
    private boolean mBootstrapComplete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // thread for displaying the SplashScreen
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread, so any UI work from here must go through runOnUiThread.
                try {
                    // Handle bootstrap operations for this app
                    bootstrap(SplashScreen.this);
                } catch (Exception ex) {
                    // A failure, of the database or any other step, leaves mBootstrapComplete
                    // false, so Game never starts; the dialog's OK then ends the process.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialog(DIALOG_GENERIC_ERROR);
                        }
                    });
                } finally {
                    // Runs whatever the outcome, but only a completed bootstrap opens Game.
                    if (mBootstrapComplete) {
                        // Finishing first keeps the splash off the back stack, so Back from Game
                        // does not return here.
                        finish();
                        Intent i = new Intent(SplashScreen.this, Game.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(i);
                    }
                }
            }

            // Steps run in order; a throw partway skips the rest, including the count increment
            // and the completion flag.
            private void bootstrap(Context context) {
                // Ensure bootstrap operations are executed only once
                if (!mBootstrapComplete) {
                    PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(context);
                    ObjectRegistry.Instance().dictionary = new DictionarySystem(context);
                    
                    // Initialize application systems
                    ObjectRegistry.Instance().getSoundManager(context);
                    ObjectRegistry.Instance().getVibrateSystem(context).vibrate();
                    ObjectRegistry.Instance().getAwardSystem(context);
                    ObjectRegistry.Instance().getSQLiteManager(context);

                    // Initialize the GCM Registration ID
                    GCMDelegate.initGcm(context.getApplicationContext());

                    // Update the number of times this application has been bootstrapped
                    prefs.incrementBootstrapCount();

                    // Set last, so it is true only when every step above finished without
                    // throwing.
                    mBootstrapComplete = true;
                }
            }
        };

        splashThread.start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder alertDialog;
        switch (id) {
        case DIALOG_GENERIC_ERROR:
            alertDialog = new AlertDialog.Builder(SplashScreen.this);
            // The error dialog offers only OK, which exits the whole process with status 1.
            dialog = alertDialog.setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.generic_error_title)
                    .setMessage(R.string.generic_error_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            /* User clicked Ok */
                            System.exit(1);
                        }
                    }).show();
            break;
        default:
            dialog = null;
        }
        return dialog;
    }
}
