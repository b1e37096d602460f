package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.task.util.StatResult;

import net.sf.json.JSON;

/**
 * Statistics service whose three calls each take a form and a request context. statChart returns a
 * StatResult, and statList and statListDetail return JSON.
 */
public interface IKmImeetingStatService extends IBaseService {

    StatResult statChart(IExtendForm form, RequestContext requestContext) throws Exception;

    JSON statList(IExtendForm form, RequestContext requestContext) throws Exception;

    JSON statListDetail(IExtendForm form, RequestContext requestContext) throws Exception;

}
