/*
 * Sends a to-do notice to a document's creator when a workflow event fires. The handler casts the
 * main model to a notifiable model and passes it to sendTodo. sendTodo builds a notify context
 * from a fixed message key and targets the docCreator person. It sets the subject to docSubject
 * plus a configured switch text and sends the notice through the notify core service.
 */
package com.selnotix.kmss.fssc.cashier.listener;

import com.selnotix.kmss.eop.basedata.util.EopBasedataFsscUtil;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class FsscCashierSuccessNotifyListener implements IEventListener {

    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    /**
     * Looks the notify service up in the Spring context on first use and keeps it in the field, so
     * later calls reuse the same bean.
     */
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
                    .getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    @Override
    public void handleEvent(EventExecutionContext execution,
            String parameter) throws Exception {

        if (execution == null || execution.getMainModel() == null) {
            return;
        }
        ISysNotifyModel baseModel = (ISysNotifyModel) execution.getMainModel();
        if (baseModel instanceof ISysNotifyModel) {
            sendTodo(baseModel);
        }
    }

    private void sendTodo(ISysNotifyModel baseModel) throws Exception{
        String switchContent = EopBasedataFsscUtil.getSwitchValue("fdPaymentNotifyContent");
        NotifyContext notifyContext = null;
        notifyContext = getSysNotifyMainCoreService()
                .getContext("fssc-payment:tips.paymentSuccess.info");
        notifyContext.setNotifyType("todo");
        notifyContext.setKey("paymentSuccess");
        // 人员
        List<SysOrgPerson> targets = new ArrayList<>();
        // docCreator and docSubject are both read by reflection, so the main model must expose
        // these properties or the call throws.
        SysOrgPerson person = (SysOrgPerson) PropertyUtils.getProperty(baseModel, "docCreator");
        targets.add(person);
        // 设置主题
        String docSubject = PropertyUtils.getProperty(baseModel, "docSubject") + "";
        notifyContext.setNotifyTarget(targets);
        notifyContext.setSubject(docSubject + "--"+switchContent);
        notifyContext.setFlag(2);
        getSysNotifyMainCoreService().send(baseModel, notifyContext,
                new HashMap<String, String>());
    }
}
