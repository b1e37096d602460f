/*
 * String codes shared by the vote module: three list filters, and vote statuses in which the draft
 * code is "10" rather than a single digit.
 */
package com.selnotix.kmss.km.vote.constant;

public interface VoteConstant {
	public static final String MY_VOTE = "0";
	public static final String MY_LAUNCH_VOTE = "1";
	public static final String MY_PARTICIPATE_VOTE = "2";
	
	//投票中
	public static final String VOTE_STATUS_VOTING = "0";
	//未开始
	public static final String VOTE_STATUS_NOSTARTED = "1";
	//投票结束
	public static final String VOTE_STATUS_END = "2";
	//草稿
	public static final String VOTE_STATUS_DRAFT = "10";
	
}
