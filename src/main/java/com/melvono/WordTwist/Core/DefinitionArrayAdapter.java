package com.melvono.WordTwist.Core;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * DefinitionArrayAdapter
 * 
 * Custom Array Adapter that takes a number of definitions in array form and produces Views.
 *
 */
public class DefinitionArrayAdapter extends ArrayAdapter<JSONObject> {
	
	// Wordnik API JSON Definitions keys 
	public static final String WORDNIK_DEF = "text";
	public static final String WORDNIK_TYPE = "partOfSpeech";
	public static final String WORDNIK_SOURCE_DICTIONARY = "sourceDictionary";
	
	private Context mContext;
	private ArrayList<JSONObject> mValues;
	/**
	 * Maps a sourceDictionary key to the name shown in the attribution. A key missing from this
	 * map leaves the attribution empty.
	 */
	private HashMap<String,String> mSources;
	
	public DefinitionArrayAdapter(Context context, ArrayList<JSONObject> values) {
		super(context, R.layout.row_definition, values);
		
		mContext = context;
		mValues = values;
		mSources = new HashMap<String,String>();
		
		// Initialize definition source key-value pairs
		mSources.put("ahd-legacy", "American Heritage Dictionary");
		mSources.put("century", "The Century Dictionary and Cyclopedia");
		mSources.put("wiktionary", "Wiktionary");
		mSources.put("gcide", "GNU Collaborative International Dictionary");
		mSources.put("wordnet", "Princeton WordNet 3.0");
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Default view to return
    	View row;
    	
    	// mValues is the same list handed to super, so position indexes the adapter's own items.
    	JSONObject item = mValues.get(position);
    	// A null entry yields a bare View, which is not reused for a definition below.
    	if(item == null) {
    		// If definition info is null, return empty view
    		row = new View(mContext);
    	}
    	else { 
    		// Reuse convertView if available.
    		if(convertView != null && convertView.findViewById(R.id.row_definition_body) != null) {
    			row = convertView;
    		} else {
    			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			// Inflating with no parent drops the layout_ attributes on the row's root element.
    			row = inflater.inflate(R.layout.row_definition, null);
    		}
        	
    		// Data we're using to build the Views
    		if(item != null) {
	        	String sourceDictionary = StringUtils.emptyIfNull(item.optString(WORDNIK_SOURCE_DICTIONARY));
	        	String definitionPos = StringUtils.emptyIfNull(item.optString(WORDNIK_TYPE));
	        	String definition = StringUtils.emptyIfNull(item.optString(WORDNIK_DEF));
	        	String source = StringUtils.emptyIfNull(mSources.get(sourceDictionary));
	        	// The prefix string is a format pattern taking the dictionary name as its one
	        	// argument.
	        	String attribution = String.format(mContext.getString(R.string.definition_source_prefix), source);
	        	
	        	TextView tvDefinitionPos = (TextView)row.findViewById(R.id.row_definition_pos);
	        	TextView tvDefinition = (TextView)row.findViewById(R.id.row_definition_body);
	        	TextView tvSource = (TextView)row.findViewById(R.id.row_definition_attribution);
	        	
	        	// The part of speech is wrapped by the italic format string and rendered as HTML.
	        	// An empty value clears the recycled row's text.
	        	if(tvDefinitionPos != null && !definitionPos.equals("")) {
	        		definitionPos = String.format(mContext.getString(R.string.util_italicize_one_arg), definitionPos);
	        		tvDefinitionPos.setText(Html.fromHtml(definitionPos));
	        	} else if(tvDefinitionPos != null) {
	        		tvDefinitionPos.setText("");
	        	}
	        	
	        	if(tvDefinition != null) {
	        		// The definition is parsed as HTML, so its markup is rendered rather than
	        		// shown as text.
	        		tvDefinition.setText(Html.fromHtml(definition));
	        	}
	        	
	        	// Only show the attribution when the source dictionary is known
	        	if(tvSource != null && !source.equals("")) {
	        		tvSource.setText(Html.fromHtml(attribution));
	        	} else if(tvSource != null) {
	        		tvSource.setText("");
	        	}
    		}
    	}
        return row;
    }

}
