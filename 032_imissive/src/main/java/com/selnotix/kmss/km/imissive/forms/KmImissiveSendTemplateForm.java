/*
 * Form for sent-missive templates. It adds fdNeedContent to the shared template form and binds the
 * form to KmImissiveSendTemplate as its model class. Reset clears fdNeedContent before delegating
 * to the parent reset.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 发文模板管理 Form
 *
 */
public class KmImissiveSendTemplateForm extends KmImissiveTemplateForm {
    private String fdNeedContent;

    @Override
    public void reset(ActionMapping mapping,
                                 HttpServletRequest request) {
        fdNeedContent = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmImissiveSendTemplate.class;
    }

    public String getFdNeedContent() {
        return fdNeedContent;
    }

    public void setFdNeedContent(String fdNeedContent) {
        this.fdNeedContent = fdNeedContent;
    }

}
