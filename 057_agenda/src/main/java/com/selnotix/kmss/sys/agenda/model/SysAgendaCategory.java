/*
 * Records, for an agenda category, which form fields supply an entry's begin time, end time,
 * subject, notifier, location and condition, each as an ID plus display-name pair, along with how
 * notifiers are chosen. The same settings also travel as one JSON string: getFormulaJson rebuilds
 * it from the fields on every call, and setFormulaJson parses a string back into them pair by
 * pair. A lazily built static property map tells the model-to-form conversion to map each
 * ...FieldId property to a ...FieldFormula name for SysAgendaCategoryForm.
 */
package com.selnotix.kmss.sys.agenda.model;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.agenda.forms.SysAgendaCategoryForm;
import com.selnotix.kmss.util.StringUtil;

/**
 * SysAgendaMain in this package has the same fields, JSON round trip and property map, differing
 * only in its form class, so keep both in step when editing either.
 */
public class SysAgendaCategory extends BaseCoreInnerModel {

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
	 * Holds the last JSON text produced or assigned; it acts only as a cache, since getFormulaJson
	 * overwrites it from the fields before returning, so text given to setFormulaJson is never
	 * handed back verbatim.
	 */
	protected String formulaJson = null;

	/**
	 * 获取公式定义JSON
	 */
	public String getFormulaJson() {
		// Builds a fresh object from all thirteen fields on each call, so the result reflects
		// changes made through the plain setters too. Under fastjson's default serialization, keys
		// whose field is null are left out; for example, a category with only the begin-time pair
		// set yields just those two keys plus fdNotifierSelectType.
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
		// The raw text is stored before parsing, so it stays assigned even when parseObject throws
		// on malformed JSON. Input that StringUtil.isNotNull rejects leaves every field as it was.
		this.formulaJson = formulaJson;
		if(StringUtil.isNotNull(formulaJson)){
			JSONObject json = JSONObject.parseObject(formulaJson);
			// Guards against parseObject returning null instead of an object.
			if(json!=null){
				// Each ID/name pair is copied only when both keys are present, so partial JSON
				// merges into the current values: {"fdBeginTimeFieldId":"x"} alone changes neither
				// begin-time field. A key that is present with a null value does clear its field.
				if(json.containsKey("fdBeginTimeFieldId") && json.containsKey("fdBeginTimeFieldName")){
					this.fdBeginTimeFieldId = json.getString("fdBeginTimeFieldId");
					this.fdBeginTimeFieldName = json.getString("fdBeginTimeFieldName");
				}
				if(json.containsKey("fdEndTimeFieldId") && json.containsKey("fdEndTimeFieldName")){
					this.fdEndTimeFieldId = json.getString("fdEndTimeFieldId");
					this.fdEndTimeFieldName = json.getString("fdEndTimeFieldName");
				}
				// The selection type is a single key; when it is absent the current value,
				// initially "formula", is kept.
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
				// Each block writes its own pair of fields, so the order of these blocks has no
				// effect on the result.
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
		return SysAgendaCategoryForm.class;
	}

	private static volatile ModelToFormPropertyMap toFormPropertyMap;
	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built on first use and shared by every instance through the static field, and
		// volatile lets other threads see it fully filled. Two threads racing here may each build
		// one, which does no harm because both contain the same entries and the last assignment
		// wins.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Inherited mappings go in first, so any entry put below replaces a base entry with
			// the same key.
			map.putAll(super.getToFormPropertyMap());
			// Only the ...FieldId properties are redirected, each to its ...FieldFormula name; the
			// ...FieldName properties get no entry here.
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
