/*
 * Holds the fields of one document-share-detail record as strings so a request can be bound to
 * them, and names YworkDocShareDetail as the model they convert to. The setters fill the fields,
 * reset clears them before the form is reused, and getToModelPropertyMap supplies the conversion
 * rules. Two fields, fdDocId and fdShareId, hold ids of related records and get special
 * conversions. Their fdDocName and fdShareName partners are plain strings with no conversion
 * entry.
 */
package com.selnotix.kmss.third.ywork.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.ywork.model.YworkDoc;
import com.selnotix.kmss.third.ywork.model.YworkDocShareDetail;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class YworkDocShareDetailForm extends ExtendForm {

    protected String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    protected String fdShareTime = null;

    public String getFdShareTime() {
        return fdShareTime;
    }

    public void setFdShareTime(String fdShareTime) {
        this.fdShareTime = fdShareTime;
    }

    protected String fdBusinessId = null;

    public String getFdBusinessId() {
        return fdBusinessId;
    }

    public void setFdBusinessId(String fdBusinessId) {
        this.fdBusinessId = fdBusinessId;
    }

    protected String fdCodeUrl = null;

    public String getFdCodeUrl() {
        return fdCodeUrl;
    }

    public void setFdCodeUrl(String fdCodeUrl) {
        this.fdCodeUrl = fdCodeUrl;
    }

    protected String docCreateTime = null;

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    protected String fdDocId = null;

    public String getFdDocId() {
        return fdDocId;
    }

    public void setFdDocId(String fdDocId) {
        this.fdDocId = fdDocId;
    }

    protected String fdDocName = null;

    public String getFdDocName() {
        return fdDocName;
    }

    public void setFdDocName(String fdDocName) {
        this.fdDocName = fdDocName;
    }

    protected String fdShareId = null;

    public String getFdShareId() {
        return fdShareId;
    }

    public void setFdShareId(String fdShareId) {
        this.fdShareId = fdShareId;
    }

    protected String fdShareName = null;

    public String getFdShareName() {
        return fdShareName;
    }

    public void setFdShareName(String fdShareName) {
        this.fdShareName = fdShareName;
    }

    /**
     * Sets all nine of this form's fields to null and only then calls ExtendForm.reset, so values
     * from an earlier binding do not carry into the next one. Any field added to the class needs
     * its own line here.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdName = null;
        this.fdShareTime = null;
        this.fdBusinessId = null;
        this.fdCodeUrl = null;
        this.docCreateTime = null;
        this.fdDocId = null;
        this.fdDocName = null;
        this.fdShareId = null;
        this.fdShareName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return YworkDocShareDetail.class;
    }

    /**
     * Static and built lazily, so the first call to getToModelPropertyMap creates one map that
     * every instance of this form then shares.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // On first use the map starts from the parent form's entries, so the base conversions
        // still apply. The two id fields are then added on top.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // fdDocId targets the model property fdDoc as a YworkDoc, and fdShareId targets
            // fdShare as a SysOrgElement. Renaming either form field without changing its key here
            // would leave it without this conversion.
            toModelPropertyMap.put("fdDocId",
                    new FormConvertor_IDToModel("fdDoc", YworkDoc.class));
            toModelPropertyMap.put("fdShareId", new FormConvertor_IDToModel(
                    "fdShare", SysOrgElement.class));
        }
        return toModelPropertyMap;
    }

}
