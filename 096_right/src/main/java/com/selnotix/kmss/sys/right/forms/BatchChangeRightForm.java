/*
 * Form for a batch permission change, adding selected element ids and names, an operation type and
 * a notify type to the fields of BaseAuthForm.
 */
package com.selnotix.kmss.sys.right.forms;

import com.selnotix.kmss.sys.right.interfaces.BaseAuthForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("serial")
public class BatchChangeRightForm extends BaseAuthForm {

    protected String elementIds;

    protected String elementNames;

    private String fdOperationType;

    /**
     * Starts as null and is not cleared by reset, so it keeps its value across resets.
     */
    private String fdNotifyType = null;

    public String getFdNotifyType() {
        return fdNotifyType;
    }

    public void setFdNotifyType(String fdNotifyType) {
        this.fdNotifyType = fdNotifyType;
    }

    public String getElementIds() {
        return elementIds;
    }

    public void setElementIds(String elementId) {
        this.elementIds = elementId;
    }

    public String getElementNames() {
        return elementNames;
    }

    public void setElementNames(String elementName) {
        this.elementNames = elementName;
    }

    public String getFdOperationType() {
        return this.fdOperationType;
    }

    public void setFdOperationType(String fdOperationType) {
        this.fdOperationType = fdOperationType;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.elementIds = null;
        this.elementNames = null;
        // The operation type falls back to "1" rather than null, and the parent reset runs only
        // after these fields are set.
        this.fdOperationType = "1";
        super.reset(mapping, request);
    }

    @SuppressWarnings("rawtypes")
    public Class getModelClass() {
        return BaseAuthForm.class;
    }
}
