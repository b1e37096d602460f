/*
 * Holds the settings of a vote node: which rule decides the vote, the thresholds that rule reads,
 * and fields for a vote time limit. All of them are plain properties. VoteNodeBehaviour casts the
 * node definition to this class and reads the rule and thresholds when it judges a vote. getType
 * reports the node as "voteNode".
 */
package com.selnotix.kmss.sys.lbpmservice.node.votenode;

import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;

/**
 * 投票节点模型定义
 * 
 */
public class VoteNode extends AbstractManualNode {

	protected int processType = 2;

	// 投票规则
	private int voteRule = 0;
	
	/**
	 * 获取投票规则
	 * @return
	 */
	public int getVoteRule() {
		// Defaults to 0, which is VoteNodeConstants.VOTERULE_ALL. checkVoteRule in
		// VoteNodeBehaviour matches this value against the rule codes and treats any code it does
		// not list the same way as this default.
		return this.voteRule;
	}
	
	/**
	 * 设置投票规则
	 * @param voteRule
	 */
	public void setVoteRule(int voteRule) {
		this.voteRule = voteRule;
	}

	// 投票通过票数百分比
	private double votePassRate;

	/**
	 * 获取投票通过票数百分比
	 * @return
	 */
	public double getVotePassRate() {
		// Kept as a whole percentage. checkVoteRule divides it by 100, so a setting of 60 is
		// compared as 0.6 against the vote record's pass rate.
		return this.votePassRate;
	}

	/**
	 * 设置投票通过票数百分比
	 * @param votePassRate
	 */
	public void setVotePassRate(double votePassRate) {
		this.votePassRate = votePassRate;
	}
	
	// 投票通过票数
	private int votePassNum;

	/**
	 * 获取投票通过票数
	 * @return
	 */
	public int getVotePassNum() {
		// Compared against the summed vote weight of the voters who agreed, not against a count of
		// voters.
		return this.votePassNum;
	}

	/**
	 * 设置投票通过票数
	 * @param votePassNum
	 */
	public void setVotePassNum(int votePassNum) {
		this.votePassNum = votePassNum;
	}

	// 投票否决票数百分比
	private double voteVetoRate;
	
	/**
	 * 获取否决票百分比
	 * @return
	 */
	public double getVoteVetoRate() {
		// Also a whole percentage, divided by 100 before it is compared with the vote record's
		// veto rate.
		return this.voteVetoRate;
	}
	
	/**
	 * 设置否决票百分比
	 * @param voteVetoRate
	 */
	public void setVoteVetoRate(double voteVetoRate) {
		this.voteVetoRate = voteVetoRate;
	}

	private int dayOfVote;

	private int hourOfVote;

	private int minuteOfVote;

	private int dayOfVoteType;

	public int getDayOfVote() {
		return dayOfVote;
	}

	public void setDayOfVote(int dayOfVote) {
		this.dayOfVote = dayOfVote;
	}

	public int getHourOfVote() {
		return hourOfVote;
	}

	public void setHourOfVote(int hourOfVote) {
		this.hourOfVote = hourOfVote;
	}

	public int getMinuteOfVote() {
		return minuteOfVote;
	}

	public void setMinuteOfVote(int minuteOfVote) {
		this.minuteOfVote = minuteOfVote;
	}

	public int getDayOfVoteType() {
		return dayOfVoteType;
	}

	public void setDayOfVoteType(int dayOfVoteType) {
		this.dayOfVoteType = dayOfVoteType;
	}

	@Override
	public String getType() {
		return "voteNode";
	}
}
