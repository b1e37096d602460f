/*
 * Holds the fields of one document-synergy record as strings for request binding and names
 * YworkDocSynergy as its model. The setters fill the fields, reset clears most of them before
 * reuse, and getToModelPropertyMap adds id conversions for fdUserId and fdDocId. fdStatus is the
 * only field whose getter does more than return the field. An empty value reads back as "1", and
 * that value is then stored.
 */
package com.selnotix.kmss.third.ywork.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.ywork.model.YworkDoc;
import com.selnotix.kmss.third.ywork.model.YworkDocSynergy;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class YworkDocSynergyForm extends ExtendForm {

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

    protected String fdData = null;

    public String getFdData() {
        return fdData;
    }

    public void setFdData(String fdData) {
        this.fdData = fdData;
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

    /**
     * Unlike the fields declared above it, this one has no explicit null initializer. As an object
     * field it still starts as null.
     */
    protected String fdDataInfo;

    public String getFdDataInfo() {
        return fdDataInfo;
    }

    public void setFdDataInfo(String fdDataInfo) {
        this.fdDataInfo = fdDataInfo;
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

    /**
     * Clears thirteen fields, then calls ExtendForm.reset. fdDataInfo, fdStatus and fdErrorContent
     * are not in this list, so after a reset they keep whatever they last held.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdName = null;
        this.fdBusinessId = null;
        this.fdCompanyId = null;
        this.fdCompanyName = null;
        this.fdData = null;
        this.fdHead = null;
        this.fdDate = null;
        this.fdSourceShareId = null;
        this.docCreateTime = null;
        this.fdUserId = null;
        this.fdUserName = null;
        this.fdDocId = null;
        this.fdDocName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return YworkDocSynergy.class;
    }

    /**
     * Shared by every instance and filled only on the first call to getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Copies the parent form's entries first, then adds the two id conversions. Their order
        // between each other does not matter because they use different keys.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());

            // fdUserId targets the model property fdUser as a SysOrgElement, and fdDocId targets
            // fdDoc as a YworkDoc.
            toModelPropertyMap.put("fdUserId", new FormConvertor_IDToModel(
                    "fdUser", SysOrgElement.class));

            toModelPropertyMap.put("fdDocId",
                    new FormConvertor_IDToModel("fdDoc", YworkDoc.class));
        }
        return toModelPropertyMap;
    }

    /**
     * Private, unlike the other fields, and given a default by its getter rather than by this
     * initializer.
     */
    private String fdStatus = null;

    public void setFdStatus(String fdStatus) {
        this.fdStatus = fdStatus;
    }

    /**
     * If StringUtil.isNull reports the value empty, "1" is written into the field before it is
     * returned. For example, a fresh form returns "1" on the first call and keeps "1" for every
     * call after it. A value set through setFdStatus, such as "2", is returned unchanged.
     */
    public String getFdStatus() {
        if (StringUtil.isNull(fdStatus)) {
            fdStatus = "1";
        }
        return fdStatus;
    }

    /**
     * Plain string with no conversion entry and no line in reset.
     */
    protected String fdErrorContent;

    public String getFdErrorContent() {
        return fdErrorContent;
    }

    public void setFdErrorContent(String fdErrorContent) {
        this.fdErrorContent = fdErrorContent;
    }
}
