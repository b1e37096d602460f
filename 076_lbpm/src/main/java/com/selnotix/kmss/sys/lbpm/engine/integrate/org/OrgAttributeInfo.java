/*
 * Holds the inputs for resolving an organization attribute: a selector type string, the handler ID
 * string, and the model and base organization element used in the calculation, plus an optional
 * node ID. The three-argument constructor delegates to the four-argument one with the "org"
 * selector. SelectType pairs each selector constant with its string value.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.org;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 获取组织属性信息(使用、解析的父类)
 * 
 */
public class OrgAttributeInfo {

	// 组织选择器：组织
	public static final String SELECTTYPE_ORG = "org";
	// 组织选择器：表达式
	public static final String SELECTTYPE_FORMULA = "formula";
	// 组织选择器：矩阵
	public static final String SELECTTYPE_MATRIX = "matrix";
	// 组织选择器：规则
	public static final String SELECTTYPE_RULE = "rule";

	public static enum SelectType {
		Org(SELECTTYPE_ORG), Formula(SELECTTYPE_FORMULA), Matrix(SELECTTYPE_MATRIX), Rule(SELECTTYPE_RULE);
		private String v;

		private SelectType(String v) {
			this.v = v;
		}

		/**
		 * Returns the lowercase selector string, such as "matrix" for Matrix, rather than the
		 * constant name, so it matches the values held by selectType.
		 */
		public String toString() {
			return v;
		}
	}

	/**
	 * Stores each argument as given with no checks, so any of them may be null.
	 */
	public OrgAttributeInfo(String selectType, String handlerIds, IBaseModel model, SysOrgElement baseOrgElement) {
		this.selectType = selectType;
		this.handlerIds = handlerIds;
		this.model = model;
		this.baseOrgElement = baseOrgElement;
	}

	/**
	 * Use this when the handlers are given directly as organization IDs; the selector type becomes
	 * SELECTTYPE_ORG.
	 */
	public OrgAttributeInfo(String handlerIds, IBaseModel model, SysOrgElement baseOrgElement) {
		this(SELECTTYPE_ORG, handlerIds, model, baseOrgElement);
	}

	public IBaseModel getModel() {
		return model;
	}

	public void setModel(IBaseModel model) {
		this.model = model;
	}

	public SysOrgElement getBaseOrgElement() {
		return baseOrgElement;
	}

	public void setBaseOrgElement(SysOrgElement baseOrgElement) {
		this.baseOrgElement = baseOrgElement;
	}

	public String getSelectType() {
		return selectType;
	}

	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}

	public String getHandlerIds() {
		return handlerIds;
	}

	public void setHandlerIds(String handlerIds) {
		this.handlerIds = handlerIds;
	}

	// 处理人ID串 分号隔开
	private String handlerIds;
	/**
	 * Neither constructor sets this, so it stays null until setNodeId is called.
	 */
	private String nodeId;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	// 组织选择器类型
	private String selectType;
	// 计算需要用到的模型
	private IBaseModel model;
	// 计算需要用到的组织
	private SysOrgElement baseOrgElement;
}
