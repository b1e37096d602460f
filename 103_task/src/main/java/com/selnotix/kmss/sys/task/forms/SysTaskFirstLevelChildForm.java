/*
 * Form bean that carries the request fields for a child task placed directly under a parent task:
 * the parent, subject, performer, copy recipients, planned completion time and weights, all kept
 * as strings. Request values arrive through the setters, and reset clears them all. The conversion
 * map adds performer and parent ID converters on top of the superclass map.
 */
package com.selnotix.kmss.sys.task.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysTaskFirstLevelChildForm extends ExtendForm {
    protected String fdParentId;
    protected String fdParentName;
    protected String docSubject;
    protected String fdPerformId = null;
    protected String fdPerformName = null;
    /**
     * The map below has no entry for these copy recipient fields, so they get no ID-to-model
     * converter here.
     */
    protected String fdCcIds = null;  
    protected String fdCcNames = null;  
    protected String fdPlanCompleteDateTime;
    protected String fdWeights;

    public String getFdParentId() {
        return fdParentId;
    }
    public void setFdParentId(String fdParentId) {
        this.fdParentId = fdParentId;
    }

    public String getFdParentName() {
        return fdParentName;
    }

    public void setFdParentName(String fdParentName) {
        this.fdParentName = fdParentName;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getFdPerformId() {
        return fdPerformId;
    }

    public void setFdPerformId(String fdPerformId) {
        this.fdPerformId = fdPerformId;
    }

    public String getFdPerformName() {
        return fdPerformName;
    }

    public void setFdPerformName(String fdPerformName) {
        this.fdPerformName = fdPerformName;
    }

    public String getFdCcIds() {
        return fdCcIds;
    }

    public void setFdCcIds(String fdCcIds) {
        this.fdCcIds = fdCcIds;
    }

    public String getFdCcNames() {
        return fdCcNames;
    }

    public void setFdCcNames(String fdCcNames) {
        this.fdCcNames = fdCcNames;
    }

    public String getFdPlanCompleteDateTime() {
        return fdPlanCompleteDateTime;
    }

    public void setFdPlanCompleteDateTime(String fdPlanCompleteDateTime) {
        this.fdPlanCompleteDateTime = fdPlanCompleteDateTime;
    }

    public String getFdWeights() {
		return fdWeights;
	}
	public void setFdWeights(String fdWeights) {
		this.fdWeights = fdWeights;
	}
	/**
	 * Nulls every field declared here, then hands over to the superclass so its own fields are
	 * reset too.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdParentId = null;
        fdParentName = null;
        docSubject = null;
        fdPerformId = null;
        fdPerformName = null;
        fdCcIds = null;
        fdCcNames = null;
        fdPlanCompleteDateTime = null;
        fdWeights = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return null;
    }

    /**
     * One map shared by every instance of this form; volatile makes the finished map visible to
     * other threads.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // There is no lock, so two threads may each build a map; the last write wins, and both
        // maps hold the same entries.
        if (toModelPropertyMap == null) {
            // Built in a local and published only once filled, so readers never see a half-built
            // map.
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            map.putAll(super.getToModelPropertyMap());
            // Maps fdPerformId to the fdPerform property as a SysOrgElement, and fdParentId to
            // fdParent as a SysTaskMain.
            map.put("fdPerformId", new FormConvertor_IDToModel("fdPerform", SysOrgElement.class));
            map.put("fdParentId", new FormConvertor_IDToModel("fdParent", SysTaskMain.class));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }
}
