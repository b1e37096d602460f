/*
 * Web form for a template change history entry, bound to LbpmTemplateChangeHistory. Besides a date
 * range, a type and a default flag, it holds three ID/name pairs: creator, fdMain and fdCommon.
 * The three IDs get ID converters in the shared property map, pointing at SysOrgElement for the
 * creator and at LbpmTemplate for both fdMain and fdCommon. The name halves get no converter.
 * reset nulls all ten fields, and the map is built on first use and reused after that.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplateChangeHistory;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmTemplateChangeHistoryForm extends ExtendForm {

	/**
	 * Fixed serialization version for this form class.
	 */
	private static final long serialVersionUID = 168917324963670216L;

	// 开始日期
	protected String fdStartDate = null;

	public String getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(String fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	// 结束日期
	protected String fdEndDate = null;

	public String getFdEndDate() {
		return fdEndDate;
	}

	public void setFdEndDate(String fdEndDate) {
		this.fdEndDate = fdEndDate;
	}

	// 单据类型
	protected String fdType = null;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	// 是否为默认流程（是，否）
	protected String fdIsDefault = null;

	public String getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(String fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

	// 创建者ID
	protected String fdCreatorId = null;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	// 创建者Name
	protected String fdCreatorName = null;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	// 流程编码ID
	protected String fdMainId = null;

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	// 流程编码Name
	protected String fdMainName = null;

	public String getFdMainName() {
		return fdMainName;
	}

	public void setFdMainName(String fdMainName) {
		this.fdMainName = fdMainName;
	}

	// 流程模板ID
	protected String fdCommonId = null;

	public String getFdCommonId() {
		return fdCommonId;
	}

	public void setFdCommonId(String fdCommonId) {
		this.fdCommonId = fdCommonId;
	}

	// 流程模板Name
	protected String fdCommonName = null;

	public String getFdCommonName() {
		return fdCommonName;
	}

	public void setFdCommonName(String fdCommonName) {
		this.fdCommonName = fdCommonName;
	}
	
	/**
	 * Clears all ten fields, including the three ID/name pairs, before the parent's reset; every
	 * new field must be added here, or it keeps its value on a reused form.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {	
				fdStartDate = null;
				fdEndDate = null;
				fdType = null;
				fdIsDefault = null;
				fdCreatorId = null;
				fdCreatorName = null;
				fdMainId = null;
				fdMainName = null;
				fdCommonId = null;
				fdCommonName = null;
		super.reset(mapping, request);
	}
	
	@Override
	public Class<?> getModelClass() {
		
		return LbpmTemplateChangeHistory.class;
	}

	/**
	 * One static map for all instances, filled on the first getToModelPropertyMap call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The parent's entries are copied first, and the three ID converters are added after them;
		// later calls return the cached map directly.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// Creator ID converter: form value fdCreatorId, target property fdCreator, class
			// SysOrgElement.
			toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel("fdCreator", SysOrgElement.class));
			// fdMainId and fdCommonId both refer to LbpmTemplate but fill separate properties,
			// fdMain and fdCommon.
			toModelPropertyMap.put("fdMainId", new FormConvertor_IDToModel("fdMain", LbpmTemplate.class));
			toModelPropertyMap.put("fdCommonId", new FormConvertor_IDToModel("fdCommon", LbpmTemplate.class));
		}
		return toModelPropertyMap;
	}

}
