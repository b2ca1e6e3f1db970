/*
 * Mutable score upload for one leaderboard: high, low and current scores plus display text, set
 * through setters that do not enforce any ordering between the three scores.
 */
package com.nd.commplatform.entry;

public class NdUploadRankInfo {
	/**
	 * Leaderboard id string, null until set.
	 */
	private String leaderBoardId;
	private int highScore;
	private int lowScore;
	private int currentScore;
	private String displayText;

	public String getLeaderBoardId() {
		return leaderBoardId;
	}

	public void setLeaderBoardId(String leaderBoardId) {
		this.leaderBoardId = leaderBoardId;
	}

	public int getHighScore() {
		return highScore;
	}

	public void setHighScore(int highScore) {
		this.highScore = highScore;
	}

	public int getLowScore() {
		return lowScore;
	}

	public void setLowScore(int lowScore) {
		this.lowScore = lowScore;
	}

	public int getCurrentScore() {
		return currentScore;
	}

	public void setCurrentScore(int currentScore) {
		this.currentScore = currentScore;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
}
