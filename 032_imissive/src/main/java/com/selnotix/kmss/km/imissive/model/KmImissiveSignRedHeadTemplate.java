/*
 * Category model for sign red-head templates, with a type string that defaults to "0", the
 * parent's form mapping unchanged, and an attachment map for each instance.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSignRedHeadTemplateForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

public class KmImissiveSignRedHeadTemplate extends SysSimpleCategoryAuthTmpModel implements IAttachment, InterceptFieldEnabled {

    private String fdType;

    /**
     * Returns "0" when StringUtil.isNull reports the field as null; the setter stores whatever it
     * is given.
     */
    public String getFdType() {
        if (StringUtil.isNull(fdType))
            return "0";
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }


    public Class getFormClass() {
        return KmImissiveSignRedHeadTemplateForm.class;
    }

    private ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The map is built and cached on the first call; this class adds nothing to the parent's
        // entries.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
        }
        return toFormPropertyMap;
    }


    /**
     * Built with AttachmentDetailsForm as its value class. getAttachmentForms returns this same
     * instance on every call, so changes made through it stay on this model.
     */
    protected AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

    @Override
    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }

}
