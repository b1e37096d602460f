/*
 * Holds the fields of one document-share record as strings for request binding and names
 * YworkDocShare as the model they convert to. The setters fill the fields, reset clears them
 * between uses, and getToModelPropertyMap lists how the id fields become related objects. fdDocId
 * and fdUserId are the two fields given id conversions. Their partners fdDocName and fdUserName,
 * like the company, head, date and source-share fields, are carried as plain strings.
 */
package com.selnotix.kmss.third.ywork.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.ywork.model.YworkDoc;
import com.selnotix.kmss.third.ywork.model.YworkDocShare;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class YworkDocShareForm extends ExtendForm {

    protected String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    protected String fdBusinessId = null;

    public String getFdBusinessId() {
        return fdBusinessId;
    }

    public void setFdBusinessId(String fdBusinessId) {
        this.fdBusinessId = fdBusinessId;
    }

    protected String fdCompanyId = null;

    public String getFdCompanyId() {
        return fdCompanyId;
    }

    public void setFdCompanyId(String fdCompanyId) {
        this.fdCompanyId = fdCompanyId;
    }

    protected String fdCompanyName = null;

    public String getFdCompanyName() {
        return fdCompanyName;
    }

    public void setFdCompanyName(String fdCompanyName) {
        this.fdCompanyName = fdCompanyName;
    }

    protected String fdHead = null;

    public String getFdHead() {
        return fdHead;
    }

    public void setFdHead(String fdHead) {
        this.fdHead = fdHead;
    }

    protected String fdDate = null;

    public String getFdDate() {
        return fdDate;
    }

    public void setFdDate(String fdDate) {
        this.fdDate = fdDate;
    }

    /**
     * Stored as a plain string. Unlike fdDocId and fdUserId, it has no entry in the conversion
     * map, so it is not turned into a related object.
     */
    protected String fdSourceShareId = null;

    public String getFdSourceShareId() {
        return fdSourceShareId;
    }

    public void setFdSourceShareId(String fdSourceShareId) {
        this.fdSourceShareId = fdSourceShareId;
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

    protected String fdUserId = null;

    public String getFdUserId() {
        return fdUserId;
    }

    public void setFdUserId(String fdUserId) {
        this.fdUserId = fdUserId;
    }

    protected String fdUserName = null;

    public String getFdUserName() {
        return fdUserName;
    }

    public void setFdUserName(String fdUserName) {
        this.fdUserName = fdUserName;
    }

    /**
     * Clears all twelve of this form's fields and then delegates to ExtendForm.reset, so a reused
     * form starts empty. Fields added later must be added here or they survive between requests.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdName = null;
        this.fdBusinessId = null;
        this.fdCompanyId = null;
        this.fdCompanyName = null;
        this.fdHead = null;
        this.fdDate = null;
        this.fdSourceShareId = null;
        this.docCreateTime = null;
        this.fdDocId = null;
        this.fdDocName = null;
        this.fdUserId = null;
        this.fdUserName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return YworkDocShare.class;
    }

    /**
     * One map per class, not per instance. It is created on the first getToModelPropertyMap call
     * and returned as-is afterwards.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is only built when the static field is still null. After that, edits to this
        // block have no effect until the class is loaded again.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // fdDocId maps to the model property fdDoc as a YworkDoc, and fdUserId maps to fdUser
            // as a SysOrgElement. The parent's entries are copied in first, so those conversions
            // apply as well.
            toModelPropertyMap.put("fdDocId",
                    new FormConvertor_IDToModel("fdDoc", YworkDoc.class));
            toModelPropertyMap.put("fdUserId", new FormConvertor_IDToModel(
                    "fdUser", SysOrgElement.class));
        }
        return toModelPropertyMap;
    }

}
