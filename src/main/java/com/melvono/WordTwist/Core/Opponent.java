/*
 * Holds an opponent's name, rank and last-played date. The setters return this so calls can be
 * chained, and the no-argument constructor leaves the name and date null and the rank 0.
 */
package com.melvono.WordTwist.Core;

import java.util.Date;

public class Opponent {
	private String mOpponentName;
	private int mOpponentRank;
	private Date mLastPlayed;

	public Opponent() {
	}
	
	public Opponent(String opponentName, int opponentRank, Date lastPlayed) {
		mOpponentName = opponentName;
		mOpponentRank = opponentRank;
		mLastPlayed = lastPlayed;
	}
	
	public String getOpponentName() {
		return mOpponentName;
	}

	public Opponent setOpponentName(String opponentName) {
		this.mOpponentName = opponentName;
		return this;
	}

	public int getOpponentRank() {
		return mOpponentRank;
	}

	public Opponent setOpponentRank(int opponentRank) {
		this.mOpponentRank = opponentRank;
		return this;
	}

	public Date getLastPlayed() {
		return mLastPlayed;
	}

	/**
	 * Keeps the Date reference as given, so later changes to that Date object show through here.
	 */
	public Opponent setLastPlayed(Date lastPlayed) {
		this.mLastPlayed = lastPlayed;
		return this;
	}
}
