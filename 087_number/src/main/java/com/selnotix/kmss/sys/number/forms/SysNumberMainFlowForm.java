/*
 * Web form for one flow record of a numbering main record, holding its content, flow number, limit
 * settings and the main record's id. The main record's display name is resolved on first read
 * through the mapping and flow services. The id is turned into the SysNumberMain association when
 * the form is copied to the model.
 */
package com.selnotix.kmss.sys.number.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysNumberMainFlowForm  extends BaseCoreInnerForm {

	private static final long serialVersionUID = -2964312521235544895L;

	protected String fdContentSimple = null;

	public String getFdContentSimple() {
		return this.fdContentSimple;
	}

	public void setFdContentSimple(String fdContentSimple) {
		this.fdContentSimple = fdContentSimple;
	}

	protected String fdContentSimpleClob;

	public String getFdContentSimpleClob() {
		return fdContentSimpleClob;
	}

	public void setFdContentSimpleClob(String fdContentSimpleClob) {
		this.fdContentSimpleClob = fdContentSimpleClob;
	}

	protected String fdFlowNum = null;

	public String getFdFlowNum() {
		return this.fdFlowNum;
	}

	public void setFdFlowNum(String fdFlowNum) {
		this.fdFlowNum = fdFlowNum;
	}

	protected String fdNumberMainId = null;

	public String getFdNumberMainId() {
		return this.fdNumberMainId;
	}

	public void setFdNumberMainId(String fdNumberMainId) {
		this.fdNumberMainId = fdNumberMainId;
	}

	protected String fdNumberMainName = null;
	
	/**
	 * Shared by all instances and built on first use. Two threads may each build one, but each
	 * writes a complete map through the volatile field.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	protected String fdVirtualNumberValue;
	protected String fdLimits;
	protected String fdLimitsValue;
	protected String fdFlowNumberContent;
	public String getFdNumberMainName() {
		// Resolves only while no name is set. The first mapping whose fdNumber id matches
		// fdNumberMainId supplies a model name and id, and the flow service turns these into the
		// linked model's name. That name is cached through the setter for later calls.
		if (StringUtil.isNull(this.fdNumberMainName)) {
			ISysNumberMainMappService sysNumberMainMappService = (ISysNumberMainMappService) SpringBeanUtil.getBean("sysNumberMainMappService");
			Object obj = null;
			try {
				String mainId = this.getFdNumberMainId();
				// escape quotes so the id cannot break out of the HQL literal
				obj = sysNumberMainMappService.findFirstOne(
						"fdNumber.fdId='" + (mainId == null ? null : mainId.replace("'", "''")) + "'", null);
			} catch (Exception e) {
				// A lookup error is printed and leaves obj null, so the name stays unset and the
				// next call tries again.
				e.printStackTrace();
			}
			if (obj != null) {
				SysNumberMainMapp mapp = (SysNumberMainMapp) obj;
				if (mapp != null) {
					try {
						setFdNumberMainName(((ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService")).getLinkModelName(mapp.getFdModelName(), mapp.getFdModelId()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return this.fdNumberMainName;
	}

	public void setFdNumberMainName(String fdNumberMainName) {
		this.fdNumberMainName = fdNumberMainName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdContentSimple = null;
		fdContentSimpleClob = null;
		this.fdFlowNum = null;
		this.fdNumberMainId = null;
		// Clearing the name makes the getter resolve it again for whatever main id the next
		// request sets.
		this.fdNumberMainName = null;
		this.fdVirtualNumberValue = null;
		this.fdLimits = null;
		
		super.reset(mapping, request);
	}

	/**
	 * Names SysNumberMainFlow as the model class this form is converted to and from.
	 */
	public Class getModelClass() {
		return SysNumberMainFlow.class;
	}
	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Starts from the base form's mappings, then adds the converter that turns
			// fdNumberMainId into the fdNumberMain association of type SysNumberMain.
			map.putAll(super.getToModelPropertyMap());
			map.put("fdNumberMainId",
					new FormConvertor_IDToModel("fdNumberMain",
							SysNumberMain.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	public String getFdFlowNumberContent() {
		return fdFlowNumberContent;
	}

	public void setFdFlowNumberContent(String fdFlowNumberContent) {
		this.fdFlowNumberContent = fdFlowNumberContent;
	}

	public String getFdVirtualNumberValue() {
		return fdVirtualNumberValue;
	}

	public void setFdVirtualNumberValue(String fdVirtualNumberValue) {
		this.fdVirtualNumberValue = fdVirtualNumberValue;
	}

	public String getFdLimits() {
		return fdLimits;
	}

	public void setFdLimits(String fdLimits) {
		this.fdLimits = fdLimits;
	}

	public String getFdLimitsValue() {
		return fdLimitsValue;
	}

	public void setFdLimitsValue(String fdLimitsValue) {
		this.fdLimitsValue = fdLimitsValue;
	}
}
