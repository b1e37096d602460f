/*
 * Binds a YworkDocRead record as text fields for the web layer. Its fdDocId is converted against
 * YworkDoc and its fdUserId against SysOrgElement. Setters fill the Strings, reset clears them and
 * then calls the base reset, and getModelClass names YworkDocRead as the target model.
 * getToModelPropertyMap builds one static map on first use by copying the base mappings and adding
 * those two converters, then returns that same map to every instance.
 */
package com.selnotix.kmss.third.ywork.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.ywork.model.YworkDoc;
import com.selnotix.kmss.third.ywork.model.YworkDocRead;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class YworkDocReadForm extends ExtendForm {

    /**
     * All fields are Strings that start as null; fdDate and docCreateTime are text with no format
     * check.
     */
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
     * fdSourceShareId and fdCompanyId have no entries of their own in the property map, unlike
     * fdDocId and fdUserId.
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

    // 文档
    protected String fdDocId = null;

    /**
     * fdDocId is paired with fdDocName, and only the ID has a converter entry.
     */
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

    // 阅读人
    protected String fdUserId = null;

    /**
     * fdUserId is paired with fdUserName, and as with the document only the ID is registered in
     * the property map.
     */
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
     * Clears the fields in declaration order and calls super.reset last, so these fields never
     * carry a previous request's values into a reused form.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdName = null;
        fdBusinessId = null;
        fdCompanyId = null;
        fdCompanyName = null;
        fdHead = null;
        fdDate = null;
        fdSourceShareId = null;
        docCreateTime = null;
        fdDocId = null;
        fdDocName = null;
        fdUserId = null;
        fdUserName = null;
        super.reset(mapping, request);
    }

    /**
     * Names YworkDocRead as the model class this form corresponds to.
     */
    public Class getModelClass() {
        return YworkDocRead.class;
    }

    /**
     * Shared by every instance of this form and null until the first call below.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is built only when still null; later calls skip straight to the return.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The base mappings go in first; the two puts that follow add to them or replace an
            // entry with the same key.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Registers, under key fdDocId, a FormConvertor_IDToModel with property name fdDoc and
            // class YworkDoc.
            toModelPropertyMap.put("fdDocId", new FormConvertor_IDToModel("fdDoc", YworkDoc.class));
            // Registers, under key fdUserId, a FormConvertor_IDToModel with property name fdUser
            // and class SysOrgElement.
            toModelPropertyMap.put("fdUserId",
                    new FormConvertor_IDToModel("fdUser", SysOrgElement.class));
        }
        return toModelPropertyMap;
    }

}
