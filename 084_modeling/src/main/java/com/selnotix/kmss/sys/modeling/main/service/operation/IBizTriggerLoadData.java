/*
 * Contract for filling a request context with form data, and with attachment and detail data taken
 * from a given extend form.
 */
package com.selnotix.kmss.sys.modeling.main.service.operation;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;

public interface IBizTriggerLoadData {
    void setFormData(RequestContext requestContext) throws Exception;
    void setAttachmentData(RequestContext requestContext, IExtendForm form) throws Exception;
    void setDetailData(RequestContext requestContext,IExtendForm form) throws Exception;

}
