/*
 * Carries one department's row of statistics, all as strings: read, evaluation, introduce, add,
 * delete and update counts. It also names the department and the owning department filter by ID.
 * Its convertor map is built once and shared by the class. The map adds two single-ID convertors:
 * fdDeptId to the model's fdDept as a SysOrgElement, and fdDeptFilterId to fdDeptFilter as a
 * KmsEvaluateDeptFilter. KmsEvaluateDeptFilterForm holds these rows in its fdDeptCountList, and
 * its list convertor is given the same fdDeptFilter name.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDeptCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDeptFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateDeptCountForm extends ExtendForm {

    /**
     * Counts are plain text here; a blank or non-numeric value is stored as is, since this form
     * does no parsing.
     */
    protected String docReadCount = null;

    public String getDocReadCount() {
        return docReadCount;
    }

    public void setDocReadCount(String docReadCount) {
        this.docReadCount = docReadCount;
    }

    protected String docEvaluationCount = null;

    public String getDocEvaluationCount() {
        return docEvaluationCount;
    }

    public void setDocEvaluationCount(String docEvaluationCount) {
        this.docEvaluationCount = docEvaluationCount;
    }

    protected String docIntroduceCount = null;

    public String getDocIntroduceCount() {
        return docIntroduceCount;
    }

    public void setDocIntroduceCount(String docIntroduceCount) {
        this.docIntroduceCount = docIntroduceCount;
    }

    protected String docAddCount = null;

    public String getDocAddCount() {
        return docAddCount;
    }

    public void setDocAddCount(String docAddCount) {
        this.docAddCount = docAddCount;
    }

    protected String docDeleteCount = null;

    public String getDocDeleteCount() {
        return docDeleteCount;
    }

    public void setDocDeleteCount(String docDeleteCount) {
        this.docDeleteCount = docDeleteCount;
    }

    protected String docUpdateCount = null;

    public String getDocUpdateCount() {
        return docUpdateCount;
    }

    public void setDocUpdateCount(String docUpdateCount) {
        this.docUpdateCount = docUpdateCount;
    }

    @Override
    public Class getModelClass() {
        return KmsEvaluateDeptCount.class;
    }
    protected String fdDeptId = null;

    public String getFdDeptId() {
        return fdDeptId;
    }

    public void setFdDeptId(String fdDeptId) {
        this.fdDeptId = fdDeptId;
    }

    /**
     * fdDeptName has no convertor in the map below; only fdDeptId is turned into the department
     * element.
     */
    protected String fdDeptName = null;

    public String getFdDeptName() {
        return fdDeptName;
    }

    public void setFdDeptName(String fdDeptName) {
        this.fdDeptName = fdDeptName;
    }

    /**
     * ID of the parent filter; it is converted to a KmsEvaluateDeptFilter on the model's
     * fdDeptFilter, the same name the parent form's list convertor passes.
     */
    protected String fdDeptFilterId = null;
    /**
     * Shared by all instances of this form and filled lazily on the first getToModelPropertyMap
     * call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    public String getFdDeptFilterId() {
        return fdDeptFilterId;
    }

    public void setFdDeptFilterId(String fdDeptFilterId) {
        this.fdDeptFilterId = fdDeptFilterId;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Every field goes back to null, including the link to the parent filter, before the
        // inherited reset runs.
        fdDeptFilterId = null;
        fdDeptName = null;
        fdDeptId = null;
        docReadCount = null;
        docEvaluationCount = null;
        docIntroduceCount = null;
        docAddCount = null;
        docDeleteCount = null;
        docUpdateCount = null;

        super.reset(mapping, request);
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // Inherited entries are copied first, so the two ID convertors below are added to them
            // rather than standing alone.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());

            toModelPropertyMap.put("fdDeptId", new FormConvertor_IDToModel(
                    "fdDept", SysOrgElement.class));
            toModelPropertyMap.put("fdDeptFilterId",
                    new FormConvertor_IDToModel("fdDeptFilter",
                            KmsEvaluateDeptFilter.class));

        }
        return toModelPropertyMap;
    }
}
