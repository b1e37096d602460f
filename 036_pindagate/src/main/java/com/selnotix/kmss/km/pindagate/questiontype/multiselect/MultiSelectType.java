/*
 * Extends the single-select question definition with minimum and maximum selection counts, both 0
 * unless set; the helper and statistic classes build it from the question's JSON definition via
 * JSONObject.toBean.
 */
package com.selnotix.kmss.km.pindagate.questiontype.multiselect;

import com.selnotix.kmss.km.pindagate.questiontype.singleselect.SingleSelectType;

public class MultiSelectType extends SingleSelectType {



	/*
	 * 最少选择项数
	 */
	private int minSelectNumber;


	/**
	 * 最多选择项数
	 */
	private int maxSelectNumber;

	public int getMinSelectNumber() {
		return minSelectNumber;
	}

	public void setMinSelectNumber(int minSelectNumber) {
		this.minSelectNumber = minSelectNumber;
	}

	public int getMaxSelectNumber() {
		return maxSelectNumber;
	}

	public void setMaxSelectNumber(int maxSelectNumber) {
		this.maxSelectNumber = maxSelectNumber;
	}


}
