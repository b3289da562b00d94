/*
 * Mutable model for one list row: an icon resource and size, a styled title, a description, and an
 * optional tag, rank and game JSON. Setters for the display fields and the tag return this so
 * calls can be chained; rank and game JSON use void setters.
 */
package com.melvono.WordTwist.Core;

import android.text.Html;
import android.text.Spanned;

import org.json.JSONObject;

public class CustomListItem {
	
	public int ImageResource;
	public int IconSize;
	public Spanned ItemTitle;
	public String ItemDescription;
	private String mTag;
	private int mRank;
	private JSONObject mGameJson;
	
	public CustomListItem() {
		
	}
	
	/**
	 * The title is parsed as HTML into a Spanned, so markup renders styled; the Spanned
	 * constructor keeps a title as given.
	 */
	public CustomListItem(int imageResource, String title, String description) {
		ImageResource = imageResource;
		ItemTitle = Html.fromHtml(title);
		ItemDescription = description; 
	}

	public CustomListItem(int imageResource, Spanned title, String description) {
		ImageResource = imageResource;
		ItemTitle = title;
		ItemDescription = description;
	}
	
	public CustomListItem setImageResource(int imageResource){
		ImageResource = imageResource;
		return this;
	}
	
	public CustomListItem setIconSize(int iconSize) {
		IconSize = iconSize;
		return this;
	}
	
	public CustomListItem setTitle(String title){
		ItemTitle = Html.fromHtml(title);
		return this;
	}
	
	public CustomListItem setTitle(Spanned title){
		ItemTitle = title;
		return this;
	}

	/**
	 * Returns the text without styling, and throws NullPointerException when no title was set, as
	 * after the no-argument constructor.
	 */
	public String getTitle(){
		return ItemTitle.toString();
	}

	public CustomListItem setTag(String tag){
		mTag = tag;
		return this;
	}
	
	public String getTag(){
		return mTag;
	}
	
	public CustomListItem setDescription(String description){
		ItemDescription = description;
		return this;
	}

	public void setRank(int rank) {
		mRank = rank;
	}
	
	public int getRank() {
		return mRank;
	}

	public JSONObject getGameJson() {
		return mGameJson;
	}

	public void setGameJson(JSONObject gameInfo) {
		mGameJson = gameInfo;
	}

}
