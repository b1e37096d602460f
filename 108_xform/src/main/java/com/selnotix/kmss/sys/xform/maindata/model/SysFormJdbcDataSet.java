/*
 * Persistent model of a data set. It holds a subject, a key, an old string order and a new numeric
 * order, a data source, a SQL expression and a static SQL expression, a category, a safety flag,
 * and a lazily loaded data text. getFormClass and getToFormPropertyMap tell the form conversion to
 * target SysFormJdbcDataSetForm. They also flatten the category into plain form fields.
 */
package com.selnotix.kmss.sys.xform.maindata.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormJdbcDataSetForm;

/**
 * 数据集合
 */
public class SysFormJdbcDataSet extends BaseModel {

	// 标题
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	// 唯一标识
	protected String fdKey = null;
	// 显示顺序
	protected String fdOrder = null;
	// 显示顺序(新版本作用)
	protected Long fdNewOrder;
	// 数据源
	protected String fdDataSource;
	// SQL表达式
	protected String fdSqlExpression;
	// 分类
	protected SysFormJdbcDataSetCategory docCategory;
	// 数据
	protected String fdData;
	// 是否安全
	private Boolean fdIsSafe;
	/**
	 * Static, so one map is shared by every instance. It is volatile so that a map published by
	 * one thread is seen fully built by any other.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Long getFdNewOrder() {
		return fdNewOrder;
	}

	public void setFdNewOrder(Long fdNewOrder) {
		this.fdNewOrder = fdNewOrder;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdDataSource() {
		return fdDataSource;
	}

	public void setFdDataSource(String fdDataSource) {
		this.fdDataSource = fdDataSource;
	}

	public String getFdSqlExpression() {
		return fdSqlExpression;
	}

	public void setFdSqlExpression(String fdSqlExpression) {
		this.fdSqlExpression = fdSqlExpression;
	}

	public SysFormJdbcDataSetCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysFormJdbcDataSetCategory docCategory) {
		this.docCategory = docCategory;
	}

	/**
	 * Reads and writes go through the base class's lazy-field helpers, keyed by the name "fdData".
	 * The setter passes both the old and new values and stores whatever writeLazyField returns.
	 */
	public String getFdData() {
		return (String) readLazyField("fdData", this.fdData);
	}

	public void setFdData(String fdData) {
		this.fdData = (String) writeLazyField("fdData", this.fdData, fdData);
	}

	public Class getFormClass() {
		return SysFormJdbcDataSetForm.class;
	}

	public Boolean getFdIsSafe() {
		return fdIsSafe;
	}

	public void setFdIsSafe(Boolean fdIsSafe) {
		this.fdIsSafe = fdIsSafe;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built in a local variable and assigned only once it is complete. This means
		// no reader ever sees it half filled. Two threads may both build it on first use, and the
		// last assignment wins.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			// Adds the category's id and name as the flat form fields docCategoryId and
			// docCategoryName, on top of the base class's entries.
			map.put("docCategory.fdId", "docCategoryId");
			map.put("docCategory.fdName", "docCategoryName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	// SQL静态表达式
	protected String fdSqlExpressionTest;

	public String getFdSqlExpressionTest() {
		return fdSqlExpressionTest;
	}

	public void setFdSqlExpressionTest(String fdSqlExpressionTest) {
		this.fdSqlExpressionTest = fdSqlExpressionTest;
	}
}
