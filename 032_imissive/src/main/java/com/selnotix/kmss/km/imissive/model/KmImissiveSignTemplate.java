/*
 * Template model for sign documents that adds the need-content flag to the common template. Its
 * getter returns "0" when the value is unset, the same default as
 * KmImissiveSignMain.getFdNeedContent.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.km.imissive.forms.KmImissiveSignTemplateForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.util.StringUtil;

public class KmImissiveSignTemplate extends KmImissiveTemplate implements InterceptFieldEnabled {

    @Override
    public Class getFormClass() {
        return KmImissiveSignTemplateForm.class;
    }

    private String fdNeedContent;

    /**
     * Returns "0" when StringUtil.isNull reports the field as null; otherwise the stored string.
     */
    public String getFdNeedContent() {
        if (StringUtil.isNull(fdNeedContent))
            return "0";
        return fdNeedContent;
    }

    public void setFdNeedContent(String fdNeedContent) {
        this.fdNeedContent = fdNeedContent;
    }
}
