/*
 * Defers cluster notification until the current transaction commits. publishMessage registers a
 * callback with the event multicaster. On the commit event, that callback first tells the other
 * nodes through MessageCenter that the mappings changed, then rebuilds the local session through
 * ISysPropertyDbTableService. Both setters must run before publishMessage.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventAsyncCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.property.service.ISysPropertyClusterService;
import com.selnotix.kmss.sys.property.service.ISysPropertyDbTableService;
import com.selnotix.kmss.sys.property.service.spring.message.SysPropertyHbmUpdateMessage;

import org.springframework.context.ApplicationEvent;

public class SysPropertyClusterServiceImp implements ISysPropertyClusterService, IEventMulticasterAware {

    private IEventMulticaster multicaster;

    protected ISysPropertyDbTableService sysPropertyDbTableService;

    public void setEventMulticaster(IEventMulticaster multicaster) {
        this.multicaster = multicaster;
    }

    public void setSysPropertyDbTableService(
            ISysPropertyDbTableService sysPropertyDbTableService) {
        this.sysPropertyDbTableService = sysPropertyDbTableService;
    }

    @Override
    public void publishMessage() throws Exception {
        // Nothing is sent at call time. All the work runs in the callback attached to a
        // transaction-commit event.
        multicaster.attatchEvent(new EventOfTransactionCommit(""), new IEventAsyncCallBack() {

            @Override
            public void execute(ApplicationEvent event) throws Throwable {
                MessageCenter.getInstance().sendToOther(new SysPropertyHbmUpdateMessage());
                // Runs after the broadcast, so if it throws, the other nodes have already been
                // notified.
                sysPropertyDbTableService.reBuildHbmSession();
            }
        });
    }
}
