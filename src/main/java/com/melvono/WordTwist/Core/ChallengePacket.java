/*
 * Mutable holder for a user's challenge status: an int active value, the last challenge time, the
 * current rank, multiplayer wins and the next rank. Every field is zero or null until its setter
 * runs. The Date is stored and returned by reference, not copied.
 */
package com.melvono.WordTwist.Core;

import java.util.Date;

public class ChallengePacket {
	
	private int mActive;
	private Date mLastChallenge;
	private int mUserRank;
	private int mMultiplayerWins;
	private int mNextRank;
	
	public ChallengePacket()
	{		
	}
	public int getActive() {
		return mActive;
	}
	public void setActive(int mActive) {
		this.mActive = mActive;
	}	
	public Date getLastChallenge() {
		return mLastChallenge;
	}
	public void setLastChallenge(Date lastChallenge) {
		mLastChallenge = lastChallenge;
	}
	public int getUserRank() {
		return mUserRank;
	}
	public void setUserRank(int rank) {
		mUserRank = rank;
	}
	public int getMultiplayerWins() {
		return mMultiplayerWins;
	}
	public void setMultiplayerWins(int wins) {
		mMultiplayerWins = wins;
	}
	public int getNextRank() {
		return mNextRank;
	}
	public void setNextRank(int next) {
		mNextRank = next;
	}	
}
