/*
 * Shows a two-tab screen with a games list and stats, each tab running its own activity started
 * from an Intent.
 */
package com.melvono.WordTwist.Core;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class ChallengeTabHostActivity extends TabActivity {
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_tabhost);
	    
		Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);  // The activity TabHost
	    
	    // The tags identify the tabs inside the TabHost.
	    TabHost.TabSpec tab1 = tabHost.newTabSpec("tid1");
	    TabHost.TabSpec tab2 = tabHost.newTabSpec("tid2");
	    
	    tab1.setIndicator("Games List", res.getDrawable(R.drawable.ic_tab_games_list))
	      .setContent(new Intent(this, ChallengeListActivity.class));
	    tab2.setIndicator("Stats", res.getDrawable(R.drawable.ic_tab_stats))
	      .setContent(new Intent(this, ChallengeStatsActivity.class));
	    
	    // Tabs appear in the order added, so the games list is first.
	    tabHost.addTab(tab1);
	    tabHost.addTab(tab2);
	}
}
