/*
 * Manages read-log records: queries, page lookups and deletes go straight to ISysReadLogDao, while
 * add saves a record and then publishes a read event. updateMainModelReadCount recomputes
 * main-model read counts for the interval from the last stored run time up to one minute ago, then
 * stores the new end time in app config. A static locked flag, mirrored to other cluster nodes
 * through MessageCenter and receiveMessage, stops a second run from starting while one is in
 * progress. updateMainModelReadCountByThread runs the same count on a pool thread inside a new
 * transaction.
 */
package com.selnotix.kmss.sys.readlog.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.util.TransactionUtils;
import com.selnotix.kmss.sys.readlog.dao.ISysReadLogDao;
import com.selnotix.kmss.sys.readlog.interfaces.Event_SysReadLog;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.readlog.model.SysReadLog;
import com.selnotix.kmss.sys.readlog.service.ISysReadLogService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.sunbor.web.tag.Page;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.transaction.TransactionStatus;

public class SysReadLogServiceImp extends BaseCoreInnerServiceImp implements
        ISysReadLogService, IMessageReceiver, ApplicationContextAware {
    /**
     * FD_KEY and FD_FIELD locate the app config entry that holds the end time of the last
     * read-count run, stored as text in DATE_PATTERN; each run reads it as its start and rewrites
     * it as its end.
     */
    private static final String FD_KEY = "com.selnotix.kmss.sys.readlog.service.sysReadLogService";
    private static final String FD_FIELD = "lastUpdateReadCountTime";
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final Log logger = LogFactory.getLog(SysReadLogServiceImp.class);

    /**
     * Static, so every instance in this JVM shares it; set while a count runs here, or by
     * receiveMessage when another node reports its run starting or ending.
     */
    private static volatile boolean locked = false;
    // 应用配置信息
    private ISysAppConfigService sysAppConfigService;

    public void setSysAppConfigService(ISysAppConfigService sysAppConfigService) {
        this.sysAppConfigService = sysAppConfigService;
    }

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public int getReadLogCount(String fdModelId, String fdModelName)
            throws Exception {
        return ((ISysReadLogDao) getBaseDao()).getReadLogCount(fdModelId,
                fdModelName);
    }

    @Override
    public void deleteCoreModels(IBaseModel mainModel) throws Exception {
        ((ISysReadLogDao) getBaseDao()).delete(mainModel.getFdId(),
                ModelUtil.getModelClassName(mainModel));
    }

    @Override
    public List getReaderList(String fdModelId, String fdModelName)
            throws Exception {
        return ((ISysReadLogDao) getBaseDao()).getReaderList(fdModelId,
                fdModelName);
    }

    @Override
    public Page getReaderLogPage(String fdModelId, String fdModelName,
                                 int pageNo, int rowSize, String... whereStrs) throws Exception {
        return ((ISysReadLogDao) getBaseDao()).getReadeLogPage(fdModelId,
                fdModelName, pageNo, rowSize, whereStrs);
    }

    @Override
    public String add(IBaseModel modelObj, IBaseModel mainModel)
            throws Exception {
        SysReadLog sysReadLog = (SysReadLog) modelObj;
        // The record is saved first, so an exception from the save means no event is published.
        String fdId = add(sysReadLog);
        // Main models implementing ISysReadLogAutoSaveModel still get the record but no
        // Event_SysReadLog.
        if (!(mainModel instanceof ISysReadLogAutoSaveModel)) {
            // 发送阅读完成事件：新增阅读记录
            applicationContext.publishEvent(new Event_SysReadLog(mainModel));
        }
        return fdId;
    }

    @Override
    public void updateMainModelReadCount() throws Exception {
        // The check and the set happen together under the class lock, so two callers in this JVM
        // cannot both pass; any later caller returns at once without counting.
        synchronized (SysReadLogServiceImp.class) {
            if (locked) {
                return;
            }
            locked = true;
        }
        // Tells the other nodes a run has started so their receiveMessage sets locked and their
        // own calls return early.
        MessageCenter.getInstance().sendToOther(new LockMessage(locked));
        try {
            try {
                // Runs before the config is read; if it fails, the error is only logged and the
                // count still goes ahead.
                InitLastUpdateReadCountTimeTransfer transfer = new InitLastUpdateReadCountTimeTransfer();
                transfer.initLastUpdateReadCountTime();
            } catch (Exception e) {
                logger.error("初始化阅读统计任务最后更新时间异常", e);
            }
            logger.info("========== 开始统计阅读次数  ==========");
            long startTime = System.currentTimeMillis();

            // 更新阅读次数时间
            Map configMap = sysAppConfigService.findByKey(FD_KEY);
            // 上次更新时间
            Date startDate = null;
            // With no stored value, startDate stays null and is passed to the DAO as it is.
            Object value = configMap.get(FD_FIELD);
            if (value != null) {
                startDate = DateUtil.convertStringToDate(value.toString(),
                        DATE_PATTERN);
            }
            // 当前时间的前一分钟
            Calendar cal = DateUtil.getCalendar(new Date());
            // Example: a run at 10:30:45 uses 10:29:45 as endDate, which is stored as the next
            // run's start.
            cal.add(Calendar.MINUTE, -1);
            Date endDate = cal.getTime();

            ISysReadLogDao dao = (ISysReadLogDao) getBaseDao();
            dao.updateMainModelReadCount(startDate, endDate);
            // 保存更新时间
            Map valueMap = new HashMap();
            String endDateStr = DateUtil.convertDateToString(endDate,
                    DATE_PATTERN);
            valueMap.put(FD_FIELD, endDateStr);
            // Only reached after the DAO update returns normally, so a failed run keeps the old
            // time and the next run covers the same interval again.
            sysAppConfigService.add(FD_KEY, valueMap);
            logger.info("========== 结束统计阅读次数  ==========");
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("统计阅读次数总耗时：")
                        .append((System.currentTimeMillis() - startTime) / 1000).append(" s")
                        .toString());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Cleared on success and failure alike; otherwise the flag would stay true and every
            // later call would return early.
            locked = false;
            MessageCenter.getInstance().sendToOther(new LockMessage(locked));
        }
    }

    /**
     * Queue through which the cluster delivers LockMessage broadcasts to receiveMessage.
     */
    protected IMessageQueue messageQueue = new UniqueMessageQueue();

    @Override
    public IMessageQueue getMessageQueue() {
        return messageQueue;
    }

    @Override
    public void receiveMessage(IMessage message) throws Exception {
        // Each incoming message is cast to LockMessage and simply mirrors the sender's running
        // state.
        if (((LockMessage) message).isFdIsRunning()) {
            locked = true;
        } else {
            locked = false;
        }
    }

    @Override
    public void updateMainModelReadCountByThread() throws Exception {
        // Returns once the task is submitted; the count and any error from it happen on the pool
        // thread.
        ReadLogCountIndependentTxTask task = new ReadLogCountIndependentTxTask();
        ThreadReadLogCountPoolUtil threadReadLogCountPoolUtil = ThreadReadLogCountPoolUtil.getInstance();
        threadReadLogCountPoolUtil.start();
        threadReadLogCountPoolUtil.submit(task);

    }

    /**
     * 阅读次数统计更新：多线程独立事务执行的实现类
     */
    private class ReadLogCountIndependentTxTask implements Runnable {
        public ReadLogCountIndependentTxTask() {
        }

        @Override
        public void run() {
            // Stays null if beginNewTransaction throws, which is why rollback checks it first.
            TransactionStatus status = null;
            boolean success = false;
            try {
                //创建新事物
                status = TransactionUtils.beginNewTransaction();
                // When locked is already set this returns at once, so the empty transaction
                // commits and the run is logged as a success.
                updateMainModelReadCount();
                TransactionUtils.commit(status);
                success = true;
            } catch (Exception e) {
                success = false;
                if (status != null) {
                    TransactionUtils.rollback(status);
                }
                logger.error("---执行阅读次数统计更新失败---", e);
            }
            //记录日志
            if (success) {
                logger.debug("---执行阅读次数统计更新成功---");
            }
        }
    }
}
