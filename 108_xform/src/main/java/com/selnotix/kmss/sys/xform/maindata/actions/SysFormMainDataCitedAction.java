/*
 * Web action that lists the form templates referencing a given main-data record. getTemplateRef
 * asks the cited service for a page built from the request context, stores it as the queryPage
 * request attribute and forwards to refList. Any failure is recorded in a message list and sends
 * the request to the failure forward instead. Timing marks are logged before and after the lookup.
 */
package com.selnotix.kmss.sys.xform.maindata.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.xform.base.service.ISysFormMainDataCitedService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormMainDataCitedAction extends ExtendAction {

    private static final Log logger = LogFactory.getLog(SysFormMainDataCitedAction.class);

    /**
     * getTemplateRef looks up its own service by bean name, so this action supplies no base
     * service.
     */
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        return null;
    }

    /**
     * 根据业务主数据ID获得具体引用了该主数据的表单模板信息
     *
     * @throws Exception
     */
    public ActionForward getTemplateRef(ActionMapping mapping,
                                        ActionForm form, HttpServletRequest request,
                                        HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-getTemplateRef", true, this.getClass());
        KmssMessages messages = new KmssMessages();
        try {
            ISysFormMainDataCitedService sysFormMainDataCitedService = (ISysFormMainDataCitedService) SpringBeanUtil.getBean("sysFormMainDataCitedService");
            Page page = sysFormMainDataCitedService.findTemplateByMainDataId(new RequestContext(request));
            request.setAttribute("queryPage", page);
        } catch (Exception e) {
            // The error only marks the messages as failed and is logged at info level; the
            // exception is not rethrown.
            messages.addError(e);
            logger.info("getTemplateRef 获取数据异常: ", e);
        }
        // The end mark is logged on both paths, before the forward is chosen.
        TimeCounter.logCurrentTime("Action-getTemplateRef", false, this.getClass());
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("refList", mapping, form, request, response);
        }
    }

}
