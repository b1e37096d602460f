/*
 * Holds the request values for an LbpmUsage record as strings: creation time, creator id and name,
 * and a default identity id. The property map is built on first use and kept in a static field. It
 * adds one converter to the inherited entries, pairing fdCreatorId with the model property
 * fdCreator of class SysOrgElement.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsage;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 审批人偏好 Form
 */
public class LbpmPersonSetForm extends ExtendForm {

	private static final long serialVersionUID = -2512603741545750232L;

	private String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	private String fdCreatorId = null;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	private String fdCreatorName = null;

    private String fdDefaultIdentityId;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	public String getFdDefaultIdentityId() {
        return fdDefaultIdentityId;
    }

    public void setFdDefaultIdentityId(String fdDefaultIdentityId) {
        this.fdDefaultIdentityId = fdDefaultIdentityId;
    }

    /**
     * Clears the creator and time fields before the parent reset, so a reused instance does not
     * carry them into the next request.
     */
    @Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdCreateTime = null;
		fdCreatorId = null;
		fdCreatorName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return LbpmUsage.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Since the field is static, the map is created on the first call and shared by every
		// instance afterwards. The inherited entries are copied in first, and the fdCreatorId
		// entry is added after them.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			toModelPropertyMap.put("fdCreatorId",
					new FormConvertor_IDToModel("fdCreator",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
	}

}
