/*
 * Backfills elapsed times in milliseconds into three workflow tables: processes, history workitems
 * and audit notes. Each method reads all pending rows with a native query, computes end minus
 * start, clamps negative results to zero and writes the value back with a native update. Writes
 * are grouped into transactions that are flushed, cleared and committed in batches. A failure
 * rolls back the batch that is open and is rethrown as a RuntimeException.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmCostTimeService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class LbpmCostTimeServiceImp extends BaseServiceImp implements ILbpmCostTimeService {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void updateCostTimeOfProcess() throws Exception {
        // The native queries run on the shared base DAO's Hibernate session, while transactions
        // are begun and committed separately through TransactionUtils.
        Session session = ((IBaseDao)SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
        // Null between batches. A non-null value marks an open transaction that the catch block
        // must roll back.
        TransactionStatus status = null;

        try {
            // Pending processes have ended and still hold cost time -1. The start is the earliest
            // finish date among their history nodes whose fact node id is N2, and min on the ended
            // time just yields the single ended time per group.
            String sql = "select hn.fd_process_id,min(hn.fd_finish_date) fd_finish_date,min(ps.fd_ended_time) fd_ended_time from lbpm_process ps inner join lbpm_history_node hn on ps.fd_id = hn.fd_process_id where ps.fd_ended_time is not null and ps.fd_cost_time =-1\tand hn.fd_fact_node_id='N2' and hn.fd_finish_date is not null group by hn.fd_process_id";
            List<?> processList = session.createNativeQuery(sql).list();

            for(int i = 0; i < processList.size(); ++i) {
                // A transaction opens lazily at the first row of each batch, so an empty result
                // never begins one.
                if (status == null) {
                    status = TransactionUtils.beginNewTransaction();
                }

                // Columns arrive in select order: id, start, end.
                Object[] process = (Object[])processList.get(i);
                String fdId = (String)process[0];
                Date startTime = (Date)process[1];
                Date endTime = (Date)process[2];
                // For example, a start of 10:00:00 and an end of 10:05:00 give 300000 ms. An end
                // earlier than the start is stored as 0.
                Long costTime = endTime.getTime() - startTime.getTime();
                String sqlTemp = "update lbpm_process set fd_cost_time = :costTime where fd_id = :fdId";
                // Registering the table as a synchronized query space lets Hibernate invalidate
                // only state tied to that table after the native update.
                Query queryTemp = session.createNativeQuery(sqlTemp).addSynchronizedQuerySpace("lbpm_process").setLong("costTime", costTime < 0L ? 0L : costTime).setString("fdId", fdId);
                queryTemp.executeUpdate();
                // Commits fall at index 0, 100, 200 and so on, and at the last row. With 250 rows
                // the batches are row 0, rows 1–100, rows 101–200 and rows 201–249.
                if (i % 100 == 0 || i == processList.size() - 1) {
                    session.flush();
                    // Clearing after the flush keeps the session from accumulating state across
                    // batches.
                    session.clear();
                    TransactionUtils.getTransactionManager().commit(status);
                    status = null;
                }
            }
        } catch (Exception e) {
            // If the failure happens between batches, there is nothing to roll back and nothing is
            // logged, but the exception is still rethrown.
            if (status != null) {
                TransactionUtils.rollback(status);
                this.logger.error("填充lbpm_process表的耗时数据出现异常", e);
            }

            throw new RuntimeException(e);
        }
    }

    @Override
    public void updateCostTimeOfHistoryWorkitem() throws Exception {
        Session session = ((IBaseDao)SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
        TransactionStatus status = null;

        try {
            // Draft workitems are excluded, and rows whose cost time is already set are not
            // reread, so a rerun touches only rows still unfilled.
            String sql = "select fd_id,fd_start_date,fd_finish_date from lbpm_history_workitem where fd_finish_date is not null and fd_cost_time is null and fd_activity_type<>'draftWorkitem'";
            List<?> workitemList = session.createNativeQuery(sql).list();

            for(int i = 0; i < workitemList.size(); ++i) {
                if (status == null) {
                    status = TransactionUtils.beginNewTransaction();
                }

                Object[] workitem = (Object[])workitemList.get(i);
                String fdId = (String)workitem[0];
                Date startTime = (Date)workitem[1];
                Date endTime = (Date)workitem[2];
                // A row without a start date keeps a null cost time but still counts toward the
                // batch boundary.
                if (startTime != null) {
                    Long costTime = endTime.getTime() - startTime.getTime();
                    String sqlTemp = "update lbpm_history_workitem set fd_cost_time = :costTime where fd_id = :fdId";
                    Query queryTemp = session.createNativeQuery(sqlTemp).addSynchronizedQuerySpace("lbpm_history_workitem").setLong("costTime", costTime < 0L ? 0L : costTime).setString("fdId", fdId);
                    queryTemp.executeUpdate();
                }
                if (i % 100 == 0 || i == workitemList.size() - 1) {
                    session.flush();
                    session.clear();
                    TransactionUtils.getTransactionManager().commit(status);
                    status = null;
                }
            }
        } catch (Exception e) {
            if (status != null) {
                TransactionUtils.rollback(status);
                this.logger.error("填充lbpm_history_workitem表的耗时数据出现异常", e);
            }

            throw new RuntimeException(e);
        }
    }

    @Override
    public void updateCostTimeOfAuditNote() throws Exception {
        Session session = ((IBaseDao)SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
        TransactionStatus status = null;

        try {
            // An audit note takes its timing from the history workitem it references. Only notes
            // with a handler and an action key, whose workitem has finished and whose own cost
            // time is empty, are selected.
            String sql = "select note.fd_id,hw.fd_start_date,hw.fd_finish_date from lbpm_audit_note note inner join lbpm_history_workitem hw on note.fd_workitem_id = hw.fd_id where note.fd_workitem_id is not null and note.fd_handler_id is not null and note.fd_action_key is not null and hw.fd_finish_date is not null and note.fd_cost_time is null";
            List<?> auditNoteList = session.createNativeQuery(sql).list();

            for(int i = 0; i < auditNoteList.size(); ++i) {
                if (status == null) {
                    status = TransactionUtils.beginNewTransaction();
                }

                Object[] auditNote = (Object[])auditNoteList.get(i);
                String fdId = (String)auditNote[0];
                Date startTime = (Date)auditNote[1];
                Date endTime = (Date)auditNote[2];
                if (startTime != null) {
                    Long costTime = endTime.getTime() - startTime.getTime();
                    // The sql variable is reused for the update text. The select has already run,
                    // so this does not affect the list being looped over.
                    sql = "update lbpm_audit_note set fd_cost_time = :costTime where fd_id = :fdId";
                    session.createNativeQuery(sql).addSynchronizedQuerySpace("lbpm_audit_note").setLong("costTime", costTime < 0L ? 0L : costTime).setString("fdId", fdId).executeUpdate();
                }
                if (i % 100 == 0 || i == auditNoteList.size() - 1) {
                    session.flush();
                    session.clear();
                    TransactionUtils.getTransactionManager().commit(status);
                    status = null;
                }
            }
        } catch (Exception e) {
            if (status != null) {
                TransactionUtils.rollback(status);
                this.logger.error("填充lbpm_audit_note表的耗时数据出现异常", e);
            }

            throw new RuntimeException(e);
        }
    }
}
