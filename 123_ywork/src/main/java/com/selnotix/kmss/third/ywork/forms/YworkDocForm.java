/*
 * Binds the fields of a shared document as text for the web layer and gives the base ExtendForm
 * what it needs to relate the form to the YworkDoc model. Request values fill the String fields
 * through the setters, and reset sets the listed fields back to null before handing on to the base
 * class. getModelClass names YworkDoc as the target. getToModelPropertyMap adds converters for the
 * three ID fields fdCateId, fdCreateId and fdShareId on top of the base mappings, builds that map
 * once and shares it across all instances.
 */
package com.selnotix.kmss.third.ywork.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.ywork.model.YworkCategoryConfig;
import com.selnotix.kmss.third.ywork.model.YworkDoc;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 共享文档(泛文档)
 * 
 */
public class YworkDocForm extends ExtendForm {

    /**
     * Every field in this form is a String that starts as null. Numbers and times such as
     * fdExpireTime or fdCreateTime are kept as text, and no setter checks their format.
     */
    protected String fdAllPath = null;

    public String getFdAllPath() {
        return fdAllPath;
    }

    public void setFdAllPath(String fdAllPath) {
        this.fdAllPath = fdAllPath;
    }

    protected String fdType = null;

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    protected String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    protected String fdRemark = null;

    public String getFdRemark() {
        return fdRemark;
    }

    public void setFdRemark(String fdRemark) {
        this.fdRemark = fdRemark;
    }

    protected String fdContent = null;

    public String getFdContent() {
        return fdContent;
    }

    public void setFdContent(String fdContent) {
        this.fdContent = fdContent;
    }

    protected String fdFromContent = null;

    public String getFdFromContent() {
        return fdFromContent;
    }

    public void setFdFromContent(String fdFromContent) {
        this.fdFromContent = fdFromContent;
    }

    protected String fdCompanyId = null;

    public String getFdCompanyId() {
        return fdCompanyId;
    }

    public void setFdCompanyId(String fdCompanyId) {
        this.fdCompanyId = fdCompanyId;
    }

    protected String fdModelId = null;

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    protected String fdModelName = null;

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    protected String fdExpireTime = null;

    public String getFdExpireTime() {
        return fdExpireTime;
    }

    public void setFdExpireTime(String fdExpireTime) {
        this.fdExpireTime = fdExpireTime;
    }

    protected String fdExtra = null;

    public String getFdExtra() {
        return fdExtra;
    }

    public void setFdExtra(String fdExtra) {
        this.fdExtra = fdExtra;
    }

    protected String fdCallbackField = null;

    public String getFdCallbackField() {
        return fdCallbackField;
    }

    public void setFdCallbackField(String fdCallbackField) {
        this.fdCallbackField = fdCallbackField;
    }

    protected String fdCreateTime = null;

    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    protected String fdUpdateTime = null;

    public String getFdUpdateTime() {
        return fdUpdateTime;
    }

    public void setFdUpdateTime(String fdUpdateTime) {
        this.fdUpdateTime = fdUpdateTime;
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

    protected String fdCodeExpire = null;

    public String getFdCodeExpire() {
        return fdCodeExpire;
    }

    public void setFdCodeExpire(String fdCodeExpire) {
        this.fdCodeExpire = fdCodeExpire;
    }

    protected String docCreateTime = null;

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    // 文档所属分类
    protected String fdCateId = null;

    /**
     * fdCateId has its own converter entry in getToModelPropertyMap, while fdCateName has none
     * there and is carried only as text.
     */
    public String getFdCateId() {
        return fdCateId;
    }

    public void setFdCateId(String fdCateId) {
        this.fdCateId = fdCateId;
    }

    protected String fdCateName = null;

    public String getFdCateName() {
        return fdCateName;
    }

    public void setFdCateName(String fdCateName) {
        this.fdCateName = fdCateName;
    }

    // 文档所有者
    protected String fdCreateId = null;

    /**
     * fdCreateId, fdShareId and fdCateId are the only fields with converter entries; the matching
     * name fields are plain text.
     */
    public String getFdCreateId() {
        return fdCreateId;
    }

    public void setFdCreateId(String fdCreateId) {
        this.fdCreateId = fdCreateId;
    }

    protected String fdCreateName = null;

    public String getFdCreateName() {
        return fdCreateName;
    }

    public void setFdCreateName(String fdCreateName) {
        this.fdCreateName = fdCreateName;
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
     * Clears this form's own fields before the base class resets its fields, so a form object
     * reused for a new request does not keep these values from the previous one.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdAllPath = null;
        fdType = null;
        fdName = null;
        fdRemark = null;
        fdContent = null;
        fdFromContent = null;
        fdCompanyId = null;
        fdModelId = null;
        fdModelName = null;
        fdExpireTime = null;
        fdExtra = null;
        fdCallbackField = null;
        fdCreateTime = null;
        fdUpdateTime = null;
        fdBusinessId = null;
        fdCodeUrl = null;
        fdCodeExpire = null;
        docCreateTime = null;
        fdCateId = null;
        fdCateName = null;
        fdCreateId = null;
        fdCreateName = null;
        fdShareId = null;
        fdShareName = null;
        // Called last, after the subclass fields are cleared, so the base reset runs on every
        // call.
        super.reset(mapping, request);
    }

    /**
     * Names YworkDoc as the model class this form corresponds to.
     */
    public Class getModelClass() {
        return YworkDoc.class;
    }

    /**
     * This field is static, so one map is shared by every YworkDocForm instance; it stays null
     * until the first call to getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is built only on the first call; later calls return the same object without
        // copying the base entries again.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The base entries go in first, so the puts below add to them and replace the base
            // entry for any key that is the same.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Registers, under key fdCateId, a FormConvertor_IDToModel built with property name
            // fdCate and class YworkCategoryConfig.
            toModelPropertyMap.put("fdCateId",
                    new FormConvertor_IDToModel("fdCate", YworkCategoryConfig.class));
            // fdCreateId and fdShareId both use SysOrgElement, with property names fdCreate and
            // fdShare respectively.
            toModelPropertyMap.put("fdCreateId",
                    new FormConvertor_IDToModel("fdCreate", SysOrgElement.class));
            toModelPropertyMap.put("fdShareId",
                    new FormConvertor_IDToModel("fdShare", SysOrgElement.class));
        }
        return toModelPropertyMap;
    }

    /**
     * fdReadCount and fdCommentCount are text like the other fields and have no entry in the
     * property map.
     */
    private String fdReadCount = null;

    public String getFdReadCount() {
        return fdReadCount;
    }

    public void setFdReadCount(String fdReadCount) {
        this.fdReadCount = fdReadCount;
    }

    private String fdCommentCount = null;

    public String getFdCommentCount() {
        return fdCommentCount;
    }

    public void setFdCommentCount(String fdCommentCount) {
        this.fdCommentCount = fdCommentCount;
    }

}
