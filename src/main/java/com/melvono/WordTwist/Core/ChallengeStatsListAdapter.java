/*
 * Adds first-letter sections over the stats rows for a SectionIndexer list when the stored sort
 * mode is by opponent name. The constructor reloads preferences and maps each uppercase first
 * letter of a title to the lowest row index that uses it. It keeps the letters, sorted, as the
 * section array. For example, titles amy, Bob, alex give A to 0 and B to 1, with sections A then
 * B, and getPositionForSection(1) returns 1.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class ChallengeStatsListAdapter extends CustomAdapter
implements SectionIndexer
{
	private HashMap<String, Integer> mAlphaIndexer;
	private String[] mSections;
	private Context mContext;

	    
	public ChallengeStatsListAdapter(Context context, int rootViewResourceId,
			ArrayList<CustomListItem> objects) {
		super(context, rootViewResourceId, objects);
		
		mContext = context;
		
        PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(mContext);
        prefs.loadPrefs();
		
		if (prefs.SortModeStats == PreferenceSystem.SORT_MODE_OPPONENT_NAME)
		{
		    mAlphaIndexer = new HashMap<String, Integer>();
		    int size = objects.size();
		    for (int i = 0; i < size; i++) {
		    	CustomListItem gameRow = objects.get(i);
		        // We store the first letter of the word, and its index.
		        String firstLetter = gameRow.getTitle().substring(0, 1);
		
		        // Now we check if the firstLetters (key) is already in the hashMap
		        firstLetter = firstLetter.toUpperCase();
		        Integer existingIndex = mAlphaIndexer.get(firstLetter);
		        if (existingIndex == null || existingIndex > i)
		        	mAlphaIndexer.put(firstLetter, i);
		
		    }
		
		    Set<String> sectionLetters = mAlphaIndexer.keySet();
		
		    // create a list from the set to sort
		    String[] sectionList = sectionLetters.toArray(new String[0]);
		
		    // sort the list
		    Arrays.sort(sectionList, String.CASE_INSENSITIVE_ORDER);
		
		    mSections = sectionList;
		}
	}
	
	@Override
	public int getPositionForSection(int section) {
	   // Turns the section number into its letter, then the letter into the first row index for
	   // that letter.
	   return mAlphaIndexer.get(mSections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
	   return 1;
	}

	@Override
	public Object[] getSections() {
	    return mSections;
	}
}
