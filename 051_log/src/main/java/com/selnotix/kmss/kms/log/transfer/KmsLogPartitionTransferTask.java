/*
 * Splits kms_log_app into monthly tables named kms_log_app_mon_ plus a yyyyMM suffix. run loads
 * every log row in ascending creation time and derives the month list from the first and last
 * timestamps. It creates only the monthly tables the service reports as not yet built, then copies
 * each month's rows into its table. Afterwards it fills empty author fields in
 * kms_log_common_context from the creator fields. Unlike the other transfer tasks, a failure is
 * rethrown as a RuntimeException instead of being returned as an error result.
 */
package com.selnotix.kmss.kms.log.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.part.KmsLogPartition;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;

/**
 * 行为日志数据迁移任务类
 *
 */
public class KmsLogPartitionTransferTask extends KmsLogPartitionTransferChecker implements ISysAdminTransferTask{
    
    /**
     * 行为日志迁移sql的item项
     */
    private static final String SQL_PART_ITEM = "fd_id," + "fd_subject,"
            + "fd_oprate_method," + "fd_create_time,"
            + "fd_last_update_date," + "fd_target_id," + "model_name,"
            + "module_key," 
            + "fd_ip," + "is_mobile_agent," + "fd_param," + "fd_operator,"
            + "fd_operator_name," + "fd_operator_depart_id";
    
    /**
     * Resolved lazily from Spring in getAppService and reused for every query and session in this
     * class.
     */
    private IKmsLogAppService kmsLogAppService;
    
    private IKmsLogAppService getAppService() {
        if (kmsLogAppService == null) {
            kmsLogAppService = (IKmsLogAppService) SpringBeanUtil
                    .getBean("kmsLogAppService");
        }
        return kmsLogAppService;
    }

    @Override
    public SysAdminTransferResult run(SysAdminTransferContext taskContext) {
        try {
            HQLInfo hqlInfo = new HQLInfo();
            // Ascending order makes the first and last elements the earliest and latest creation
            // times.
            hqlInfo.setOrderBy("kmsLogApp.fdCreateTime ASC");
            List<KmsLogApp> list = getAppService().findList(hqlInfo);
            // 需要创建的日志表
            if (list.size() > 0) {
                Date beginTime = list.get(0).getFdCreateTime();
                Date endTime = list.get(list.size() - 1).getFdCreateTime();
                // The result is split on ';', and each part serves both as a table suffix and as
                // the yyyyMM text parsed by getFirstTime.
                String yearMonths = KmsLogPartition.getYearMonth(endTime, beginTime);
                String[] months = yearMonths.split(";");
                // Collects only the months whose table is missing. For example, months 202301 and
                // 202302 with only 202302 unbuilt give "202302".
                String yMonths = "";
                // 创建行为日志日志表
                for (String yMonth : months) {
                    
                    // 行为日志表如果未创建才执行创建
                    boolean isBuild = getAppService()
                            .checkIsNotBuild(yMonth);
                    if (isBuild) {
                        if (StringUtil.isNotNull(yMonths)) {
                            yMonths = yMonths + ";" + yMonth;
                        } else {
                            yMonths = yMonth;
                        }
                    }
                }
                // doCreateTable is called once with all missing months, and is skipped when none
                // are missing.
                if (StringUtil.isNotNull(yMonths)) {
                    // 建表
                    getAppService().doCreateTable(yMonths);
                }
                // 迁移数据
                for (String str : months) {
                    // Copying runs for every month, including tables that already existed. The NOT
                    // IN subquery skips fd_id values already present, so a rerun adds no
                    // duplicates.
                    buildPartitionInfo(str, beginTime, endTime);
                }
            }
            // This runs even when kms_log_app is empty. It only touches rows whose author id and
            // author name are both null.
            String sql = "UPDATE kms_log_common_context SET fd_author=kms_log_common_context.fd_creator,fd_author_name=kms_log_common_context.fd_creator_name WHERE fd_author IS NULL AND fd_author_name IS NULL";
            getAppService().getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
        } catch (Exception e) {
            // The trace is printed before rethrowing, so the caller sees an exception instead of a
            // result object.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return SysAdminTransferResult.OK;
    }
    
    private void buildPartitionInfo(String str,Date beginTime,Date endTime)
            throws HibernateException, Exception {
        // The range is half-open. For example, "202312" gives 2023-12-01 00:00:00 up to but
        // excluding 2024-01-01 00:00:00, because adding one month rolls the year over.
        Calendar calendar = getFirstTime(str);
        Date startTime = calendar.getTime();
        // 下一个月的月初时间
        calendar.add(Calendar.MONTH, 1);
        Date finishTime = calendar.getTime();
        // 行为日志表名
        String fdTable = "kms_log_app_mon_" + str;
        StringBuilder sql = new StringBuilder();
        
        sql.append("insert into ").append(fdTable).append("(")
                .append(SQL_PART_ITEM).append(") select ")
                .append(SQL_PART_ITEM)
                .append(" from kms_log_app where kms_log_app.fd_create_time>=:startTime"
                        + " and kms_log_app.fd_create_time<:finishTime"
                        + " and kms_log_app.fd_id not in (select fd_id from ")
                .append(fdTable).append(")");
        // Both bounds fall at midnight, so binding them with setDate keeps the month boundaries.
        getAppService().getBaseDao().getHibernateSession()
                .createSQLQuery(sql.toString()).setDate("startTime", startTime)
                .setDate("finishTime", finishTime).executeUpdate();
    }
    
    /**
     * 获取所在月份的月初时间：yyyy-MM-dd 00:00:00
     * 
     * @param yearMonth yyyy + MM
     */
    private Calendar getFirstTime(String yearMonth) {
        // The first six characters must be digits. A shorter or non-numeric suffix throws, and run
        // turns that into a RuntimeException.
        Integer year = Integer.parseInt(yearMonth.substring(0, 4));
        Integer month = Integer.parseInt(yearMonth.substring(4, 6));

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so month 1 maps to January.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal;
    }
}
