/*
 * Serves two admin requests for the log library. The first puts the mark currently in use on the
 * request for the query page. The second checks the mark and date-range parameters, then starts a
 * background thread that has the service update document data from the log over that range. Both
 * fetch the service through the lazy getter and record start and end times around their work.
 * Errors caught on the request thread go to a return page and the "failure" forward. Errors inside
 * the worker thread reach only its job log.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.log.service.IKmsLogAdminToolService;
import com.selnotix.kmss.sys.log.service.spring.KmssJobLogger;
import com.selnotix.kmss.sys.log.service.spring.KmssJobLoggerFactoryBean;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志库后台管理工具
 */
public class KmsLogAdminToolAction extends BaseAction {
    private static final Log logger = LogFactory.getLog(KmsLogAdminToolAction.class);

    /**
     * Filled on first use by the getter below from the bean lookup; later calls reuse the same
     * instance.
     */
    private IKmsLogAdminToolService kmsLogAdminToolService;

    private IKmsLogAdminToolService getKmsLogAdminToolService() {
        if (kmsLogAdminToolService == null) {
            kmsLogAdminToolService = (IKmsLogAdminToolService) getBean("kmsLogAdminToolService");
        }
        return kmsLogAdminToolService;
    }
    public ActionForward toQueryLogUpd(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-toQueryLogUpd", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            IKmsLogAdminToolService service = getKmsLogAdminToolService();
            // The returned mark is exposed to the view as the request attribute "fdUsedMark".
            String fdUsedMark = service.queryFdMark();
            request.setAttribute("fdUsedMark", fdUsedMark);
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-toQueryLogUpd", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }
        return mapping.findForward("toQueryLogUpd");
    }
    public ActionForward updateDocByLog(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-updateDocByLog", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String fdMark = request.getParameter("fdMark");
            String fdStartTimeStr = request.getParameter("fdStartTime");
            String fdEndTimeStr = request.getParameter("fdEndTime");
            // All three parameters must be non-blank. A blank one throws, the catch below records
            // it, no worker thread is started, and the request forwards to "failure".
            if (StringUtils.isBlank(fdMark) || StringUtils.isBlank(fdStartTimeStr) || StringUtils.isBlank(fdEndTimeStr)) {
                throw new UnexpectedRequestException();
            }
            final IKmsLogAdminToolService service = getKmsLogAdminToolService();
            // The date pattern is read here on the request thread, but the strings are parsed
            // inside the worker. A badly formatted date is therefore logged to the job and not
            // shown to the user.
            String pattern = ResourceUtil.getString("date.format.date");
            // The update runs on its own thread, so the request returns as soon as the thread
            // starts. Its outcome shows only in the job log entry whose title carries the range
            // and the mark.
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    KmssJobLoggerFactoryBean kmssJobLoggerFactory = (KmssJobLoggerFactoryBean) SpringBeanUtil
                            .getBean("kmssJobLoggerFactory");
                    KmssJobLogger job = kmssJobLoggerFactory.createInstance(getClass(),"更新kms日志库分类和文档记录数据，开始时间： "+fdStartTimeStr+"，结束时间："+fdEndTimeStr+"，操作标识："+fdMark);
                    try {
                        Date fdStartTime = DateUtil.convertStringToDate(fdStartTimeStr,pattern);
                        Date fdEndTime = DateUtil.convertStringToDate(fdEndTimeStr,pattern);
                        service.updateDocByLog(fdStartTime,fdEndTime,fdMark);
                    } catch (Exception e) {
                        job.logError(e);
                    }
                    if(job!=null){
                        job.logEnd();
                    }
                }
            });worker.start();

        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-updateDocByLog", false, getClass());
        // Once the thread has started, the message list is empty here, so the saved return page
        // carries no errors and the request forwards to "success".
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0).save(request);
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(1).save(request);
        if (messages.hasError()) {
            return mapping.findForward("failure");
        }
        return mapping.findForward("success");
    }
}
