/*
 * Adds per-member average score and riches to the person rank detail, both starting at 0.
 * clearScore sets the two averages and the inherited doc, exp, other, total and used score and
 * riches values back to zero, so the object can be filled again.
 */
package com.selnotix.kmss.kms.integral.model;

public class KmsIntegralTeamRankDetail extends  KmsIntegralPersonRDetail{
	
	//人均知识力分数
	protected Integer       fdAvgScore = 0;
	//人均知识币
	protected Integer       fdAvgRiches = 0;
	
	public Integer getFdAvgScore() {
		return fdAvgScore;
	}

	public void setFdAvgScore(Integer fdAvgScore) {
		this.fdAvgScore = fdAvgScore;
	}

	public Integer getFdAvgRiches() {
		return fdAvgRiches;
	}

	public void setFdAvgRiches(Integer fdAvgRiches) {
		this.fdAvgRiches = fdAvgRiches;
	}

	public void clearScore (){
		this.fdAvgScore = 0;
		this.fdAvgRiches = 0;
		// These fields are inherited from KmsIntegralPersonRDetail. They are assigned Long zeros,
		// while the two averages above are Integer zeros.
		this.fdDocScore = 0L;
		this.fdDocRiches = 0L;
		this.fdExpScore = 0L;
		this.fdExpRiches = 0L; 
		this.fdOtherScore = 0L;
		this.fdOtherRiches = 0L;
		this.fdTotalScore = 0L;
		this.fdTotalRiches = 0L;
		this.fdUsedScore = 0L;
		this.fdUsedRiches = 0L;
	}
	
}
