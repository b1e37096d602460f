/*
 * Holds a single string limit on how many search words the statistics cover, as a BaseForm with no
 * model class or mapping of its own.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.forms.BaseForm;

public class SystemFtsearchSearchWordsStatisticsForm extends BaseForm {

	/**
	 * Fixed so the serialized form of this class stays the same while its fields keep the same
	 * layout.
	 */
	private static final long serialVersionUID = 640202410341893731L;

	/**
	 * Stored as text; nothing here parses it or checks that it is a positive number.
	 */
	private String maxStatisticsWordsNum;

	public void setMaxStatisticsWordsNum(String maxStatisticsWordsNum) {
		this.maxStatisticsWordsNum = maxStatisticsWordsNum;
	}

	public String getMaxStatisticsWordsNum() {
		return maxStatisticsWordsNum;
	}

}
