/*
 * Moves one person's workflow references to another, limited to processes of the given model names
 * and to process definitions of the given template model names. Each step follows
 * AllScopeWorkHandoverItem but adds an in subquery. Definition handlers are filtered through
 * LbpmProcessDefinition by template model name, and the other tables are filtered through
 * LbpmProcess by model name. Most updates take their parameters from newvalues, so they bind only
 * the persons and the one list they name. History expecter logs and audit note readers are copied
 * to the new person rather than updated.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteReader;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 模块流程模板条目
 *
 * @see com.selnotix.kmss.sys.lbpmext.workhandover.exe.AbstractScopesWorkHandoverItem
 */
public class ModelScopeWorkHandoverItem extends AbstractScopesWorkHandoverItem implements ScopesWorkHandoverItem{

    /**
     * 构建条目
     *
     * @param accessManager
     * @param templateModelNames
     * @param modelNames
     * @param fromPerson
     * @param toPerson
     */
    public ModelScopeWorkHandoverItem(AccessManager accessManager, List<String> templateModelNames,
                                      List<String> modelNames, SysOrgElement fromPerson, SysOrgElement toPerson) {
        // The base constructor seeds both persons. The two lists go in under models and templates,
        // the names the queries bind.
        super(accessManager, fromPerson, toPerson);
        values.put("models", modelNames);
        values.put("templates", templateModelNames);
    }

    /**
     * 流程代理信息
     * <p>
     * t_lbpm_working_proxy
     */
    @Override
    public void doHandoverProcessAccredit() {
        // Only proxies on processes whose model name is in the models list are moved.
        String hql = "update LbpmWorkingproxy handler "
                + "set handler.fdByproxy = :toPersonnel "
                + "where handler.fdByproxy = :fromPersonnel "
                + "and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p where p.fdModelName in (:models))";
        accessManager.execute(hql, newvalues("models"));
    }

    /**
     * 流程模板默认处理人
     * <p>
     * t_lbpm_node_handlers_de
     */
    @Override
    public void doHandoverProcessDefinition() {
        // Unlike the other steps, this one filters through process definitions by template model
        // name, so it binds the templates list rather than models.
        String hql = "update LbpmNodeDefinitionHandler handler "
                + "set handler.fdHandler = :toPersonnel "
                + "where handler.fdHandler = :fromPersonnel "
                + "and handler.fdProcess.fdId in (select p.fdId from LbpmProcessDefinition p where p.fdTemplateModelName in (:templates))";
        accessManager.execute(hql, newvalues("templates"));
    }

    /**
     * 处理历史记录
     * <p>
     * t_lbpm_expecter_log/t_lbpm_history_expecter_log
     */
    @Override
    public void doHandoverProcessExpecterLog() {

        String hql = "update LbpmExpecterLog handler "
                + "set handler.fdHandler = :toPersonnel "
                + "where handler.fdHandler = :fromPersonnel "
                + "and handler.fdProcessId in (select p.fdId from LbpmProcess p where p.fdModelName in (:models))";
        accessManager.execute(hql, newvalues("models"));

        // Uses the same copy-and-keep approach as the all-scope item, with history rows limited to
        // processes of the listed models.
        hql = "select handler from LbpmHistoryExpecterLog handler "
                + "where handler.fdHandler = :fromPersonnel "
                + "and handler.fdProcessId in (select p.fdId from LbpmProcess p where p.fdModelName in (:models))";

        // Binds only fromPersonnel and models, the two names this select uses.
        Map<String, Object> fromPersonnel = new HashMap<String, Object>();
        fromPersonnel.put("fromPersonnel", values.get("fromPersonnel"));
        fromPersonnel.put("models", values.get("models"));

        Iterator<LbpmHistoryExpecterLog> logs = accessManager.findIterator(hql, fromPersonnel);

        // The base map holds values typed as Object, so each person is cast back to SysOrgElement
        // where it is read.
        SysOrgElement toPersonnel = (SysOrgElement) values.get("toPersonnel");
        // Flushes and clears after every tenth saved copy. For 23 rows that happens after the 10th
        // and the 20th.
        int i = 0;
        while (logs.hasNext()) {
            LbpmHistoryExpecterLog log = logs.next();
            accessManager.save(CopyUitls.copyLog(log, toPersonnel));
            i++;
            if (i % 10 == 0) {
                accessManager.flushAndClear();
            }
        }
    }

