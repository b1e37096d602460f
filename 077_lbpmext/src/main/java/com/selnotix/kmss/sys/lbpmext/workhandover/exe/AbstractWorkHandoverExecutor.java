/*
 * Runs a handover of one person's workflow records to another person. execute asks the subclass
 * for an item built for the scope, then calls that item's seven handover steps in a fixed order.
 * The steps cover process definitions, instances, proxies, workitems, temporary orgs, expecter
 * logs and audit note readers. The search side is inherited, so a subclass supplies both
 * createItem and createSearch. setAccessManager must be called before execute or any search,
 * because subclasses pass this field into every item and searcher they build.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpmext.workhandover.WorkHandoverScope;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 抽象移交执行
 */
public abstract class AbstractWorkHandoverExecutor extends AbstractWorkHandoverSearcher implements WorkHandoverExecutor {

    protected static final Log logger = LogFactory.getLog(AbstractWorkHandoverExecutor.class);

    /**
     * Injected through setAccessManager. It stays null until that call, and every item and
     * searcher built by subclasses receives this same reference.
     */
    protected AccessManager accessManager;

    @Override
    public void execute(WorkHandoverScope scope, SysOrgElement fromPerson, SysOrgElement toPerson) {
        // A new item is built on each call, so its parameter map holds only this call's persons
        // and scope lists.
        doExecuteItem(createItem(scope, fromPerson, toPerson));
    }

    protected abstract ScopesWorkHandoverItem createItem(WorkHandoverScope scope, SysOrgElement fromPerson, SysOrgElement toPerson);

    /**
     * 处理条目
     *
     * @param item
     */
    protected void doExecuteItem(ScopesWorkHandoverItem item) {
        //1.流程定义/默认处理人t_lbpm_node_handlers_de
        item.doHandoverProcessDefinition();
        //2.流程实例/流程相关处理人设置t_lbpm_rt_node_handlers_de
        item.doHandoverProcessInstance();
        //3.流程代理信息t_lbpm_working_proxy
        item.doHandoverProcessAccredit();
        //4.流程给待办t_lbpm_workitem/t_lbpm_workitem_data
        item.doHandoverProcessWorkitem();
        //5.流程计算出来的临时身份（岗位、角色等） t_lbpm_temp_org
        item.doHandoverTempOrg();
        //6.流程执行过程中有处理权限的人员t_lbpm_expecter_log/t_lbpm_history_expecter_log
        item.doHandoverProcessExpecterLog();
        //7.流程作者曾经阅读的信息t_lbpm_audit_note_rt_reader/t_lbpm_audit_note_reader
        item.doHandoverAuditNoteReader();
    }

    /**
     * Must run before execute or any search is used, since createItem and createSearch read the
     * field directly.
     */
    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

}
