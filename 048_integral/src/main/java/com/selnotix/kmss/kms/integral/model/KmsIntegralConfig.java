/*
 * Wraps the integral module's key-value settings from KmsBaseAppConfig with typed accessors.
 * Constructing with true runs init, which writes a default into each rating, introduce and
 * correction key whose stored value StringUtil.isNull reports as empty; for the other keys it
 * writes the stored value back unchanged. The getters then read those keys as maps, ints or dates,
 * and the date setters store text in a fixed pattern.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.kms.common.model.KmsBaseAppConfig;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KmsIntegralConfig extends KmsBaseAppConfig {
	public KmsIntegralConfig(boolean isInit) throws Exception {
		if (isInit) {
			init();
		}
	}

	protected void init() {
		// Defaults fall with the key index: evaluation0 to evaluation4 get 5 down to 1, introduce0
		// to introduce2 get 5, 3 and 1, and each correction count gets 1.
		String value = super.getValue("evaluation0");
		if (StringUtil.isNull(value)) {
			value = "5";
		}
		super.setValue("evaluation0", value);
		value = super.getValue("evaluation1");
		if (StringUtil.isNull(value)) {
			value = "4";
		}
		super.setValue("evaluation1", value);
		value = super.getValue("evaluation2");
		if (StringUtil.isNull(value)) {
			value = "3";
		}
		super.setValue("evaluation2", value);
		value = super.getValue("evaluation3");
		if (StringUtil.isNull(value)) {
			value = "2";
		}
		super.setValue("evaluation3", value);
		value = super.getValue("evaluation4");
		if (StringUtil.isNull(value)) {
			value = "1";
		}
		super.setValue("evaluation4", value);


		value = super.getValue("introduce0");
		if (StringUtil.isNull(value)) {
			value = "5";
		}
		super.setValue("introduce0", value);
		value = super.getValue("introduce1");
		if (StringUtil.isNull(value)) {
			value = "3";
		}
		super.setValue("introduce1", value);
		value = super.getValue("introduce2");
		if (StringUtil.isNull(value)) {
			value = "1";
		}
		super.setValue("introduce2", value);


		value = super.getValue("correctReadCount");
		if (StringUtil.isNull(value)) {
			value = "1";
		}
		super.setValue("correctReadCount", value);
		value = super.getValue("correctEvaluationCount");
		if (StringUtil.isNull(value)) {
			value = "1";
		}
		super.setValue("correctEvaluationCount", value);
		value = super.getValue("correctIntroduceCount");
		if (StringUtil.isNull(value)) {
			value = "1";
		}
		super.setValue("correctIntroduceCount", value);
	}

	/**
	 * Builds a new HashMap on each call, so changes made to it do not reach the stored settings.
	 */
	public Map<String, String> getEvaluations() {
		Map<String, String> map = new HashMap<>();
		map.put("evaluation0", getValue("evaluation0"));
		map.put("evaluation1", getValue("evaluation1"));
		map.put("evaluation2", getValue("evaluation2"));
		map.put("evaluation3", getValue("evaluation3"));
		map.put("evaluation4", getValue("evaluation4"));
		return map;
	}

	public Map<String, String> getIntroduce() {
		Map<String, String> map = new HashMap<>();
		map.put("introduce0", getValue("introduce0"));
		map.put("introduce1", getValue("introduce1"));
		map.put("introduce2", getValue("introduce2"));
		return map;
	}

	public int getCorrectReadCount() {
		// Integer.valueOf throws NumberFormatException when the stored text is not a whole number,
		// which can happen when a non-numeric value was stored through set().
		return Integer.valueOf(getValue("correctReadCount"));
	}

	public int getCorrectEvaluationCount() {
		return Integer.valueOf(getValue("correctEvaluationCount"));
	}

	public int getCorrectIntroduceCount() {
		return Integer.valueOf(getValue("correctIntroduceCount"));
	}

	/**
	 * Reads text in the yyyy-MM-dd HH:mm:ss pattern. The matching setter uses the same pattern, so
	 * milliseconds are lost on a round trip: 12:30:45.678 comes back as 12:30:45.000.
	 */
	public Date getIntegralMonthUpdateTime() {
		String strDate = getValue("integralMonthUpdateTime");
		return DateUtil.convertStringToDate(strDate,
				"yyyy-MM-dd HH:mm:ss");
	}

	public void setIntegralMonthUpdateTime(Date date) {
		setValue("integralMonthUpdateTime",
				DateUtil.convertDateToString(date, "yyyy-MM-dd HH:mm:ss"));
	}

	public Date getIntegralRankUpdateTime() {
		String strDate = getValue("integralRankUpdateTime");
		return DateUtil.convertStringToDate(strDate,
				"yyyy-MM-dd HH:mm:ss");
	}

	public void setIntegralRankUpdateTime(Date date) {
		setValue("integralRankUpdateTime",
				DateUtil.convertDateToString(date, "yyyy-MM-dd HH:mm:ss"));
	}

	public String getIntegralFdSpecialIds() {
		return getValue("fdSpecialIds");
	}

	/**
	 * Returns this so that calls can be chained, for example set("a", "1").set("b", "2").
	 */
	public KmsIntegralConfig set(String name, String value) {
		super.setValue(name, value);
		return this;
	}

	public String get(String name) {
		return super.getValue(name);
	}



}
