/*
 * Asks the user to rate the app after enough use. Each launch call updates counters kept in
 * private shared preferences. Once both thresholds are met, it opens a dialog built in code that
 * shares the same preference editor. The dialog's third button writes a flag that makes later
 * launch calls return at once. The other two buttons only dismiss the dialog, so the prompt comes
 * back on each later launch.
 */
package com.melvono.WordTwist.Core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AppRater
{
	private final static String APP_PNAME = "com.melvono.WordTwistLite";
	private final static String APP_TITLE = "WordTwist";

	private final static int DAYS_UNTIL_PROMPT = 4;//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 15;//Min number of launches
	
	public static void appRaterAppLaunched(Context context)
	{
		// Counters live in the "appRater" preference file; nothing set on the editor is saved
		// until the commit at the end.
		SharedPreferences prefs = context.getSharedPreferences("appRater",Context.MODE_PRIVATE);

		// Don't Show Again ?
		if (prefs.getBoolean("dontShowAgain", false)) return ;

		SharedPreferences.Editor editor = prefs.edit();

		// Counting app launches
		Long launchCounter = prefs.getLong("launchCounter", 0) + 		1;
		editor.putLong("launchCounter", launchCounter);

		// Counting days since the first launch
		Long dateOfFirstLaunch = prefs.getLong("dateOfFirstLaunch", 0);
		// Zero means no launch has been recorded yet, so the current time becomes the start of the
		// waiting period.
		if (dateOfFirstLaunch == 0)
		{
			dateOfFirstLaunch = System.currentTimeMillis();
			editor.putLong("dateOfFirstLaunch", dateOfFirstLaunch);
		}

		// Wait at least n days before opening
		if (launchCounter >= LAUNCHES_UNTIL_PROMPT)
		{
			// 4 days is 4*24*60*60*1000 = 345,600,000 ms, which still fits in an int. Example: the
			// 15th launch on day 5 shows the dialog.
			if (System.currentTimeMillis() >= dateOfFirstLaunch +
				(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
			{
			    showRateDialog(context, editor);
			}
		}

		// Commits the counter and first-launch time even when the dialog is shown; the No Thanks
		// button commits again later through the same editor.
		editor.commit();		

	}

	public static void showRateDialog(final Context context, final Editor editor)
	{
		// Receive reference to newly created dialog
		final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate Us!");

        int padding = Utils.getDip(context, 10);
        int buttonPadding = Utils.getDip(context, 20);
        Typeface tf = Typefaces.get(context, "fonts/Trebuchet-MS.ttf");

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(padding, padding, padding, padding);
        ll.setGravity(Gravity.CENTER);

        // Restyles the platform title text set by setTitle above with the custom font, in white
        // and centered.
        TextView tTitle = (TextView) dialog.findViewById(android.R.id.title);
        tTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        tTitle.setTextColor(Color.WHITE);
        tTitle.setTypeface(tf);
        tTitle.setGravity(Gravity.CENTER); 
        
        TextView tv = new TextView(context);
        tv.setText("If you love " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
        // setWidth takes pixels, unlike the dip values used for padding.
        tv.setWidth(260);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(padding, 0, padding, padding);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        
        ll.addView(tv);

        String[] buttonTitles = {"Rate Now", "Remind Me Later", "No Thanks"};
        // Handlers match buttonTitles by index, so both arrays must keep the same order and
        // length.
        OnClickListener[] clickHandlers = {
    		new OnClickListener() {
        		 @Override
                 public void onClick(View v) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    dialog.dismiss();
                 }
        	 },
        	 new OnClickListener() {
        		 @Override
                 public void onClick(View v) {
                    dialog.dismiss();
                 }
        	 },
        	 new OnClickListener() {
        		 @Override
                 public void onClick(View v) {
                    // editor may be null when the dialog is opened without a preference editor;
                    // then declining is not remembered.
                    if (editor != null) {
                        editor.putBoolean("dontShowAgain", true);
                        editor.commit();
                    }
                    dialog.dismiss();
                 }
        	 }
        };
        
        ArrayList<Button> buttons = new ArrayList<Button>();
        for(int i = 0; i < buttonTitles.length; i++)
        {
        	Button b = new Button(context);
        	b.setText(buttonTitles[i]);
        	b.setOnClickListener(clickHandlers[i]);
        	buttons.add(b);
        }
        
        for (Button button : buttons) {
        	button.setTypeface(tf);
        	button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        	button.setPadding(0, buttonPadding, 0, buttonPadding);
			ll.addView(button);
		}

 
        dialog.setContentView(ll);        
        dialog.show();        
		
		
	}
}
