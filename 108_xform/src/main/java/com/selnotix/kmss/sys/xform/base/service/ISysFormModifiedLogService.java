/*
 * Service for form modification logs: it saves a log for a template, deletes the core models tied
 * to a deleted template, and returns paged logs.
 */
package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.sunbor.web.tag.Page;

public interface ISysFormModifiedLogService extends IBaseService {
    public void saveFormModify(AbstractFormTemplate abstractFormTemplate) throws Exception;

    public void deleteCoreModels(AbstractFormTemplate deleteTplObj) throws Exception;

    /**
     * Two overloads give the page: this one reads its query from the request context, the next one
     * from a template.
     */
    public Page findFormMLog(RequestContext requestContext) throws Exception;

    public Page findFormMLog(AbstractFormTemplate abstractFormTemplate) throws Exception;
}
