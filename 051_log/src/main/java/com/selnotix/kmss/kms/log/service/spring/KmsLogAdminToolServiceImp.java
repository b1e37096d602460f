/*
 * Replays per-month application log tables into document-level log handling for a time window, and
 * tags each run with a mark string. updateDocByLog turns the window into yyyyMM table suffixes
 * with calcYearMonthDate. It reads each monthly table and passes every document not yet seen to
 * the handle the factory picks for it. Each handled document is stored as a KmsLogUpdDoc row under
 * the mark, in transactions of up to 100 documents, so a rerun with the same mark skips documents
 * committed before a failure. queryFdMark lists the marks stored so far.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.handle.IKmsLogHandle;
import com.selnotix.kmss.kms.log.handle.KmsLogContextInfo;
import com.selnotix.kmss.kms.log.handle.KmsLogHandleFactory;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogUpdDoc;
import com.selnotix.kmss.kms.log.service.IKmsLogAdminToolService;
import com.selnotix.kmss.kms.log.service.IKmsLogUpdDocService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.transaction.TransactionStatus;

public class KmsLogAdminToolServiceImp extends BaseServiceImp
        implements IKmsLogAdminToolService {

    private static final Log logger = LogFactory.getLog(KmsLogAdminToolServiceImp.class);

    /**
     * Returns the distinct non-null marks joined with ";", so rows A and B give "A;B" and no rows
     * gives "". The separator is empty before the first item, so no leading ";" appears.
     */
    @Override
    public String queryFdMark() {
        String hql = "select fdMark from KmsLogUpdDoc where fdMark is not null group by fdMark";
        Session session = this.getBaseDao().getHibernateSession();
        Query query = session.createQuery(hql);
        List<Object> data = query.list();
        if(data != null && !data.isEmpty()) {
            String sp = "";
            StringBuilder sb = new StringBuilder();
            for(Object object:data) {
                if(object != null) {
                    sb.append(sp);
                    sb.append(object.toString());
                    sp = ";";
                }
            }
            return sb.toString();
        }
        return "";
    }

    @Override
    public void updateDocByLog(Date fdStartTime, Date fdEndTime, String fdMark)
            throws Exception {
        // An empty list (a null bound, or an end before the start) means there is nothing to scan,
        // so the method returns before any query runs.
        List<String> monthStr = calcYearMonthDate(fdStartTime, fdEndTime);
        if(monthStr == null || monthStr.isEmpty()) {
            return;
        }
        // Loads the modelName_targetId keys already handled under this mark, so an interrupted run
        // resumes without reprocessing them. The same set also drops repeats within this run.
        String hql = "select fdDocInfo from KmsLogUpdDoc where fdMark = :fdMark" ;
        Session session = this.getBaseDao().getHibernateSession();
        Query query = session.createQuery(hql);
        query.setParameter("fdMark", fdMark);
        List<String> fdDocInfoList = query.list();
        Set<String> fdDocInfoSet;
        if(fdDocInfoList != null && !fdDocInfoList.isEmpty()) {
            fdDocInfoSet = new HashSet<>(fdDocInfoList);
        } else {
            fdDocInfoSet = new HashSet<>();
        }
        // The literal fdMonth in the table name is replaced by each yyyyMM suffix. The time bounds
        // still apply because the first and last months may lie only partly inside the window.
        String sqlStr = "select * from kms_log_app_mon_fdMonth "
                + " where fd_create_time >= :fdStartTime and fd_create_time <= :fdEndTime ";
        //事务处理
        TransactionStatus status = null;
        KmsLogHandleFactory kmsLogHandleFactory = (KmsLogHandleFactory)SpringBeanUtil.getBean(
        				"kmsLogHandleFactory");
        KmsLogContextInfo logContextInfo = new KmsLogContextInfo();
        IKmsLogUpdDocService kmsLogUpdDocService = (IKmsLogUpdDocService) SpringBeanUtil.getBean("kmsLogUpdDocService");
        SysDataDict sysDataDict = SysDataDict.getInstance();
        // Holds model names already found in the data dictionary, so each model is looked up there
        // at most once per call.
        Set<String> fdAllModelName = new HashSet<>();
        String fdCurMonth = "";
        String fdLogId = "";
        try {
            for(String fdMonth:monthStr) {
                fdCurMonth = fdMonth;
                String sql = sqlStr.replace("fdMonth", fdMonth);
                SQLQuery sqlQuery = session.createSQLQuery(sql);
                sqlQuery.addEntity(KmsLogApp.class);
                sqlQuery.setParameter("fdStartTime", fdStartTime);
                sqlQuery.setParameter("fdEndTime", fdEndTime);
                List<KmsLogApp> fdLogList = sqlQuery.list();
                if(fdLogList != null && !fdLogList.isEmpty()) {
                    int num = 0;
                    for(KmsLogApp kmsLogApp:fdLogList) {
                        fdLogId = kmsLogApp.getFdId();
                        String fdModelName = kmsLogApp.getModelName();
                        String fdTargetId = kmsLogApp.getFdTargetId();
                        // A row with no model name or no target id is not a document, so it is
                        // skipped without counting toward the batch.
                        if(StringUtils.isBlank(fdModelName)
                                || StringUtils.isBlank(fdTargetId)) {   // 非文档
                            continue;
                        }
                        String sp = new StringBuilder(fdModelName).append("_")
                                .append(fdTargetId).toString();
                        if(fdDocInfoSet.contains(sp)) {  // 已经处理过
                            continue;
                        }

                        fdDocInfoSet.add(sp);
                        // num counts documents in the open transaction, and a new transaction
                        // starts at the first document of each batch. Documents whose model is
                        // missing from the dictionary still count and keep their key in
                        // fdDocInfoSet, although nothing is saved for them.
                        if(num == 0) {  // 开启新的事务
                            status = TransactionUtils.beginNewTransaction();
                        }
                        // 记录处理数据
                        num ++;
                        boolean updFlag = false;
                        if(fdAllModelName.contains(fdModelName)) {
                            updFlag = true;
                        } else {
                            SysDictModel model = sysDataDict.getModel(kmsLogApp.getModelName());
                            if(model != null) {
                                updFlag = true;
                                fdAllModelName.add(fdModelName);
                            }
                        }
                        // 处理数据
                        if(updFlag) {
                        	IKmsLogHandle logHandle = kmsLogHandleFactory.getLogHandle(kmsLogApp);
            				if (logHandle != null) {
            					logHandle.saveOrUpdateFromLog(kmsLogApp, logContextInfo);
            				}
                        	
                        	// The mark record is written in the same transaction as the handle's
                        	// changes, so both commit or roll back together.
                        	kmsLogUpdDocService.deleteOther(fdMark);
                        	//记录用于异常恢复
                        	KmsLogUpdDoc kmsLogUpdDoc = new KmsLogUpdDoc();
                        	kmsLogUpdDoc.setFdMark(fdMark);
                        	kmsLogUpdDoc.setFdDocInfo(sp);
                        	kmsLogUpdDocService.add(kmsLogUpdDoc);
                            
                        }
                        // After the 100th document (num reaches 100) the batch commits and num
                        // resets, so the next document opens a new transaction.
                        if(num > 99) {
                            num = 0;
                            TransactionUtils.commit(status);
                        }
                    }
                    // Commits the partial last batch of each month.
                    if(num != 0) {
                        num = 0;
                        TransactionUtils.commit(status);
                    }
                }
            }
        } catch (Exception e) {
            // Only the open batch is rolled back; earlier batches stay committed with their mark
            // rows. The error log names the month and log id in progress, and the exception is
            // then rethrown.
            if(status != null && !status.isCompleted()) {
                TransactionUtils.rollback(status);
            }
            logger.error("fdCurMonth: " + fdCurMonth + ", fdLogId: " + fdLogId);
            logger.error(e);
            throw e;
        }
    }

    /**
     * Truncates the start to the first of its month at midnight by formatting and then parsing. It
     * steps one month at a time while that month's first is at or before the end. A start in month
     * 11 and an end in month 1 of the next year yield three entries. The do-while always adds the
     * start month.
     */
    public static List<String> calcYearMonthDate(Date startTime, Date endTime)
            throws Exception {
        List<String> calcList = new ArrayList<>();
        if(startTime == null || endTime == null
                || endTime.getTime() < startTime.getTime()) {
            return calcList;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-01 00:00:00");
        Date calcTime = sdf.parse(sdf.format(startTime));
        Calendar c = Calendar.getInstance();
        c.setTime(calcTime);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMM");
        do {
            calcList.add(sdf2.format(c.getTime()));
            c.add(Calendar.MONTH, 1);
        } while (c.getTime().getTime() <= endTime.getTime());
        return calcList;
    }
}
