/*
 * Immutable wrapper for the award message text returned for a promoted app.
 */
package com.nd.commplatform.entry;

/**
 * 推广软件获得的奖励
 */
public class NdAppPromotionAward {
	private String awardMessage;

	public NdAppPromotionAward(String awardMessage) {
		this.awardMessage = awardMessage;
	}

	public String getAwardMessage() {
		return awardMessage;
	}
}
