/*
 * Holds one person's score and riches figures merged into a single record. The figures are split
 * into experience, document and other parts, plus a score total and a riches total. It extends no
 * base class and has no form mapping, so it is a plain value holder filled through its setters.
 * Every field starts at zero rather than null, so a freshly built instance reads as all zeros.
 */
package com.selnotix.kmss.kms.integral.model;

/**
 * 个人的积分信息，合并为一条记录
 */
public class KmsIntegralInfo {
	
	/**
	 * 积分总数
	 */
	protected Long fdScoreValue = Long.valueOf("0");
	
	public Long getFdScoreValue() {
		return this.fdScoreValue;
	}
	
	public void setFdScoreValue(Long fdScoreValue) {
		this.fdScoreValue = fdScoreValue;
	}

	/**
	 * 财富总数
	 */
	protected Long fdRichesValue = Long.valueOf("0");
	
	public Long getFdRichesValue() {
		return this.fdRichesValue;
	}
	
	public void setFdRichesValue(Long fdRichesValue) {
		this.fdRichesValue = fdRichesValue;
	}
	
	/**
	 * 经验分数
	 */
	protected Long fdExpScore = Long.valueOf("0");
	
	public Long getFdExpScore() {
		return this.fdExpScore;
	}
	
	public void setFdExpScore(Long fdExpScore) {
		this.fdExpScore = fdExpScore;
	}
	
	/**
	 * 文档分数
	 */
	protected Long fdDocScore = Long.valueOf("0");
	
	public Long getFdDocScore() {
		return this.fdDocScore;
	}
	
	public void setFdDocScore(Long fdDocScore) {
		this.fdDocScore = fdDocScore;
	}
	
	/**
	 * 经验财富
	 */
	protected Long fdExpRiches = Long.valueOf("0");
	
	public Long getFdExpRiches() {
		return this.fdExpRiches;
	}
	
	public void setFdExpRiches(Long fdExpRiches) {
		this.fdExpRiches = fdExpRiches;
	}
	
	/**
	 * 文档财富
	 */
	protected Long fdDocRiches = Long.valueOf("0");
	
	public Long getFdDocRiches() {
		return this.fdDocRiches;
	}
	
	public void setFdDocRiches(Long fdDocRiches) {
		this.fdDocRiches = fdDocRiches;
	}
	
	/**
	 * 其它分数
	 */
	protected Long fdOtherScore = Long.valueOf("0");
	
	public Long getFdOtherScore() {
		return this.fdOtherScore;
	}
	
	public void setFdOtherScore(Long fdOtherScore) {
		this.fdOtherScore = fdOtherScore;
	}
	
	/**
	 * 其它财富
	 */
	protected Long fdOtherRiches = Long.valueOf("0");
	
	public Long getFdOtherRiches() {
		return this.fdOtherRiches;
	}
	
	public void setFdOtherRiches(Long fdOtherRiches) {
		this.fdOtherRiches = fdOtherRiches;
	}
}