    /**
     * 流程实例/处理人
     * <p>
     * t_lbpm_process/t_lbpm_rt_node_handlers_de
     */
    @Override
    public void doHandoverProcessInstance() {
        // The model filter sits directly on LbpmProcess here. Processes whose status is '30' keep
        // their creator, as in the all-scope item.
        String hql = "update LbpmProcess handler "
                + "set handler.fdCreator = :toPersonnel "
                + "where handler.fdCreator = :fromPersonnel "
                + "and handler.fdModelName in (:models) "
                + "and handler.fdStatus <> '30'";
        accessManager.execute(hql, newvalues("models"));

        // Runtime node handlers are matched through their process's model name, in a second update
        // with the same parameters.
        hql = "update LbpmRtNodeHandlersDefine handler "
                + "set handler.fdHandler = :toPersonnel "
                + "where handler.fdHandler = :fromPersonnel "
                + "and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p where p.fdModelName in (:models))";
        accessManager.execute(hql, newvalues("models"));
    }

    /**
     * 待办转移
     * <p>
     * t_lbpm_workitem
     */
    @Override
    public void doHandoverProcessWorkitem() {
        //处理人
        String hql = "update LbpmWorkitem handler "
                + "set handler.fdHandler = :toPersonnel "
                + "where handler.fdHandler = :fromPersonnel "
                + "and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p where p.fdModelName in (:models))";
        // Workitem handler and expecter are rewritten in separate statements, each limited to
        // processes of the listed models.
        accessManager.execute(hql, newvalues("models"));

        //期望人
        hql = "update LbpmWorkitem handler "
                + "set handler.fdExpecter = :toPersonnel "
                + "where handler.fdExpecter = :fromPersonnel "
                + "and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p where p.fdModelName in (:models))";
        accessManager.execute(hql, newvalues("models"));

        //待办数据
        hql = "update LbpmWorkitemData handler "
                + "set handler.fdUser = :toPersonnel "
                + "where handler.fdUser = :fromPersonnel "
                + "and handler.fdWorkitem.fdId in (select item.fdId from LbpmWorkitem item where item.fdProcess.fdModelName in (:models))";
        // Workitem data is filtered through its workitem's process model name, not through a
        // direct process link.
        accessManager.execute(hql, newvalues("models"));
    }

    /**
     * 临时身份（岗位、角色等）
     * <p>
     * t_lbpm_temp_org
     */
    @Override
    public void doHandoverTempOrg() {
        String hql = "update LbpmTempOrg handler "
                + "set handler.fdOrg = :toPersonnel "
                + "where handler.fdOrg = :fromPersonnel "
                + "and handler.fdProcessId in (select p.fdId from LbpmProcess p where p.fdModelName in (:models))";
        accessManager.execute(hql, values);
    }

    /**
     * 审批意见的已阅
     * <p>
     * t_lbpm_audit_note_rt_reader/t_lbpm_audit_note_reader
     */
    @Override
    public void doHandoverAuditNoteReader() {
        String hql = "update LbpmAuditNoteRtReader handler "
                + "set handler.fdOrgId = :toPersonnel "
                + "where handler.fdOrgId = :fromPersonnel "
                + "and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p where p.fdModelName in (:models))";
        // The reader tables hold org id strings, so both persons are bound by getFdId, with the
        // models list alongside.
        Map<String, Object> readerParams = new HashMap<String, Object>();
        readerParams.put("toPersonnel", ((SysOrgElement)values.get("toPersonnel")).getFdId());
        readerParams.put("fromPersonnel", ((SysOrgElement) values.get("fromPersonnel")).getFdId());
        readerParams.put("models", values.get("models"));
        accessManager.execute(hql, readerParams);

        hql = "select handler from LbpmAuditNoteReader handler "
                + "where handler.fdOrgId = :fromPersonnel "
                + "and handler.fdProcess.fdId in (select p.fdId from LbpmProcess p where p.fdModelName in (:models))";

        // A new map is built for the select, which binds no toPersonnel.
        readerParams = new HashMap<String, Object>();
        readerParams.put("fromPersonnel", ((SysOrgElement) values.get("fromPersonnel")).getFdId());
        readerParams.put("models", values.get("models"));
        Iterator<LbpmAuditNoteReader> readers = accessManager.findIterator(hql, readerParams);
        String toPersonnel = ((SysOrgElement)values.get("toPersonnel")).getFdId();
        // Uses the same ten-row flush and clear as the history log copy loop above.
        int i = 0;
        while (readers.hasNext()) {
            LbpmAuditNoteReader reader = readers.next();
            accessManager.save(CopyUitls.copyReader(reader, toPersonnel));
            i++;
            if (i % 10 == 0) {
                accessManager.flushAndClear();
            }
        }
    }

}
