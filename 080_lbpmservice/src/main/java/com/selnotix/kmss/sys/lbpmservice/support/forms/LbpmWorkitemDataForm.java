/*
 * Holds a workitem data record as three strings (workitem id, data, user id) and maps it onto the
 * LbpmWorkitemData model. For conversion to the model, getToModelPropertyMap adds two entries to
 * the inherited mappings. One turns the fdUserId string into the fdUser reference of type
 * SysOrgElement. The other turns fdWorkitemId into the fdWorkitem reference of type LbpmWorkitem.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitemData;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmWorkitemDataForm extends ExtendForm {
	private static final long serialVersionUID = 2823558341740404645L;

	private String fdWorkitemId = null;

	private String fdData = null;

	private String fdUserId = null;

	public String getFdWorkitemId() {
		return fdWorkitemId;
	}

	public void setFdWorkitemId(String fdWorkitemId) {
		this.fdWorkitemId = fdWorkitemId;

	}

	public String getFdData() {
		return fdData;
	}

	public void setFdData(String fdData) {
		this.fdData = fdData;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
	}
	/**
	 * Shared by every instance and built on the first call. Being volatile, a thread that reads it
	 * as non-null also sees the entries put into the map before it was assigned.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public Class<?> getModelClass() {
		return LbpmWorkitemData.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
        // Two threads may both find it null and each build a map with the same entries, so the
        // later assignment only replaces one copy with another.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // Inherited entries are copied first so that the two id conversions below are added on
            // top of them.
            map.putAll(super.getToModelPropertyMap());
            map.put("fdUserId", new FormConvertor_IDToModel(
                    "fdUser", SysOrgElement.class));
            map.put("fdWorkitemId", new FormConvertor_IDToModel(
                    "fdWorkitem", LbpmWorkitem.class));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }
}
