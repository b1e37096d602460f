/*
 * Serves paged interface log queries through the base service and listens for Spring application
 * events, so that log rows belonging to a workflow process are removed when that process is about
 * to be deleted. The event handler accepts only events whose source is an LbpmProcess and that are
 * Event_BeforeProcessDelete. It then runs a named delete through the injected AccessManager, keyed
 * by the process id.
 */
package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpmmonitor.service.IInterfacelogService;
import com.sunbor.web.tag.Page;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class InterfacelogServiceImp extends BaseServiceImp implements IInterfacelogService,ApplicationListener{

    private static Log logger = LogFactory
            .getLog(InterfacelogServiceImp.class);

    private AccessManager accessManager;

    @Override
    public Page findPage(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception {
        // Delegates to the base service's findPage, so paging and filtering come from hqlInfo.
        return findPage(hqlInfo);
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        if (event == null) {
            return;
        }
        Object obj = event.getSource();
        if (!(obj instanceof LbpmProcess)) {
            return;
        }
        // Only the before-delete event triggers cleanup, so log rows are removed while the process
        // still exists; other events with an LbpmProcess source are ignored.
        if (event instanceof Event_BeforeProcessDelete) {
            LbpmProcess process = (LbpmProcess) obj;
            deleteByProcessId(process.getFdId());
        }
    }

    public void deleteByProcessId(String processId) {
        accessManager.execute("Interfacelog.deleteByProcessId",
                new Object[] { processId });
    }
}
