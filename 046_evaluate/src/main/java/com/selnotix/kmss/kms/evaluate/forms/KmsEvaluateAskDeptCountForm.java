/*
 * Holds one department row of statistics as string fields (topic, post and ask counts and a solve
 * rate) and binds it to the KmsEvaluateAskDeptCount model. The department id and the owning
 * KmsEvaluateAskDeptFilter id become model references through a map that getToModelPropertyMap
 * builds once and shares across instances. reset nulls every field, then calls the parent reset.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskDeptCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskDeptFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateAskDeptCountForm extends ExtendForm {


    /**
     * Department id; the property map turns it into fdDept, a SysOrgElement reference.
     */
    protected String fdDeptId = null;

    public String getFdDeptId() {
        return fdDeptId;
    }

    public void setFdDeptId(String fdDeptId) {
        this.fdDeptId = fdDeptId;
    }

    /**
     * Department name for display; none of the entries added here converts it.
     */
    protected String fdDeptName = null;

    public String getFdDeptName() {
        return fdDeptName;
    }

    public void setFdDeptName(String fdDeptName) {
        this.fdDeptName = fdDeptName;
    }

    /**
     * The counts are Strings, so no numeric check or default of zero applies; each stays null
     * until set.
     */
    protected String fdTopicCount = null;

    public String getFdTopicCount() {
        return fdTopicCount;
    }

    public void setFdTopicCount(String fdTopicCount) {
        this.fdTopicCount = fdTopicCount;
    }

    protected String fdPostCount = null;

    public String getFdPostCount() {
        return fdPostCount;
    }

    public void setFdPostCount(String fdPostCount) {
        this.fdPostCount = fdPostCount;
    }

    /**
     * The rate is also held as text, and this form enforces no range on it.
     */
    protected String fdSolveRate = null;

    public String getFdSolveRate() {
        return fdSolveRate;
    }

    public void setFdSolveRate(String fdSolveRate) {
        this.fdSolveRate = fdSolveRate;
    }


    /**
     * Ask count is text like the other counts and is also cleared on reset.
     */
    protected String fdAskCount = null;

    public String getFdAskCount() {
        return fdAskCount;
    }

    public void setFdAskCount(String fdAskCount) {
        this.fdAskCount = fdAskCount;
    }


    /**
     * Id of the owning filter; it maps to fdAskDeptFilter, which links this row to its
     * KmsEvaluateAskDeptFilter.
     */
    protected String fdAskDeptFilterId = null;

    public String getFdAskDeptFilterId() {
        return fdAskDeptFilterId;
    }

    public void setFdAskDeptFilterId(String fdAskDeptFilterId) {
        this.fdAskDeptFilterId = fdAskDeptFilterId;
    }

    /**
     * Nulls all seven fields of this form first and then delegates, so the parent's own fields are
     * reset last.
     */
    @Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdAskDeptFilterId = null;
        this.fdDeptName = null;
        this.fdDeptId = null;
        this.fdTopicCount = null;
        this.fdPostCount = null;
        this.fdSolveRate = null;
        this.fdAskCount = null;
        super.reset(mapping, request);
    }

    /**
     * Shared per class, built lazily on the first getToModelPropertyMap call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
	public Class getModelClass() {
        return KmsEvaluateAskDeptCount.class;
    }

    @Override
	public FormToModelPropertyMap getToModelPropertyMap() {
        // Only the first call builds the map; afterwards the same instance is returned.
        if(toModelPropertyMap==null){
            toModelPropertyMap = new FormToModelPropertyMap();
            // Copies the parent's entries first so inherited mappings stay in place alongside the
            // two added below.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("fdDeptId",
                    new FormConvertor_IDToModel("fdDept", SysOrgElement.class));
            toModelPropertyMap.put("fdAskDeptFilterId",
                    new FormConvertor_IDToModel("fdAskDeptFilter", KmsEvaluateAskDeptFilter.class));
        }
        return toModelPropertyMap;
    }
}
