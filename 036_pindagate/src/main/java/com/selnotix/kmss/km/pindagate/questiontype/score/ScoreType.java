/*
 * Score question definition: the single-select definition plus a showAverage flag that decides
 * whether statisticsScore computes an average.
 */
package com.selnotix.kmss.km.pindagate.questiontype.score;

import com.selnotix.kmss.km.pindagate.questiontype.singleselect.SingleSelectType;

/**
 * 数字打分题
 * <p>
 *    继承自单选题
 * </p>
 */
public class ScoreType extends SingleSelectType{
	
	private boolean showAverage = false;
	
	public boolean isShowAverage() {
		return showAverage;
	}
	
	public void setShowAverage(boolean showAverage) {
		this.showAverage = showAverage;
	}
}
