/*
 * Records, for a main agenda definition, which form fields supply an entry's begin time, end time,
 * subject, notifier, location and condition, each as an ID plus display-name pair, along with how
 * notifiers are chosen. These settings also exist as one JSON string: getFormulaJson regenerates
 * it from the fields on each call, and setFormulaJson reads a string back into them one pair at a
 * time. A lazily built static property map directs the model-to-form conversion to map each
 * ...FieldId property to a ...FieldFormula name for SysAgendaMainForm.
 */
package com.selnotix.kmss.sys.agenda.model;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.agenda.forms.SysAgendaMainForm;
import com.selnotix.kmss.util.StringUtil;

/**
 * SysAgendaCategory in this package has the same fields, JSON handling and property map, differing
 * only in its form class, so mirror any change made here in it.
 */
public class SysAgendaMain extends BaseCoreInnerModel {

	/**
	 * 开始时间字段ID
	 */
	protected String fdBeginTimeFieldId = null;
	/**
	 * 开始时间字段Name
	 */
	protected String fdBeginTimeFieldName = null;
	/**
	 * 结束时间字段ID
	 */
	protected String fdEndTimeFieldId = null;
	/**
	 * 结束时间字段Name
	 */
	protected String fdEndTimeFieldName = null;
	/**
	 * 主题字段ID
	 */
	protected String fdSubjectFieldId = null;
	/**
	 * 主题字段Name
	 */
	protected String fdSubjectFieldName = null;
	
	/**
	 * 下属执行人选择方式
	 */
	protected String fdNotifierSelectType = "formula";
	/**
	 * 下属执行人ID字段ID
	 */
	protected String fdNotifierIdFieldId = null;
	/**
	 * 下属执行人ID字段Name
	 */
	protected String fdNotifierIdFieldName = null;
	
	/**
	 * 位置字段ID
	 */
	protected String fdLocateFieldId = null;
	/**
	 * 位置字段Name
	 */
	protected String fdLocateFieldName = null;
	
	/**
	 * 条件字段ID
	 */
	protected String fdConditionFieldId = null;
	/**
	 * 条件字段Name
	 */
	protected String fdConditionFieldName = null;
	
	/**
	 * Holds the most recent JSON text generated or assigned; getFormulaJson always replaces it
	 * from the fields before returning, so it never yields text exactly as passed to
	 * setFormulaJson.
	 */
	protected String formulaJson = null;

	/**
	 * 获取公式定义JSON
	 */
	public String getFormulaJson() {
		// A new object is filled from all thirteen fields each time, so values set through the
		// individual setters show up immediately. fastjson's default serialization drops keys
		// whose value is null; for example, if only the subject pair and the default selection
		// type are set, the output holds those three keys.
		JSONObject json = new JSONObject();
		json.put("fdBeginTimeFieldId", fdBeginTimeFieldId);
		json.put("fdBeginTimeFieldName", fdBeginTimeFieldName);
		json.put("fdEndTimeFieldId", fdEndTimeFieldId);
		json.put("fdEndTimeFieldName", fdEndTimeFieldName);
		json.put("fdNotifierSelectType", fdNotifierSelectType);
		json.put("fdNotifierIdFieldId", fdNotifierIdFieldId);
		json.put("fdNotifierIdFieldName", fdNotifierIdFieldName);
		json.put("fdSubjectFieldId", fdSubjectFieldId);
		json.put("fdSubjectFieldName", fdSubjectFieldName);
		json.put("fdLocateFieldId", fdLocateFieldId);
		json.put("fdLocateFieldName", fdLocateFieldName);
		json.put("fdConditionFieldId", fdConditionFieldId);
		json.put("fdConditionFieldName", fdConditionFieldName);
		formulaJson = json.toString();
		return formulaJson;
	}

	/**
	 * 设置公式定义JSON
	 * @param formulaJson
	 */
	public void setFormulaJson(String formulaJson) {
		// The text is assigned before it is parsed, so it remains stored even if parseObject
		// throws on malformed JSON. When StringUtil.isNotNull rejects the input, no field is
		// touched.
		this.formulaJson = formulaJson;
		if(StringUtil.isNotNull(formulaJson)){
			JSONObject json = JSONObject.parseObject(formulaJson);
			// Skips field updates when parsing yields null rather than an object.
			if(json!=null){
				// A pair is overwritten only when both its ID and name keys exist, so a partial
				// document merges: {"fdEndTimeFieldName":"y"} by itself leaves both end-time
				// fields unchanged. A present key whose value is null sets its field to null.
				if(json.containsKey("fdBeginTimeFieldId") && json.containsKey("fdBeginTimeFieldName")){
					this.fdBeginTimeFieldId = json.getString("fdBeginTimeFieldId");
					this.fdBeginTimeFieldName = json.getString("fdBeginTimeFieldName");
				}
				if(json.containsKey("fdEndTimeFieldId") && json.containsKey("fdEndTimeFieldName")){
					this.fdEndTimeFieldId = json.getString("fdEndTimeFieldId");
					this.fdEndTimeFieldName = json.getString("fdEndTimeFieldName");
				}
				// The selection type is read on its own; without the key the existing value,
				// "formula" by default, remains.
				if(json.containsKey("fdNotifierSelectType")){
					this.fdNotifierSelectType = json.getString("fdNotifierSelectType");
				}
				if(json.containsKey("fdNotifierIdFieldId") && json.containsKey("fdNotifierIdFieldName")){
					this.fdNotifierIdFieldId = json.getString("fdNotifierIdFieldId");
					this.fdNotifierIdFieldName = json.getString("fdNotifierIdFieldName");
				}
				if(json.containsKey("fdLocateFieldId") && json.containsKey("fdLocateFieldName")){
					this.fdLocateFieldId = json.getString("fdLocateFieldId");
					this.fdLocateFieldName = json.getString("fdLocateFieldName");
				}
				// Every block updates a separate pair of fields, so reordering these blocks would
				// not change the outcome.
				if(json.containsKey("fdSubjectFieldId") && json.containsKey("fdSubjectFieldName")){
					this.fdSubjectFieldId = json.getString("fdSubjectFieldId");
					this.fdSubjectFieldName = json.getString("fdSubjectFieldName");
				}
				if(json.containsKey("fdConditionFieldId") && json.containsKey("fdConditionFieldName")){
					this.fdConditionFieldId = json.getString("fdConditionFieldId");
					this.fdConditionFieldName = json.getString("fdConditionFieldName");
				}
			}
		}
	}

