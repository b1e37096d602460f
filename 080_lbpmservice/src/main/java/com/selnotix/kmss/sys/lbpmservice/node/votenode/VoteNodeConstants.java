/*
 * Shared codes for vote nodes. They cover the rule numbers that checkVoteRule compares with
 * VoteNode.voteRule, the audit-note action keys for vote start and end, the voter states, and the
 * operation types that addVoteEndLog looks up in the node's handler operations.
 */
package com.selnotix.kmss.sys.lbpmservice.node.votenode;

public interface VoteNodeConstants {
     
	/**
	 * The default rule: the vote is settled only when no voter is left who has not voted.
	 */
	public static final int VOTERULE_ALL = 0;
	
	public static final int VOTERULE_PASSRATE = 1;
	
	public static final int VOTERULE_PASSNUM = 2;
	
	public static final int VOTERULE_VETORATE = 3;
	
	public static final int VOTERULE_ONEVOTE_VETO = 4;

	// 开始投票
	public static final String VOTESTART_ACTION_KEY = "_vote_start";

	// 结束投票
	public static final String VOTEEND_ACTION_KEY = "_vote_end";
	
	// 赞成
	public static final int VOTE_AGREE = 1;

	// 否决
	public static final int VOTE_DISAGREE = 2;

	// 弃权
	public static final int VOTE_ABSTAIN = 3;

	// 未投票
	public static final int VOTE_NOTATTEND = 0;
	
	// 赞成 操作类型
	public static final String OPERTYPE_AGREE = "handler_agree";
	
	// 否决 操作类型
	public static final String OPERTYPE_DISAGREE = "handler_disagree";
	
	// 弃权 操作类型
	public static final String OPERTYPE_ABSTAIN = "handler_abstain";
}
