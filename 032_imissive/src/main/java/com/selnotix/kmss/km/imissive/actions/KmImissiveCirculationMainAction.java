/*
 * Starts a manual circulation of an official document on a background thread and answers the
 * request at once. The work runs in its own transaction. It adds the circulation record, and for a
 * business circulation it loads the receivers, merges them into the reader list of the send,
 * receive or sign document named by the form, and saves that document. If any step fails, the
 * transaction is rolled back and an error notice is sent in a second, separate transaction. Each
 * service is fetched lazily from the bean container and cached in its field.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.imissive.forms.KmImissiveCirculationForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignMainService;
import com.selnotix.kmss.sys.circulation.service.ISysCirculationMainService;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class KmImissiveCirculationMainAction extends ExtendAction {

    private Logger logger = LoggerFactory
            .getLogger(this.getClass());

    /**
     * Set by getServiceImp, which later code calls instead of reading this field directly.
     */
    protected ISysCirculationMainService sysCirculationMainService;

    protected IKmImissiveSendMainService kmImissiveSendMainService;

    protected IKmImissiveReceiveMainService kmImissiveReceiveMainService;

    protected IKmImissiveSignMainService kmImissiveSignMainService;

    protected ISysOrgCoreService sysOrgCoreService;

    protected ISysNotifyMainCoreService sysNotifyMainCoreService;

    private ISysOrgPersonService sysOrgPersonService;

    /**
     * The circulation service is the main service, so the form is saved as a circulation record by
     * this action.
     */
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (sysCirculationMainService == null) {
            sysCirculationMainService = (ISysCirculationMainService) getBean(
                    "sysCirculationMainService");
        }
        return sysCirculationMainService;
    }

    /**
     * Each of these getters ignores the request and fills its field from the bean container the
     * first time it is called.
     */
    protected IKmImissiveSendMainService getKmSendServiceImp(
            HttpServletRequest request) {
        if (kmImissiveSendMainService == null) {
            kmImissiveSendMainService = (IKmImissiveSendMainService) getBean(
                    "kmImissiveSendMainService");
        }
        return kmImissiveSendMainService;
    }

    protected IKmImissiveReceiveMainService getKmReceiveServiceImp(
            HttpServletRequest request) {
        if (kmImissiveReceiveMainService == null) {
            kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) getBean(
                    "kmImissiveReceiveMainService");
        }
        return kmImissiveReceiveMainService;
    }

    protected IKmImissiveSignMainService getKmSignServiceImp(
            HttpServletRequest request) {
        if (kmImissiveSignMainService == null) {
            kmImissiveSignMainService = (IKmImissiveSignMainService) getBean(
                    "kmImissiveSignMainService");
        }
        return kmImissiveSignMainService;
    }

    protected ISysOrgCoreService getSysOrgServiceImp(
            HttpServletRequest request) {
        if (sysOrgCoreService == null) {
            sysOrgCoreService = (ISysOrgCoreService) getBean(
                    "sysOrgCoreService");
        }
        return sysOrgCoreService;
    }

    /**
     * Only checks the request and prepares its context before the thread starts. The page it
     * returns reports success even if the background work fails later.
     */
    public ActionForward save(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-save", true, this.getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Any method other than POST is rejected here, so no thread is started and the user is
            // sent back to the edit page.
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            RequestContext requestContext = new RequestContext(request);
            requestContext.setParameter("isCirculationSync", "true");// 记录是手动传阅
            requestContext
                    .setParameter("creatorId",
                            UserUtil.getKMSSUser().getPerson().getFdId());
            // The client type -1 is treated as a desktop browser, and the result is passed on as a
            // string parameter.
            Boolean isPc = false;
            if (MobileUtil.getClientType(requestContext) == -1) {
                isPc = true;
            }
            requestContext.setParameter("isPc", isPc.toString());
            // The operator name and form are captured now, on the request thread, because the
            // thread outlives this call.
            new Thread(new SysCirculationThread(
                    UserUtil.getKMSSUser().getUserName(), form) {
                @Override
                public void run() {
                    // The status stays null until the transaction begins, so the catch block rolls
                    // back only a transaction that was actually started.
                    TransactionStatus status = null;
                    boolean success = false;
                    KmImissiveCirculationForm kmImissiveCirculationForm = (KmImissiveCirculationForm) form;
                    logger.info(new StringBuilder("传阅执行开始 : ")
                            .append(Thread.currentThread().getId()).toString());
                    try {
                        status = TransactionUtils.beginNewTransaction();
                        getServiceImp(requestContext.getRequest()).add(
                                (IExtendForm) form, requestContext);
                        // Only business circulations ("1") extend the document's readers. Other
                        // circulations only add the record.
                        if ("1".equals(
                                kmImissiveCirculationForm.getFdIsBusiness())) {
                            // The receiver ids are separated by semicolons, e.g. "a;b" yields the
                            // two ids a and b.
                            String[] ids = kmImissiveCirculationForm
                                    .getReceivedCirCulatorIds().split(";");
                            List receivedCirCulators = new ArrayList();
                            receivedCirCulators = getSysOrgServiceImp(
                                    requestContext.getRequest())
                                    .findByPrimaryKeys(ids);
                            // The model name picks which of the three document services loads and
                            // updates the document. Any other name leaves the document unchanged.
                            if ("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain"
                                    .equals(kmImissiveCirculationForm
                                            .getFdModelName())) {
                                KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) getKmSendServiceImp(
                                        requestContext.getRequest())
                                        .findByPrimaryKey(
                                                kmImissiveCirculationForm
                                                        .getFdModelId());
                                // The receivers are merged with the document's authorised readers,
                                // and the document is then saved so that they can read it.
                                ArrayUtil.concatTwoList(receivedCirCulators,
                                        kmImissiveSendMain
                                                .getAuthAppRecReaders());
                                getKmSendServiceImp(requestContext.getRequest())
                                        .update(kmImissiveSendMain);
                            } else if ("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain"
                                    .equals(kmImissiveCirculationForm
                                            .getFdModelName())) {
                                KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmReceiveServiceImp(
                                        requestContext.getRequest())
                                        .findByPrimaryKey(
                                                kmImissiveCirculationForm
                                                        .getFdModelId());
                                ArrayUtil.concatTwoList(receivedCirCulators,
                                        kmImissiveReceiveMain
                                                .getAuthAppRecReaders());
                                getKmReceiveServiceImp(
                                        requestContext.getRequest())
                                        .update(kmImissiveReceiveMain);
                            } else if ("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain"
                                    .equals(kmImissiveCirculationForm
                                            .getFdModelName())) {
                                KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) getKmSignServiceImp(
                                        requestContext.getRequest())
                                        .findByPrimaryKey(
                                                kmImissiveCirculationForm
                                                        .getFdModelId());
                                ArrayUtil.concatTwoList(receivedCirCulators,
                                        kmImissiveSignMain
                                                .getAuthAppRecReaders());
                                getKmSignServiceImp(requestContext.getRequest())
                                        .update(kmImissiveSignMain);
                            }
                        }
                        // The record and the reader change are committed together, so either both
                        // are saved or both are rolled back.
                        TransactionUtils.commit(status);
                        success = true;
                    } catch (Exception e) {
                        success = false;
                        if (status != null) {
                            TransactionUtils.rollback(status);
                        }
                        logger.error("传阅明细线程执行出错", e);

                        // report the failure in a separate transaction
                        TransactionStatus status2 = null;
                        try {
                            status2 = TransactionUtils.beginNewTransaction();
                            getKmSendServiceImp(requestContext.getRequest())
                                    .sendCircluationError(
                                            kmImissiveCirculationForm,
                                            requestContext);
                            TransactionUtils.commit(status2);
                        } catch (Exception e2) {
                            if (status2 != null) {
                                TransactionUtils.rollback(status2);
                            }
                        }

                    }
                    logger.info(new StringBuilder("传阅执行结束 : ")
                            .append(Thread.currentThread().getId()).toString());
                }
            }, "sys_circulation_thread").start();

        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-save", false, this.getClass());
        // This flag is set only by errors raised before the thread started. Failures inside the
        // thread never reach it.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .save(request);
            return getActionForward("edit", mapping, form, request, response);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                .save(request);
        return getActionForward("success", mapping, form, request, response);
    }

    /**
     * Stores the form and operator name given at construction so that the anonymous run method can
     * use them on the new thread.
     */
    protected abstract class SysCirculationThread implements Runnable {

        protected Object form = null;

        protected String operator = null;

        SysCirculationThread(String operator, Object arguForm) {
            this.operator = operator;
            this.form = arguForm;
        }
    }
}
