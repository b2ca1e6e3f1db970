/*
 * Mutable pair of a score kind and a score value.
 */
package com.nd.commplatform.local;

public class ScoreRecord
{
	public int kind;

	public int score;

	public ScoreRecord(int kind, int score)
	{
		this.kind = kind;
		this.score = score;
	}
}
