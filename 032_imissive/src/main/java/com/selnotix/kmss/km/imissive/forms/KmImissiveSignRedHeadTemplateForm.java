/*
 * Form for sign-report red-head templates, built on the simple-category authorized template form
 * and exposing attachments through IAttachmentForm. It adds a description and a type. It maps
 * fdParentId to a parent of the same template class, so templates can nest, and it holds one
 * attachment map per instance.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignRedHeadTemplate;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 签报红头模板 Form
 *
 */
public class KmImissiveSignRedHeadTemplateForm extends
                    SysSimpleCategoryAuthTmpForm implements IAttachmentForm {

    private String fdDesc = null;

    private String fdType = null;

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    /**
     * @return 描述
     */

    public String getFdDesc() {
        return fdDesc;
    }

    /**
     * @param fdDesc
     *            描述
     */

    public void setFdDesc(String fdDesc) {
        this.fdDesc = fdDesc;
    }

    /**
     * Clears the two local fields. The attachment map is not replaced, so attachments stay with
     * the instance across reset.
     */
    @Override
    public void reset(ActionMapping mapping,
                                 HttpServletRequest request) {
        this.fdDesc = null;
        this.fdType = null;
        super.reset(mapping, request);
    }

    public Class getModelClass() {
        return KmImissiveSignRedHeadTemplate.class;
    }

    private FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built once per instance. Parent entries go in first, then fdParentId is converted to the
        // model's fdParent as a KmImissiveSignRedHeadTemplate.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("fdParentId", new FormConvertor_IDToModel(
                    "fdParent", KmImissiveSignRedHeadTemplate.class));
        }
        return toModelPropertyMap;
    }
    /**
     * Created with AttachmentDetailsForm as its value class. getAttachmentForms returns this same
     * object on each call.
     */
    protected AutoHashMap autoHashMap = new AutoHashMap(
            AttachmentDetailsForm.class);

    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }
}
