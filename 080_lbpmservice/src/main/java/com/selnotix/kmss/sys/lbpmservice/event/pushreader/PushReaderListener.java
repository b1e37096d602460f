package com.selnotix.kmss.sys.lbpmservice.event.pushreader;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.event.ProcessEndEvent;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 结束时推送
 */
public class PushReaderListener implements IEventListener {

    @Override
    public void handleEvent(EventExecutionContext execution, String parameter)
            throws Exception {
        Object event = execution.getEvent();
        if (event instanceof ProcessEndEvent) {
            IBaseModel model = execution.getMainModel();
            if (model instanceof BaseAuthModel) {
                BaseAuthModel mainModel = (BaseAuthModel) model;
                List<SysOrgElement> notifiers = new ArrayList<SysOrgElement>();
                // The auth readers are gathered into the empty notifiers list through
                // ArrayUtil.concatTwoList; that list is what gets checked and notified below.
                ArrayUtil.concatTwoList(mainModel.getAuthReaders(), notifiers);

                // With no readers there is nobody to notify, so no notification context is built.
                if (!ArrayUtil.isEmpty(notifiers)) {
                    for (int i = 0; i < notifiers.size(); i++) {

                        SysOrgElement org = notifiers.get(i);
                        // A single matching reader stops the whole handler, so none of the other
                        // readers are notified either.
                        if ("1183b0b84ee4f581bba001c47a78b39d".equals(org.getFdId())) {
                            return;
                        }
                    }
                    // 提醒方式
                    String notyType = "todo";
                    try {
                        JSONObject param = JSONObject.fromObject(parameter);
                        notyType = param.get("notifyTypes").toString();
                    } catch (Exception e) {

                    }

                    // The context targets all gathered readers, uses the pushreader message key
                    // and the process instance, and passes the execution's notify level through.
                    NotifyContext notifyContext = new NotifyContext(notifiers,
                            "sys-lbpmservice-event-pushreader:lbpm.listener.pushreader.lbpmPushReader",
                            notyType, 2,
                            execution.getProcessInstance(),
                            execution.getNotifyLevel());
                    execution.getServiceManager().getNotifyService()
                            .send(notifyContext);

                }
            }
        }

    }

}