    public String getFdBeginTimeFieldId() {
		return fdBeginTimeFieldId;
	}

    public void setFdBeginTimeFieldId(String fdBeginTimeFieldId) {
		this.fdBeginTimeFieldId = fdBeginTimeFieldId;
	}

    public String getFdBeginTimeFieldName() {
		return fdBeginTimeFieldName;
	}

    public void setFdBeginTimeFieldName(String fdBeginTimeFieldName) {
		this.fdBeginTimeFieldName = fdBeginTimeFieldName;
	}

    public String getFdEndTimeFieldId() {
		return fdEndTimeFieldId;
	}

    public void setFdEndTimeFieldId(String fdEndTimeFieldId) {
		this.fdEndTimeFieldId = fdEndTimeFieldId;
	}

    public String getFdEndTimeFieldName() {
		return fdEndTimeFieldName;
	}

    public void setFdEndTimeFieldName(String fdEndTimeFieldName) {
		this.fdEndTimeFieldName = fdEndTimeFieldName;
	}

	public String getFdSubjectFieldId() {
		return fdSubjectFieldId;
	}

	public void setFdSubjectFieldId(String fdSubjectFieldId) {
		this.fdSubjectFieldId = fdSubjectFieldId;
	}

	public String getFdSubjectFieldName() {
		return fdSubjectFieldName;
	}

	public void setFdSubjectFieldName(String fdSubjectFieldName) {
		this.fdSubjectFieldName = fdSubjectFieldName;
	}

	public String getFdNotifierSelectType() {
		return fdNotifierSelectType;
	}

	public void setFdNotifierSelectType(String fdNotifierSelectType) {
		this.fdNotifierSelectType = fdNotifierSelectType;
	}

	public String getFdNotifierIdFieldId() {
		return fdNotifierIdFieldId;
	}

	public void setFdNotifierIdFieldId(String fdNotifierIdFieldId) {
		this.fdNotifierIdFieldId = fdNotifierIdFieldId;
	}

	public String getFdNotifierIdFieldName() {
		return fdNotifierIdFieldName;
	}

	public void setFdNotifierIdFieldName(String fdNotifierIdFieldName) {
		this.fdNotifierIdFieldName = fdNotifierIdFieldName;
	}

    public String getFdLocateFieldId() {
		return fdLocateFieldId;
	}

    public void setFdLocateFieldId(String fdLocateFieldId) {
		this.fdLocateFieldId = fdLocateFieldId;
	}

    public String getFdLocateFieldName() {
		return fdLocateFieldName;
	}

	public void setFdLocateFieldName(String fdLocateFieldName) {
		this.fdLocateFieldName = fdLocateFieldName;
	}

    public String getFdConditionFieldId() {
		return fdConditionFieldId;
	}

    public void setFdConditionFieldId(String fdConditionFieldId) {
		this.fdConditionFieldId = fdConditionFieldId;
	}

    public String getFdConditionFieldName() {
		return fdConditionFieldName;
	}

    public void setFdConditionFieldName(String fdConditionFieldName) {
		this.fdConditionFieldName = fdConditionFieldName;
	}

	@Override
    public Class getFormClass() {
		return SysAgendaMainForm.class;
	}

	private static volatile ModelToFormPropertyMap toFormPropertyMap;
	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		// Created on first request and then reused by all instances via the static field; volatile
		// makes the completed map visible across threads. Concurrent first calls may each build a
		// map, which does no harm since the contents match and whichever assignment comes last is
		// kept.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Base mappings are copied first so the entries put afterwards override any inherited
			// entry with the same key.
			map.putAll(super.getToFormPropertyMap());
			// Only the ...FieldId properties are mapped, each to its ...FieldFormula name; no
			// entry is added here for the ...FieldName properties.
			map.put("fdBeginTimeFieldId", "fdBeginTimeFieldFormula");
			map.put("fdEndTimeFieldId", "fdEndTimeFieldFormula");
			map.put("fdSubjectFieldId", "fdSubjectFieldFormula");
			map.put("fdNotifierIdFieldId", "fdNotifierIdFieldFormula");
			map.put("fdLocateFieldId", "fdLocateFieldFormula");
			map.put("fdConditionFieldId", "fdConditionFieldFormula");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
