/*
 * Runs the monthly backup cycle for the log index. Each SysLogBak record stands for one year and
 * month and holds a backup status, a recovery status, a clean status and a list of detail records.
 * updateBackup, updateRecovery and updateClean each send a request through sysLogBackUpService,
 * append one detail for that request and save the record. Backup and recovery only start here:
 * they leave the detail DOING with a snapshot file name, and checkStatus later polls that
 * snapshot, records progress and closes it as success or failure. autoBackup starts backups and
 * cleans for months older than the configured cycle, and a finished recovery makes its month due
 * for cleaning again.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.model.SysLogBak;
import com.selnotix.kmss.sys.log.model.SysLogBakDetail;
import com.selnotix.kmss.sys.log.service.ISysLogBackUpService;
import com.selnotix.kmss.sys.log.service.ISysLogBakService;
import com.selnotix.kmss.sys.log.util.F;
import com.selnotix.kmss.sys.log.util.LogBakConstant;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * findList and update come from ExtendDataServiceImp and do the queries and saves here. A new
 * detail is only added to its parent's list, and the only save call is update on the parent.
 */
public class SysLogBakServiceImp extends ExtendDataServiceImp implements
        ISysLogBakService {
    private static final Log logger = LogFactory
            .getLog(SysLogBakServiceImp.class);

    /**
     * Link to the search-index side: it starts backups, restores and deletions and reports
     * snapshot progress. It is set through the setter below, and every method here except the
     * plain queries calls it.
     */
    private ISysLogBackUpService sysLogBackUpService;

    public void setSysLogBackUpService(
            ISysLogBackUpService sysLogBackUpService) {
        this.sysLogBackUpService = sysLogBackUpService;
    }

    @Override
    public List<SysLogBak> findByYear(int year) throws Exception {
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock(" fdYear = :fdYear");
        hql.setParameter("fdYear", year);
        return findList(hql);
    }

    /**
     * 查找备份或恢复进行中的
     */
    private List<SysLogBak> findByBakRecStatus(int fdBackupStatus,
            int fdRecoveryStatus) throws Exception {
        HQLInfo hql = new HQLInfo();
        // The two tests are joined with or, so a record comes back if either process is running.
        // Each status check below tests its own status again, so the process that is not running
        // is left alone.
        hql.setWhereBlock("fdBackupStatus = :fdBackupStatus or fdRecoveryStatus = :fdRecoveryStatus");
        hql.setParameter("fdBackupStatus", fdBackupStatus);
        hql.setParameter("fdRecoveryStatus", fdRecoveryStatus);
        return findList(hql);
    }

    /**
     * 查找备份未执行的
     */
    private List<SysLogBak> findByBakStatus(int fdBackupStatus)
            throws Exception {
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock("fdBackupStatus = :fdBackupStatus");
        hql.setParameter("fdBackupStatus", fdBackupStatus);
        return findList(hql);
    }

    /**
     * 查找备份完成且未执行清理自动清理的
     */
    private List<SysLogBak> findByBakClnStatus(int fdBackupStatus,
            int fdCleanStatus) throws Exception {
        HQLInfo hql = new HQLInfo();
        // Both tests must hold, so a month whose backup is not DONE is never cleaned
        // automatically.
        hql.setWhereBlock("fdBackupStatus = :fdBackupStatus and fdCleanStatus = :fdCleanStatus");
        hql.setParameter("fdBackupStatus", fdBackupStatus);
        hql.setParameter("fdCleanStatus", fdCleanStatus);
        return findList(hql);
    }

    /**
     * 定时任务执行定时监视备份和恢复的状态，若复合则设置为完成
     */
    @Override
    public void checkStatus() {
        // When logging is switched off, no snapshot is polled and no status changes.
        if (!UserOperHelper.isLogEnabled()) {
            return;
        }
        try {
            // 查找备份和恢复进行中的
            List<SysLogBak> bakList = findByBakRecStatus(LogBakConstant.backupStatus.DOING.getVal(), LogBakConstant.recoveryStatus.DOING.getVal());
            // Each record gets two separate try blocks. A failure in one check stops neither the
            // other check nor the remaining records.
            for (SysLogBak bak : bakList) {
                List<SysLogBakDetail> detailList = bak.getFdDetail();
                try {
                    backupStatusCheck(bak, detailList);
                } catch (Exception e) {
                    logger.error("备份状态检查时出错：" + bak.getFdId() + "\t"
                            + bak.getFdYear() + bak.getFdMonth(), e);
                }
                try {
                    recoveryStatusCheck(bak, detailList);
                } catch (Exception e) {
                    logger.error("恢复状态检查时出错" + bak.getFdId() + "\t"
                            + bak.getFdYear() + bak.getFdMonth(), e);
                }
            }

        } catch (Exception e) {
            logger.error("数据库中查找备份/清理/恢复正在进行中的数据时出错", e);
        }
    }

    /**
     * 备份状态检查
     */
    @SuppressWarnings("unchecked")
    public void backupStatusCheck(SysLogBak bak, List<SysLogBakDetail> detailList)
            throws Exception {
        Integer backupStatus = bak.getFdBackupStatus();
        {
            // Only a record whose backup is DOING is examined. Within it, only BACKUP details
            // still DOING are polled, since a month can hold several earlier attempts.
            if (LogBakConstant.backupStatus.DOING.getVal().equals(backupStatus)) {
                // 进行中可能存在多条detail记录，对每条进行中的备份记录重新检查
                for (SysLogBakDetail detail : detailList) {
                    if (LogBakConstant.detailType.BACKUP.getVal().equals(
                            detail.getFdType())
                            && LogBakConstant.detailStatus.DOING.getVal()
                                    .equals(detail.getFdStatus())) {
                        try {
                            // result._1 tells whether the snapshot reported no error, _2 is the
                            // completed fraction (the code compares it with 1) and _3 is the error
                            // text.
                            F.T3<Boolean, Double, String> result = sysLogBackUpService
                                    .monitorBackSnap(detail.getFdFileName());
                            // 如果备份过程没有返回异常
                            if (result._1) {
                                Double percent = result._2;
                                String percentStr = getPercentStr(percent);
                                // 百分比小于100%时更新备份人为进行中
                                if (percent < 1) {
                                    detail.setFdDesc(ResourceUtil
                                            .getString("sys-log:job.desc.doing")
                                            + percentStr);
                                } else {
                                    // At 1 or more the detail succeeds and the month's backup
                                    // becomes DONE with today's date. That makes the month a
                                    // candidate for the automatic clean in autoBackup.
                                    detail.setFdEndTime(new Date());
                                    detail.setFdStatus(LogBakConstant.detailStatus.SUCCESS
                                            .getVal());
                                    StringBuilder fdDesc = new StringBuilder();
                                    fdDesc.append(ResourceUtil
                                            .getString("sys-log:job.desc.backupSuccess"));
                                    // 备份成功后备份完成
                                    bak.setFdBackupDate(new Date());
                                    bak.setFdBackupStatus(LogBakConstant.backupStatus.DONE
                                            .getVal());
                                    String path = this.getElasticPath();

                                    // The description ends with the repository path from
                                    // getElasticPath, which already ends in a separator when it
                                    // has one, followed by the snapshot file name.
                                    fdDesc.append(path)
                                            .append(detail.getFdFileName());

                                    detail.setFdDesc(fdDesc.toString());
                                    // Once the backup is marked finished, deleteSnapShot is given
                                    // the same snapshot name.
                                    sysLogBackUpService.deleteSnapShot(detail
                                            .getFdFileName());
                                }
                            } else {
                                // On a reported failure the month's backup goes back to NOT YET,
                                // so autoBackup starts a new attempt once the month is older than
                                // the cycle.
                                detail.setFdEndTime(new Date());
                                detail.setFdStatus(LogBakConstant.detailStatus.FAIL.getVal());
                                detail.setFdDesc(ResourceUtil.getString("sys-log:job.desc.fail") + result._3);
                                bak.setFdBackupDate(new Date());
                                bak.setFdBackupStatus(LogBakConstant.backupStatus.NOTYET.getVal());
                            }
                            // The parent record is saved after each polled detail, so changes made
                            // for earlier details are kept even if a later detail throws.
                            update(bak);
                        } catch (Exception e) {
                            // An exception while polling or saving is not rethrown. Its stack
                            // trace becomes the detail description, and the loop moves on to the
                            // next detail.
                            detail.setFdDesc(StringUtil.getStackTrace(e));
                        }
                    }
                }
            }
        }
    }

    /**
     * Formats a completed fraction as a percentage with two decimals, rounding half up (BigDecimal
     * mode 4). For example, 0.25 gives 25.00%, and null gives 0%.
     */
    private String getPercentStr(Double percent) {
        String percentStr = "0%";
        if (percent != null) {
            // new BigDecimal(double) keeps the exact binary value of the double, and the rounding
            // below is applied to that value.
            BigDecimal bd = new BigDecimal(percent);
            bd = bd.multiply(new BigDecimal(100));
            bd = bd.setScale(2, 4);
            percentStr =bd.toPlainString()+"%";
        }
        return percentStr;
    }

    /**
     * 恢复状态检查
     */
    @SuppressWarnings("unchecked")
    public void recoveryStatusCheck(SysLogBak bak,
            List<SysLogBakDetail> detailList) throws Exception {
        Integer recoveryStatus = bak.getFdRecoveryStatus();
        {
            // Follows the same pattern as the backup check: only RECOVERY details still DOING are
            // polled, through monitorRecoverySnap.
            if (LogBakConstant.recoveryStatus.DOING.getVal().equals(recoveryStatus)) {
                // 进行中可能存在多条detail记录，对每条进行中的恢复记录重新检查
                for (SysLogBakDetail detail : detailList) {
                    if (LogBakConstant.detailType.RECOVERY.getVal().equals(
                            detail.getFdType())
                            && LogBakConstant.detailStatus.DOING.getVal()
                                    .equals(detail.getFdStatus())) {
                        try {
                            F.T3<Boolean, Double, String> result = sysLogBackUpService
                                    .monitorRecoverySnap(detail.getFdFileName());
                            // 如果恢复过程没有返回异常
                            if (result._1) {
                                Double percent = result._2;
                                String percentStr = getPercentStr(percent);
                                // 百分比小于100%时更新为进行中,且记录百分比
                                if (percent < 1) {
                                    detail.setFdDesc(ResourceUtil
                                            .getString("sys-log:job.desc.doing")
                                            + percentStr);
                                } else {
                                    detail.setFdEndTime(new Date());
                                    detail.setFdStatus(LogBakConstant.detailStatus.SUCCESS
                                            .getVal());
                                    detail.setFdDesc(ResourceUtil
                                            .getString("sys-log:job.desc.recoverySuccess"));
                                    // 恢复成功后更改恢复状态为完成,修改恢复时间
                                    bak.setFdRecoveryStatus(LogBakConstant.backupStatus.DONE.getVal());
                                    bak.setFdRecoveryDate(new Date());

                                    bak.setFdCleanStatus(LogBakConstant.backupStatus.NOTYET
                                            .getVal());
                                    sysLogBackUpService.deleteSnapShot(detail
                                            .getFdFileName());
                                }
                            } else {
                                // On a reported failure the recovery returns to NOT YET. Unlike
                                // the backup check, no date is recorded and the clean status is
                                // untouched.
                                detail.setFdEndTime(new Date());
                                detail.setFdStatus(LogBakConstant.detailStatus.FAIL.getVal());
                                detail.setFdDesc(ResourceUtil.getString("sys-log:job.desc.fail")+result._3);
                                bak.setFdRecoveryStatus(LogBakConstant.backupStatus.NOTYET.getVal());
                            }
                            update(bak);
                        } catch (Exception e) {
                            detail.setFdDesc(StringUtil.getStackTrace(e));
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getElasticPath() {
        String path = SysLogConfig.elasticPathRepo;
        if (path != null && path.indexOf("\\") > -1 && path.lastIndexOf("\\") != (path.length() - 1)) {
            path = path + "\\";
        } else if (path != null && path.indexOf("/") > -1 &&path.lastIndexOf("/") != (path.length() - 1)) {
            path = path + "/";
        }
        return path;
    }

    @Override
    public void autoBackup() {
        if (!UserOperHelper.isLogEnabled()) {
            return;
        }
        try {
            // Phase one backs up months that were never backed up, once more than backCycle whole
            // months have passed since the month itself. compareDateInteval below shows how months
            // are counted.
            List<SysLogBak> bakList = findByBakStatus(LogBakConstant.backupStatus.NOTYET.getVal());
            Integer bakInteval = SysLogConfig.backCycle;
            for (SysLogBak bak : bakList) {
                Integer year = bak.getFdYear();
                Integer month = bak.getFdMonth();
                if (year != null && month != null) {
                    // The month is not zero-padded here, and the yyyy-MM parser still reads a
                    // single digit.
                    if(compareDateInteval(year+"-"+month, bakInteval, new Date())){
                        logger.info("备份"+year+"-"+month + "\t"+bakInteval+"\t"+new Date());
                        // This calls the single-record overload directly, so the current-month
                        // check used by the list overload is not applied.
                        updateBackup(bak,LogBakConstant.detailSource.AUTOMATIC);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("数据库中查找备份/清理/恢复正在进行中的数据时出错", e);
        }
        try {
            // Phase two cleans months whose backup is DONE and not yet cleaned. Age is counted
            // from the later of the backup date and the restore date, not from the month itself,
            // and uses the same backCycle setting.
            List<SysLogBak> bakList = findByBakClnStatus(LogBakConstant.backupStatus.DONE.getVal(), LogBakConstant.cleanStatus.NOTYET.getVal());
            Integer cleanInteval = SysLogConfig.backCycle;
            for (SysLogBak bak : bakList) {
                Integer year = bak.getFdYear();
                Integer month = bak.getFdMonth();
                // 清理备份后已超过周期且还未清理的数据
                if (year != null && month != null) {
                    Date baseDate = bak.getFdBackupDate();
                    if (bak.getFdRecoveryDate() != null
                            && (baseDate == null || bak.getFdRecoveryDate().after(baseDate))) {
                        baseDate = bak.getFdRecoveryDate();
                    }
                    if(compareDateInteval(baseDate, cleanInteval, new Date())){
                        logger.info("清理"+year+"-"+month + "\t"+cleanInteval+"\t"+new Date());
                        updateClean(bak,LogBakConstant.detailSource.AUTOMATIC);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("恢复状态检查时出错", e);
        }

    }
    /**
     * Counts calendar months between the two dates from their year and month fields only, ignoring
     * days. It returns true only when the count is strictly greater than the interval. For
     * example, November of one year to February of the next gives 1*12 + (1 - 10) = 3, so an
     * interval of 2 passes and an interval of 3 does not.
     */
    private boolean compareDateInteval(Date beginDate,Integer inteval,Date endDate){
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        begin.setTime(beginDate);
        end.setTime(endDate);
        int year = (end.get(Calendar.YEAR)-begin.get(Calendar.YEAR))*12;
        int month = end.get(Calendar.MONTH)-begin.get(Calendar.MONTH);
        int diff = year+month;
        if(diff > inteval){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Parses year-month text into the first day of that month. Text that cannot be parsed is
     * printed and treated as not yet due, so that month is skipped.
     */
    private boolean compareDateInteval(String dateStr,Integer inteval,Date compareDate){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        try {
            return compareDateInteval(sdf.parse(dateStr),inteval,compareDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public void updateBackup(List<SysLogBak> models,
            LogBakConstant.detailSource source) throws Exception {
        // validDate throws for the current month. That exception ends the loop, and the models
        // before it have already been processed and saved.
        for (SysLogBak model : models) {
            if (validDate(model.getFdYear(), model.getFdMonth())){
                updateBackup(model, source);
            }
        }
    }

    /**
     * 更新备份,发起一个异步备份索引数据的请求
     */
    @SuppressWarnings("unchecked")
    public void updateBackup(SysLogBak model,
            LogBakConstant.detailSource source) throws Exception {
        List<SysLogBakDetail> fdDetail = model.getFdDetail();
        // A new BACKUP detail is built for every request, with the current time, the current user
        // and the source. It is always appended and saved below, whatever the outcome.
        SysLogBakDetail detail = new SysLogBakDetail(new Date(),UserUtil.getUser(),source.getVal(),LogBakConstant.detailType.BACKUP.getVal());
        try {
            // backIndexData only starts the backup. On success _2 is the snapshot file name that
            // checkStatus later polls; otherwise _2 is the error text.
            F.Tuple<Boolean,String> resault = sysLogBackUpService.backIndexData(model.getFdYear(), model.getFdMonth());
            model.setFdBackupSource(source.getVal());
            if(resault._1){
                String fileName = resault._2;
                detail.setFdFileName(fileName);
                detail.setFdStatus(LogBakConstant.detailStatus.DOING.getVal());
                detail.setFdDesc(LogBakConstant.detailStatus.DOING.getName()+" 0%");
                // Setting DOING is what lets checkStatus pick this record up.
                model.setFdBackupStatus(LogBakConstant.backupStatus.DOING.getVal());
            }else{
                // On failure the backup status is not changed, so a month still NOT YET is tried
                // again on the next autoBackup run.
                String errorMsg = resault._2;
                detail.setFdDesc(errorMsg);
                detail.setFdStatus(LogBakConstant.detailStatus.FAIL.getVal());
                logError(model,"发起备份请求失败:",errorMsg);
            }
        } catch (Exception e) {
            detail.setFdStatus(LogBakConstant.detailStatus.FAIL.getVal());
            detail.setFdDesc(StringUtil.getStackTrace(e));
            logError(model,"发起备份请求失败:",e);
        }
        fdDetail.add(detail);
        update(model);
    }

    @Override
    public void updateClean(List<SysLogBak> models,
            LogBakConstant.detailSource source) throws Exception {
        // The list clean uses the same current-month rule as the list backup.
        for (SysLogBak model : models) {
            if (validDate(model.getFdYear(), model.getFdMonth())){
                updateClean(model, source);
            }
        }

    }

    @SuppressWarnings("unchecked")
    public void updateClean(SysLogBak model, LogBakConstant.detailSource source) throws Exception{
        List<SysLogBakDetail> fdDetail = model.getFdDetail();
        SysLogBakDetail detail = new SysLogBakDetail(new Date(),UserUtil.getUser(),source.getVal(),LogBakConstant.detailType.CLEAN.getVal());
        try {
            // deleteIndexData is treated as finished when it returns. On success the detail is
            // closed at once with an end time, instead of being left DOING for polling.
            F.Tuple<Boolean,String> resault = sysLogBackUpService.deleteIndexData(model.getFdYear(), model.getFdMonth());
            model.setFdCleanSource(source.getVal());
            if (resault._1) {
                detail.setFdEndTime(new Date());
                detail.setFdDesc(ResourceUtil.getString("sys-log:page.desc.cleanSuccess"));
                detail.setFdStatus(LogBakConstant.detailStatus.SUCCESS.getVal());
                model.setFdCleanStatus(LogBakConstant.cleanStatus.DONE.getVal());
                model.setFdCleanDate(new Date());
                // Setting recovery back to NOT YET allows a later restore of the cleaned month.
                model.setFdRecoveryStatus(LogBakConstant.recoveryStatus.NOTYET.getVal());
            } else {
                String errorMsg = resault._2;
                detail.setFdDesc(errorMsg);
                detail.setFdStatus(LogBakConstant.detailStatus.FAIL.getVal());
                logError(model,"清理请求发起失败:",errorMsg);
            }
        } catch (Exception e) {
            detail.setFdDesc(StringUtil.getStackTrace(e));
            detail.setFdStatus(LogBakConstant.detailStatus.FAIL.getVal());
            // An exception forces the clean status to NOT YET, so autoBackup tries again on its
            // next run while the backup stays DONE.
            model.setFdCleanStatus(LogBakConstant.cleanStatus.NOTYET.getVal());
            logError(model,"清理请求发起失败:",e);
        }
        fdDetail.add(detail);
        update(model);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateRecovery(SysLogBak model, String fileName,
            LogBakConstant.detailSource source) throws Exception {
        // Unlike backup and clean, this single-record method applies validDate itself.
        if (validDate(model.getFdYear(), model.getFdMonth())){
            List<SysLogBakDetail> fdDetail = model.getFdDetail();
            SysLogBakDetail detail = new SysLogBakDetail(new Date(),UserUtil.getUser(),source.getVal(),LogBakConstant.detailType.RECOVERY.getVal());
            try {
                // The given file name is the snapshot to restore. It is stored on the detail
                // before the result is checked, so it is recorded even when the request fails.
                F.Tuple<Boolean,String> resault = sysLogBackUpService.recoverIndexData(fileName);
                detail.setFdFileName(fileName);
                if(resault._1){
                    detail.setFdStatus(LogBakConstant.detailStatus.DOING.getVal());
                    detail.setFdDesc(LogBakConstant.detailStatus.DOING.getName()+" "+0+"%");
                    // DOING makes checkStatus poll this snapshot through monitorRecoverySnap.
                    model.setFdRecoveryStatus(LogBakConstant.backupStatus.DOING.getVal());
                }else{
                    String errorMsg = resault._2;
                    detail.setFdDesc(errorMsg);
                    detail.setFdStatus(LogBakConstant.detailStatus.FAIL.getVal());
                    logError(model,"恢复请求发起失败:",errorMsg);
                }
            } catch (Exception e) {
                detail.setFdDesc(StringUtil.getStackTrace(e));
                detail.setFdStatus(LogBakConstant.detailStatus.FAIL.getVal());
                logError(model,"恢复请求发起失败:",e);
            }
            fdDetail.add(detail);
            update(model);
        }
    }
    /**
     * Takes a month counted from 1 and compares it with Calendar.MONTH + 1, since Calendar months
     * count from 0. It throws KmssException for the current year and month and otherwise returns
     * true, so it never returns false.
     */
    private boolean validDate(int year,int month) throws KmssException{
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        if(year == currentYear && month == currentMonth+1){
            throw new KmssException(new KmssMessage("sys-log:page.error.date"));
        }
        return true;
    }
    /**
     * Logs the record id, then year-month in parentheses, then the description and the error text.
     */
    public void logError(SysLogBak model,String desc,String errorMsg){
        logger.error(model.getFdId() + "(" + model.getFdYear() + "-" + model.getFdMonth() + ")" + desc  + errorMsg);
    }
    /**
     * Passes the exception itself to the logger so its stack trace is kept.
     */
    public void logError(SysLogBak model,String desc,Exception e){
        logger.error(model.getFdId() + "(" + model.getFdYear() + "-" + model.getFdMonth() + ")" + desc, e);
    }

}
