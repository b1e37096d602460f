/*
 * Web form for a data set record that keeps every field as a String for request binding. reset
 * clears all of them before the base reset, so a reused instance carries no old values. Conversion
 * to SysFormJdbcDataSet uses the base property map plus one rule that turns docCategoryId into a
 * reference to the category model.
 */
package com.selnotix.kmss.sys.xform.maindata.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSet;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据集合表单
 */
@SuppressWarnings("serial")
public class SysFormJdbcDataSetForm extends ExtendForm {

	// 标题
	protected String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	// 唯一标识
	protected String fdKey = null;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	// 显示顺序
	protected String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	// 显示顺序(新版本作用)
	protected String fdNewOrder = null;

	public String getFdNewOrder() {
		return fdNewOrder;
	}

	public void setFdNewOrder(String fdNewOrder) {
		this.fdNewOrder = fdNewOrder;
	}

	// 数据源
	protected String fdDataSource = null;

	public String getFdDataSource() {
		return fdDataSource;
	}

	public void setFdDataSource(String fdDataSource) {
		this.fdDataSource = fdDataSource;
	}

	// SQL表达式
	protected String fdSqlExpression = null;

	public String getFdSqlExpression() {
		return fdSqlExpression;
	}

	public void setFdSqlExpression(String fdSqlExpression) {
		this.fdSqlExpression = fdSqlExpression;
	}

	// SQL静态表达式
	protected String fdSqlExpressionTest = null;

	public String getFdSqlExpressionTest() {
		return fdSqlExpressionTest;
	}

	public void setFdSqlExpressionTest(String fdSqlExpressionTest) {
		this.fdSqlExpressionTest = fdSqlExpressionTest;
	}

	// 数据
	protected String fdData = null;

	public String getFdData() {
		return fdData;
	}

	public void setFdData(String fdData) {
		this.fdData = fdData;
	}

	// 是否安全
	protected String fdIsSafe = null;

	public String getFdIsSafe() {
		return fdIsSafe;
	}

	public void setFdIsSafe(String fdIsSafe) {
		this.fdIsSafe = fdIsSafe;
	}

	// 分类ID
	protected String docCategoryId = null;

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	// 分类名称
	protected String docCategoryName = null;

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	@Override
	public Class getModelClass() {
		return SysFormJdbcDataSet.class;
	}

	/**
	 * Clears this class's fields first, then lets the base class reset its own.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		fdKey = null;
		fdOrder = null;
		fdNewOrder = null;
		fdDataSource = null;
		fdSqlExpression = null;
		fdSqlExpressionTest = null;
		fdData = null;
		fdIsSafe = null;
		docCategoryId = null;
		docCategoryName = null;
		super.reset(mapping, request);
	}

	/**
	 * Static, so the one map is shared by every instance of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call only; later calls return the same map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The base entries are copied first so the docCategoryId rule is added on top of them
			// and replaces any base entry under that key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The convertor resolves the submitted ID to a SysFormJdbcDataSetCategory and sets it
			// as the model's docCategory.
			toModelPropertyMap.put("docCategoryId",
					new FormConvertor_IDToModel("docCategory",
							SysFormJdbcDataSetCategory.class));
		}
		return toModelPropertyMap;
	}
}
