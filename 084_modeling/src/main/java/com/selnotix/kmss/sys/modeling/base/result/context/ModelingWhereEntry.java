/*
 * Serializable value object for one filter condition: its operator, up to three value strings, a
 * null-query flag, an optional predefined name, and links to a ModelingConditionEntry and a
 * ModelingPropertyWithJoin. The getters for operate and propertyType fill gaps with defaults.
 * isIllegalValue and isEmptyQuery classify whether the entry carries anything to filter on.
 */
package com.selnotix.kmss.sys.modeling.base.result.context;

import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;

public class ModelingWhereEntry implements Serializable {

	private static final long serialVersionUID = -800248225945652015L;

	private Integer index;

	private ModelingConditionEntry entry;

	private String predefinedName;

	/**
	 * Starts false. isIllegalValue treats true as enough to make the entry legal, and isEmptyQuery
	 * treats true as an empty query.
	 */
	private Boolean nullQuery = false;

	private String value;

	private String valueFirst;

	private String valueSecond;

	private boolean includeSub = false;

	private String operate ;
	private String propertyType ;
	private String propertyName ;

	private Integer runningIndex;

	private String whereType;

	private ModelingPropertyWithJoin propertyWithJoin;

	private Boolean isQueryAddrFdName = false;

	public ModelingWhereEntry(){}

	public ModelingWhereEntry( Integer index ){
		this.index = index;
	}

	/**
	 * The value-taking constructors all set nullQuery to false explicitly. They differ only in how
	 * many of value, valueFirst and valueSecond they fill.
	 */
	public ModelingWhereEntry( Integer index, String value, String operate){
		this.index = index;
		this.nullQuery = false;
		this.value = value ;
		this.operate = operate;
	}

	public ModelingWhereEntry( Integer index, String value, String valueFirst, String operate){
		this.index = index;
		this.nullQuery = false;
		this.value = value ;
		this.valueFirst = valueFirst;
		this.operate = operate;
	}

	public ModelingWhereEntry( Integer index, String value, String valueFirst, String valueSecond, String operate){
		this.index = index;
		this.nullQuery = false;
		this.value = value ;
		this.valueFirst = valueFirst;
		this.valueSecond = valueSecond;
		this.operate = operate;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public Boolean getNullQuery() {
		return nullQuery;
	}

	public void setNullQuery(Boolean nullQuery) {
		this.nullQuery = nullQuery;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValueFirst() {
		return valueFirst;
	}

	public void setValueFirst(String valueFirst) {
		this.valueFirst = valueFirst;
	}

	public String getValueSecond() {
		return valueSecond;
	}

	public void setValueSecond(String valueSecond) {
		this.valueSecond = valueSecond;
	}

	/**
	 * A null or empty operator is replaced with "=" and written back to the field. After the first
	 * call, the entry keeps "=" as its stored operator.
	 */
	public String getOperate() {
		if(StringUtil.isNull(this.operate)){
			this.operate = "=";
		}
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public ModelingConditionEntry getEntry() {
		return entry;
	}

	public void setEntry(ModelingConditionEntry entry) {
		this.entry = entry;
	}

	/**
	 * An explicitly set type wins. Only when none was set does the linked condition entry's type
	 * apply, and the result is null when neither exists.
	 */
	public String getPropertyType() {
		if(propertyType==null && entry!=null){
			return entry.getType();
		}
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public Integer getRunningIndex() {
		return runningIndex;
	}

	public void setRunningIndex(Integer runningIndex) {
		this.runningIndex = runningIndex;
	}

	public String getWhereType() {
		return whereType;
	}

	public void setWhereType(String whereType) {
		this.whereType = whereType;
	}

	public boolean isIncludeSub() {
		return includeSub;
	}

	public void setIncludeSub(boolean includeSub) {
		this.includeSub = includeSub;
	}

	public String getPredefinedName() {
		return predefinedName;
	}

	public void setPredefinedName(String predefinedName) {
		this.predefinedName = predefinedName;
	}

	public ModelingPropertyWithJoin getpropertyWithJoin() {
		return propertyWithJoin;
	}

	public void setpropertyWithJoin(ModelingPropertyWithJoin propertyWithJoin) {
		this.propertyWithJoin = propertyWithJoin;
	}

	public Boolean getQueryAddrFdName() {
		return isQueryAddrFdName;
	}

	public void setQueryAddrFdName(Boolean queryAddrFdName) {
		isQueryAddrFdName = queryAddrFdName;
	}

	/**
	 * True only when predefinedName and all three value strings are empty and nullQuery is false,
	 * meaning the entry has nothing to filter by. Example: a value of "5" on its own makes the
	 * entry legal.
	 */
	public boolean isIllegalValue() {
		if(StringUtil.isNull(this.predefinedName)
				&& StringUtil.isNull(this.value)
				&& StringUtil.isNull(this.valueFirst)
				&& StringUtil.isNull(this.valueSecond)
				&& !this.nullQuery){
			return true;
		}
		return false;
	}

	/**
	 * The branches are checked in order: nullQuery is true, then a value that trims to empty, then
	 * a null value with nullQuery false. Example: value "  " yields true; value "x" with nullQuery
	 * false yields false.
	 */
	public boolean isEmptyQuery() {
		Boolean flag = false;
		if(this.nullQuery != null && this.nullQuery){
			flag = true;
		}else if(this.value!=null && "".equals(this.value.trim())){
			flag = true;
		}else if(!this.nullQuery && this.value==null){
			flag = true;
		}
		return flag;
	}
}
