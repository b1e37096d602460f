/*
 * Holds an external query's settings, either parsed from a JSON string with fastjson or filled
 * through setters after the no-argument constructor. The parsing constructor copies each known key
 * only when it is present, so every setting missing from the JSON stays null. Every value is kept
 * as a string except endTime, which is converted to a Date. The class does no checking or
 * defaulting beyond this, so callers interpret the flags and field lists.
 */
package com.selnotix.kmss.sys.modeling.base.application.jmodel.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;

/**
 * 外部查询配置类
 *
 */
public class ExternalQueryConfig {

	// 是否启用
	private String isEnable;

	// 结束时间
	private Date endTime;

	// 是否启用数据过滤
	private String isDataFilter;

	// 嵌套类型
	private String dataFilterWhereType;

	// 嵌套的条件
	private String dataFilterWhere;

	// 过滤之后的条件
	private String dataFilterWhereFormat;

	// 标题字段
	private String mobileTitleField;

	//标题文本
	private String mobileTitleText;

	// 显示的条件类型 : 全部满足/任一满足
	private String displayType;

	// 结果集显示字段
	private String displayField;

	// 结果集显示字段文本
	private String displayText;

	// 查询条件字段
	private String conditionField;

	// 查询条件字段文本集合
	private String conditionText;


	/**
	 * Leaves every setting null.
	 */
	public ExternalQueryConfig() {
	}

	/**
	 * Exceptions from parsing the JSON or converting endTime reach the caller; a key present with
	 * a JSON null value also yields null.
	 */
	public ExternalQueryConfig(String jsonStr) throws Exception {
		JSONObject jsonObject = JSON.parseObject(jsonStr);

		if (jsonObject.containsKey("isEnable")) {
			this.isEnable = jsonObject.getString("isEnable");
		}
		// endTime is converted with DateUtil, so its text must be in a format that helper accepts.
		if (jsonObject.containsKey("endTime")) {
			String endTimeStr = jsonObject.getString("endTime");
			this.endTime = DateUtil.convertStringToDate(endTimeStr);
		}
		// isDataFilter is a string flag, not a boolean. The where type, raw where and formatted
		// where keys that follow are read independently, so one can be set while the others stay
		// null.
		if (jsonObject.containsKey("isDataFilter")) {
			this.isDataFilter = jsonObject.getString("isDataFilter");
		}
		if (jsonObject.containsKey("dataFilterWhereType")) {
			this.dataFilterWhereType = jsonObject.getString("dataFilterWhereType");
		}
		if (jsonObject.containsKey("dataFilterWhere")) {
			this.dataFilterWhere = jsonObject.getString("dataFilterWhere");
		}
		if (jsonObject.containsKey("dataFilterWhereFormat")) {
			this.dataFilterWhereFormat = jsonObject.getString("dataFilterWhereFormat");
		}
		// The mobile title field and its display text are kept as two separate strings.
		if (jsonObject.containsKey("mobileTitleField")) {
			this.mobileTitleField = jsonObject.getString("mobileTitleField");
		}
		if (jsonObject.containsKey("mobileTitleText")) {
			this.mobileTitleText = jsonObject.getString("mobileTitleText");
		}
		// displayType is text; ModelingExternalQueryConstant defines "0" for all conditions met
		// and "1" for any condition met.
		if (jsonObject.containsKey("displayType")) {
			this.displayType = jsonObject.getString("displayType");
		}
		// Display and condition fields and their texts are stored as raw strings, without
		// splitting or validation.
		if (jsonObject.containsKey("displayField")) {
			this.displayField = jsonObject.getString("displayField");
		}
		if (jsonObject.containsKey("displayText")) {
			this.displayText = jsonObject.getString("displayText");
		}
		if (jsonObject.containsKey("conditionField")) {
			this.conditionField = jsonObject.getString("conditionField");
		}
		if (jsonObject.containsKey("conditionText")) {
			this.conditionText = jsonObject.getString("conditionText");
		}

	}

	public String getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(String isEnable) {
		this.isEnable = isEnable;
	}

	/**
	 * Returns null when the JSON had no endTime key.
	 */
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getIsDataFilter() {
		return isDataFilter;
	}

	public void setIsDataFilter(String isDataFilter) {
		this.isDataFilter = isDataFilter;
	}

	public String getDataFilterWhereType() {
		return dataFilterWhereType;
	}

	public void setDataFilterWhereType(String dataFilterWhereType) {
		this.dataFilterWhereType = dataFilterWhereType;
	}

	public String getDataFilterWhere() {
		return dataFilterWhere;
	}

	public void setDataFilterWhere(String dataFilterWhere) {
		this.dataFilterWhere = dataFilterWhere;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getDisplayField() {
		return displayField;
	}

	public void setDisplayField(String displayField) {
		this.displayField = displayField;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getConditionField() {
		return conditionField;
	}

	public void setConditionField(String conditionField) {
		this.conditionField = conditionField;
	}

	public String getConditionText() {
		return conditionText;
	}

	public void setConditionText(String conditionText) {
		this.conditionText = conditionText;
	}

	/**
	 * These accessors sit after the others but belong to the data filter settings read from the
	 * JSON.
	 */
	public String getDataFilterWhereFormat() {
		return dataFilterWhereFormat;
	}

	public void setDataFilterWhereFormat(String dataFilterWhereFormat) {
		this.dataFilterWhereFormat = dataFilterWhereFormat;
	}

	public String getMobileTitleField() {
		return mobileTitleField;
	}

	public void setMobileTitleField(String mobileTitleField) {
		this.mobileTitleField = mobileTitleField;
	}

	public String getMobileTitleText() {
		return mobileTitleText;
	}

	public void setMobileTitleText(String mobileTitleText) {
		this.mobileTitleText = mobileTitleText;
	}
}
