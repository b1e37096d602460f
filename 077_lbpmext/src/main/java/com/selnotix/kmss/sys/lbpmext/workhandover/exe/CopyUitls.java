/*
 * Builds new, unsaved history expecter log and audit note reader records. Each repeats chosen
 * fields of an existing record but names a different person. Callers save the result, so the
 * source row stays as it was.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteReader;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 复制工具类
 */
public abstract class CopyUitls {

    /**
     * 复制执行记录
     *
     * @param log         执行记录
     * @param toPersonnel 目标
     * @return 新的执行记录
     */
    public static LbpmHistoryExpecterLog copyLog(LbpmHistoryExpecterLog log, SysOrgElement toPersonnel) {
        // Only the fact, handler type, process, task and task type are carried over, and no id is
        // set on the new object.
        LbpmHistoryExpecterLog newLog = new LbpmHistoryExpecterLog();
        newLog.setFdFactId(log.getFdFactId());
        newLog.setFdHandler(toPersonnel);
        newLog.setFdHandlerType(log.getFdHandlerType());
        newLog.setFdProcessId(log.getFdProcessId());
        newLog.setFdTaskId(log.getFdTaskId());
        newLog.setFdTaskType(log.getFdTaskType());
        return newLog;
    }

    /**
     * 复制已阅记录
     *
     * @param reader
     * @param toPersonnel
     * @return 新的已阅记录
     */
    public static LbpmAuditNoteReader copyReader(LbpmAuditNoteReader reader, String toPersonnel) {
        // Copies the note and the process, the process being read through getFdProcess_2, and sets
        // the reader to the given org id string.
        LbpmAuditNoteReader addReader = new LbpmAuditNoteReader();
        addReader.setFdNote(reader.getFdNote());
        addReader.setFdProcess(reader.getFdProcess_2());
        addReader.setFdOrgId(toPersonnel); //已阅人
        return addReader;
    }

}
