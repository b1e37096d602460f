/*
 * Moves every workflow reference held by one person to another, with no template or model filter.
 * Most steps are bulk HQL updates that rewrite the person column in place and bind the shared
 * two-entry map. History expecter logs and audit note readers are handled differently: rows for
 * the old person are read, then copied through CopyUitls with the new person, and the old rows
 * stay. Audit note reader queries bind org id strings, while the other queries bind the org
 * elements themselves.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteReader;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 范围条目类，处理所有模板业务
 */
public class AllScopeWorkHandoverItem implements ScopesWorkHandoverItem {

    private AccessManager accessManager;

    /**
     * Holds fromPersonnel and toPersonnel. Each update binds both names, so those updates pass
     * this map whole.
     */
    private Map<String, SysOrgElement> values = new HashMap<String, SysOrgElement>(2);
    /**
     * 构建条目
     *
     * @param accessManager
     * @param fromPerson
     * @param toPerson
     */
    public AllScopeWorkHandoverItem(AccessManager accessManager, SysOrgElement fromPerson, SysOrgElement toPerson) {
        this.accessManager = accessManager;
        values.put("fromPersonnel", fromPerson);
        values.put("toPersonnel", toPerson);
    }

    /**
     * 流程代理信息
     * <p>
     * t_lbpm_working_proxy
     */
    @Override
    public void doHandoverProcessAccredit() {
        String hql = "update LbpmWorkingproxy handler "
                + "set handler.fdByproxy = :toPersonnel "
                + "where handler.fdByproxy = :fromPersonnel";
        accessManager.execute(hql, values);
    }

    /**
     * 流程模板默认处理人
     * <p>
     * t_lbpm_node_handlers_de
     */
    @Override
    public void doHandoverProcessDefinition() {
        String hql = "update LbpmNodeDefinitionHandler handler "
                + "set handler.fdHandler = :toPersonnel "
                + "where handler.fdHandler = :fromPersonnel";
        accessManager.execute(hql, values);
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
                + "where handler.fdHandler = :fromPersonnel";
        accessManager.execute(hql, values);

        // History rows are not updated in place. Each row found for the old person gets a saved
        // copy naming the new person, so both persons keep the record.
        hql = "select handler from LbpmHistoryExpecterLog handler "
                + "where handler.fdHandler = :fromPersonnel";

        // Only fromPersonnel goes in this map, since the select binds no toPersonnel parameter.
        Map<String, SysOrgElement> fromPersonnel = new HashMap<String, SysOrgElement>();
        fromPersonnel.put("fromPersonnel", values.get("fromPersonnel"));

        Iterator<LbpmHistoryExpecterLog> logs = accessManager.findIterator(hql, fromPersonnel);

        SysOrgElement toPersonnel = values.get("toPersonnel");
        // Counts saved copies so the session is flushed and cleared after every tenth one. For 25
        // rows it flushes after the 10th and the 20th, and the last 5 copies are not flushed by
        // this loop.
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
        // Creator is moved only on processes whose status is not '30'. Those processes keep the
        // old person as creator.
        String hql = "update LbpmProcess handler "
                + "set handler.fdCreator = :toPersonnel "
                + "where handler.fdCreator = :fromPersonnel "
                + "and handler.fdStatus <> '30'";
        accessManager.execute(hql, values);

        hql = "update LbpmRtNodeHandlersDefine handler "
                + "set handler.fdHandler = :toPersonnel "
                + "where handler.fdHandler = :fromPersonnel";
        accessManager.execute(hql, values);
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
                + "where handler.fdHandler = :fromPersonnel";
        // Handler and expecter are rewritten in separate statements, because a workitem can name
        // the old person in either column on its own.
        accessManager.execute(hql, values);

        //期望人
        hql = "update LbpmWorkitem handler "
                + "set handler.fdExpecter = :toPersonnel "
                + "where handler.fdExpecter = :fromPersonnel";
        accessManager.execute(hql, values);

        //待办数据
        hql = "update LbpmWorkitemData handler "
                + "set handler.fdUser = :toPersonnel "
                + "where handler.fdUser = :fromPersonnel";
        accessManager.execute(hql, values);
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
                + "where handler.fdOrg = :fromPersonnel";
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
                + "where handler.fdOrgId = :fromPersonnel";
        // This table stores the reader as an org id string, so the persons are bound by getFdId
        // rather than as elements. A null person throws NullPointerException here.
        Map<String, String> readerParams = new HashMap<String, String>();
        readerParams.put("toPersonnel", values.get("toPersonnel").getFdId());
        readerParams.put("fromPersonnel", values.get("fromPersonnel").getFdId());
        accessManager.execute(hql, readerParams);

        hql = "select handler from LbpmAuditNoteReader handler "
                + "where handler.fdOrgId = :fromPersonnel";

        // A new map is built for the select, which binds only fromPersonnel.
        readerParams = new HashMap<String, String>();
        readerParams.put("fromPersonnel", values.get("fromPersonnel").getFdId());
        Iterator<LbpmAuditNoteReader> readers = accessManager.findIterator(hql, readerParams);
        String toPersonnel = values.get("toPersonnel").getFdId();
        // Uses the same ten-row flush and clear as the history log copy loop.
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
