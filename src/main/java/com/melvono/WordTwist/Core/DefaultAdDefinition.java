/*
 * Builds a fallback ad configuration as a JSON object. Key "a" holds one spec per ad location,
 * each pairing a location id "lid" with a config "c", and "ff" is set to 1. Both banner locations
 * share one banner config. Both full-screen locations share one config carrying AdDelegate's
 * default first-show and frequency values.
 */
package com.melvono.WordTwist.Core;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultAdDefinition extends JSONObject {
	public DefaultAdDefinition() throws JSONException {
		super();

		JSONArray adSpecList = new JSONArray();

		JSONObject spec = null;
		
		JSONObject defaultBannerConfig = new JSONObject();
		defaultBannerConfig.put("t", "b");
		defaultBannerConfig.put("p", "am");
		defaultBannerConfig.put("bfp", "im");
		
		// A HashSet decides the order of specs in the array, so entries should be found by lid
		// rather than by position.
		Set<String> locationIds = new HashSet<String>();
		locationIds.add(AdDelegate.LOC_BANNER_GAME_BOARD);
		locationIds.add(AdDelegate.LOC_BANNER_AWARDS_LIST);
			
		for(String locationId : locationIds) {
			spec = new JSONObject();
			spec.put("lid", locationId);
			// The same config object goes into every banner spec, so later changes to it would
			// show in all of them.
			spec.put("c", defaultBannerConfig);
			adSpecList.put(spec);
		}
		
		JSONObject defaultFSConfig = new JSONObject();
		defaultFSConfig.put("t", "i");
		defaultFSConfig.put("fsh", AdDelegate.DEFAULT_FIRST_SHOW);
		defaultFSConfig.put("sfr", AdDelegate.DEFAULT_SHOW_FREQUENCY);
		defaultFSConfig.put("p", "mcfs");
		defaultFSConfig.put("bfp", "cbfs");

		// A new set, so the banner ids are not repeated among the full-screen specs.
		locationIds = new HashSet<String>();
		locationIds.add(AdDelegate.LOC_FS_GAME_AFTER_SUMMARY);
		locationIds.add(AdDelegate.LOC_FS_AWARDS_AFTER_SYNC);

		for(String locationId : locationIds) {
			spec = new JSONObject();
			spec.put("lid", locationId);
			spec.put("c", defaultFSConfig);
			adSpecList.put(spec);
		}
		
		put("ff", 1);
		put("a", adSpecList);
	}
}
