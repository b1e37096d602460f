/*
 * Records each run of a modeling behavior as a log row and keeps start counters per five-minute
 * slot. addBehaviorLog creates the row in its own transaction, with status 0 and a commit time for
 * asynchronous runs or status 1 and a start time for synchronous ones. updateBehaviorLog later
 * writes the final status, stamping the start time first if it is still empty. Whenever a start
 * time is first set, updateBehaviorLogToTotalWithStart queues a task that adds one to the counter
 * row of that run's slot, using a Redis key as a cross-node lock when the row must be created.
 * Stopping a run goes through logBehaviorContextMap when this node holds the run's context, and
 * through a cluster message otherwise.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLog;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogCountTotal;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogCountTotalService;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingConfigClusterService;
import com.selnotix.kmss.sys.modeling.base.service.message.SysModelingClusterMessage;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class ModelingBehaviorLogUtil {

    private static Logger logger = LoggerFactory.getLogger(ModelingBehaviorLogUtil.class);

    /**
     * Maps a log id to a run's context on this node; pubStopBehaviorMessage uses whether a key is
     * present here to choose between stopping locally and broadcasting.
     */
    public static ConcurrentHashMap<String,BehaviorContext> logBehaviorContextMap= new ConcurrentHashMap<>();

    /**
     * One worker thread with an unbounded queue: counter tasks on this node run one after another
     * in submission order, and submitting never blocks or is rejected for capacity.
     */
    private static final ExecutorService executorService = new ThreadPoolExecutor(
            1, 1, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>()
    );

    /**
     * Delegates with the context's behavior and its asynchronous flag, so the context must not be
     * null.
     */
    public static String addBehaviorLog(String logId,BehaviorContext context, Date nowDate){
        return addBehaviorLog(logId,context.getBehavior(),context.isAsynch(), nowDate);
    }


    /**
     * 添加触发器运行日志
     */
    public static String addBehaviorLog(String logId, SysModelingBehavior behavior, boolean isAsynch,
                                        Date nowDate) {
        TransactionStatus status = null;
        Exception t = null;
        try {
            // A new transaction lets the log row commit or roll back apart from the caller's work.
            // Errors are logged and swallowed, and the method returns the id from add if add
            // completed, otherwise the id passed in.
            status = TransactionUtils.beginNewTransaction();
            ISysModelingBehaviorLogService sysModelingBehaviorLogService = (ISysModelingBehaviorLogService) SpringBeanUtil
                    .getBean("sysModelingBehaviorLogService");
            SysModelingBehaviorLog sysModelingBehaviorLog = new SysModelingBehaviorLog();
            sysModelingBehaviorLog.setFdId(logId);
            sysModelingBehaviorLog.setFdName(behavior.getFdName());
            sysModelingBehaviorLog.setFdBehaviorId(behavior.getFdId());
            sysModelingBehaviorLog.setFdBehaviorRunType(behavior.getFdRunType());
            // The behavior needs a model main with an application; if either is null the exception
            // is caught and logged, and nothing is saved.
            sysModelingBehaviorLog.setFdModelId(behavior.getModelMain().getFdId());
            sysModelingBehaviorLog.setFdModelName(behavior.getModelMain().getFdName());
            sysModelingBehaviorLog.setFdApplicationId(behavior.getModelMain().getFdApplication().getFdId());
            sysModelingBehaviorLog.setFdApplicationName(behavior.getModelMain().getFdApplication().getFdAppName());
            if(isAsynch){
                // Only the commit time is set, so the start time stays null; updateBehaviorLog
                // detects that null later to stamp the start and count it.
                sysModelingBehaviorLog.setFdStatus(0);
                sysModelingBehaviorLog.setFdCommitTime(nowDate.getTime());
                //异步不需要在此记录总量，待消息消费时记录
            } else {
                sysModelingBehaviorLog.setFdStatus(1);
                sysModelingBehaviorLog.setFdStartTime(nowDate.getTime());
            }
            sysModelingBehaviorLog.setDocCreator(behavior.getDocCreator());
            logId = sysModelingBehaviorLogService.add(sysModelingBehaviorLog);
            // The counter task is queued before this transaction commits and runs on another
            // thread; it reads only the start time and id of this object.
            if (!isAsynch) {
                //同步才在此处记录总量，异步在真实运行时记录总量
                updateBehaviorLogToTotalWithStart(sysModelingBehaviorLog);
            }
            TransactionUtils.commit(status);
        } catch (Exception e) {
            t = e;
            logger.error("记录触发日志异常:fdId: {} fdName: {} error:", behavior.getFdId(), behavior.getFdName(), e);
        } finally {
            // Rollback happens only when an exception occurred after the transaction began; if
            // beginNewTransaction itself fails, status is still null.
            if (t != null && status != null) {
                TransactionUtils.rollback(status);
            }
        }
        return logId;
    }

    /**
     * 更新触发器日志
     */
    public static void updateBehaviorLog(String logId,Integer fdStatus,BehaviorContext context, String fdMessage){

        // An empty log id, such as one from a run that made no log, turns this into a no-op.
        if(StringUtil.isNull(logId)){
            return;
        }
        TransactionStatus status = null;
        Exception t = null;
        try {
            status = TransactionUtils.beginNewTransaction();
            ISysModelingBehaviorLogService sysModelingBehaviorLogService = (ISysModelingBehaviorLogService) SpringBeanUtil
                    .getBean("sysModelingBehaviorLogService");
            // If no row has this id, the first setter throws, and the exception is logged and
            // rolled back.
            SysModelingBehaviorLog sysModelingBehaviorLog = (SysModelingBehaviorLog) sysModelingBehaviorLogService.findByPrimaryKey(logId);
            sysModelingBehaviorLog.setFdStatus(fdStatus);
            sysModelingBehaviorLog.setFdMessage(fdMessage);
            // A null start time marks an asynchronous log that has not started, so it is stamped
            // now and counted here. Either way, a log is counted when its start time is first set.
            if (sysModelingBehaviorLog.getFdStartTime() == null) {
                Date start = new Date();
                sysModelingBehaviorLog.setFdStartTime(start.getTime());
                updateBehaviorLogToTotalWithStart(sysModelingBehaviorLog);
            }
            Date endTime = new Date();
            // Statuses 2, 3 and 4 close the run: the consume time is end minus start in
            // milliseconds, e.g. start 1000 and end 4500 give 3500.
            if(2 == fdStatus || 3 == fdStatus || 4==fdStatus){
                sysModelingBehaviorLog.setFdEndTime(endTime.getTime());
                sysModelingBehaviorLog.setFdConsumeTime(endTime.getTime()-sysModelingBehaviorLog.getFdStartTime());
            }
            // Status 4 also ends a suspension whose start updateLogStatusSuspending recorded.
            if(4==fdStatus){
                sysModelingBehaviorLog.setFdSuspendEndTime(endTime.getTime());
            }
            sysModelingBehaviorLogService.update(sysModelingBehaviorLog);
            TransactionUtils.commit(status);
        }catch (Exception e){
            t = e;
            logger.error("更新触发日志异常:logId:{} fdId: {} fdName: {} error:", logId, context.getBehavior().getFdId(), context.getBehavior().getFdName(), e);
        } finally {
            if(t != null && status != null){
                TransactionUtils.rollback(status);
            }
        }
    }


    private static void updateBehaviorLogToTotalWithStart(SysModelingBehaviorLog sysModelingBehaviorLog) {
        final String redisKey = "sysModelingBehaviorLogCountTotal:insert";
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                boolean isDelRedisKey = false;
                Session session = null;
                try {
                    ISysModelingBehaviorLogCountTotalService totalService = (ISysModelingBehaviorLogCountTotalService) SpringBeanUtil.getBean("sysModelingBehaviorLogCountTotalService");
                    session = totalService.getBaseDao().openSession();
                    // Example: a start at 10:07:42 floors to 10:05:00 and then moves to 10:10:00;
                    // counter rows are keyed by that slot's epoch milliseconds.
                    Date formatDate = minuteFormat(new Date(sysModelingBehaviorLog.getFdStartTime()));
                    //取下一个五分钟的时间点，比如00:01的数据记到00:05
                    long fiveMinute = 5 * 60 * 1000L;
                    formatDate.setTime(formatDate.getTime() + fiveMinute);
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo.setRowSize(1);
                    hqlInfo.setPageNo(1);
                    hqlInfo.setWhereBlock("sysModelingBehaviorLogCountTotal.fdPointTimeStamp =:fdPointTimeStamp");
                    hqlInfo.setParameter("fdPointTimeStamp", formatDate.getTime());
                    hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
                    // The first lookup runs without the lock. An existing slot row is incremented
                    // by an HQL bulk update, which adds in the database instead of reading and
                    // writing back the count.
                    Object firstOne = totalService.findFirstOne(hqlInfo);
                    if (firstOne == null) {
                        String redisValue = "running";
                        int count = 0;
                        // setnx succeeds only while the key is absent, so only one holder at a
                        // time can create slot rows. It polls once a second; after more than 300
                        // failed retries, about five minutes, it deletes the key and returns
                        // without counting this start.
                        while (!RedisCommands.getInstance().setnx(redisKey, redisValue.getBytes())) {
                            if (count > 300) {
                                //避免异常等导致key一直存在，则直接删除。
                                RedisCommands.getInstance().del(redisKey);
                                return;
                            }
                            TimeUnit.SECONDS.sleep(1); //分布式锁
                            count++;
                        }
                        // From here this task holds the key, so the catch block must delete it on
                        // failure.
                        isDelRedisKey = true;
                        // Checks again under the lock, because another node or task may have
                        // inserted the slot row between the first lookup and taking the lock;
                        // without this a slot could get two rows.
                        firstOne = totalService.findFirstOne(hqlInfo);
                        if (firstOne == null) {
                            SysModelingBehaviorLogCountTotal countTotal = new SysModelingBehaviorLogCountTotal();
                            // A new slot row starts at 1, which counts this start.
                            countTotal.setFdStartCount(1L);
                            countTotal.setDocCreateTime(new Date());
                            countTotal.setFdPointTime(formatDate);
                            countTotal.setFdPointTimeStamp(formatDate.getTime());
                            totalService.add(countTotal);
                        } else {
                            String hql = new StringBuilder("update ").append(SysModelingBehaviorLogCountTotal.class.getName())
                                    .append(" sysModelingBehaviorLogCountTotal set ")
                                    .append("sysModelingBehaviorLogCountTotal.fdStartCount = sysModelingBehaviorLogCountTotal.fdStartCount + 1 ")
                                    .append("where sysModelingBehaviorLogCountTotal.fdId = :fdId")
                                    .toString();
                            Query query = session.createQuery(hql);
                            query.setParameter("fdId", ((SysModelingBehaviorLogCountTotal) firstOne).getFdId());
                            query.executeUpdate();
                        }
                        // Releases the lock on the success path.
                        RedisCommands.getInstance().del(redisKey);
                    } else {
                        String hql = new StringBuilder("update ").append(SysModelingBehaviorLogCountTotal.class.getName())
                                .append(" sysModelingBehaviorLogCountTotal set ")
                                .append("sysModelingBehaviorLogCountTotal.fdStartCount = sysModelingBehaviorLogCountTotal.fdStartCount + 1 ")
                                .append("where sysModelingBehaviorLogCountTotal.fdId = :fdId")
                                .toString();
                        Query query = session.createQuery(hql);
                        query.setParameter("fdId", ((SysModelingBehaviorLogCountTotal) firstOne).getFdId());
                        query.executeUpdate();
                    }
                } catch (Exception e) {
                    // The key is deleted only when this task holds it, so a failure before locking
                    // never releases another holder's lock.
                    if (isDelRedisKey) {
                        RedisCommands.getInstance().del(redisKey);
                    }
                    logger.error("updateBehaviorLogToTotalWithStart异常:logId:{} error:", sysModelingBehaviorLog.getFdId(), e);
                } finally {
                    // Each task opens its own session and closes it whether or not the update
                    // succeeded.
                    if(session != null){
                        session.close();
                    }
                }
            }
        } );
    }


    public static void pubStopBehaviorMessage(String logId) throws Exception{
        if(logBehaviorContextMap.containsKey(logId)){
            updateLogStatusSuspending(logId);
            BehaviorContext behaviorContext = logBehaviorContextMap.get(logId);
            // The entry can vanish between containsKey and get, hence the null check. The database
            // status is set to suspending before the context's stop flag is raised.
            if(behaviorContext != null){
                behaviorContext.setStopRunning(true);
            }
        }else {
            // The log id travels in the message; this branch changes nothing in the local
            // database.
            SysModelingClusterMessage message = new SysModelingClusterMessage("behaviorManualStopRunning", "sysModelingClusterHandler");
            message.setBehaviorLogId(logId);
            ISysModelingConfigClusterService sysModelingConfigClusterService = (ISysModelingConfigClusterService) SpringBeanUtil.getBean("sysModelingConfigClusterService");
            sysModelingConfigClusterService.publishMessage(message);
        }
    }

    /**
     * A conditional update: only a row with status 1 moves to status 5 with a suspension start
     * time, otherwise zero rows change and no error is raised. Exceptions reach the caller, and
     * the session is always closed.
     */
    public static void updateLogStatusSuspending(String logId) throws  Exception {
        ISysModelingBehaviorLogService sysModelingBehaviorLogService = (ISysModelingBehaviorLogService) SpringBeanUtil
                .getBean("sysModelingBehaviorLogService");
        Session session = sysModelingBehaviorLogService.getBaseDao().openSession();
        String hql = new StringBuilder("update ").append(SysModelingBehaviorLog.class.getName())
                .append(" sysModelingBehaviorLog set ")
                .append("sysModelingBehaviorLog.fdStatus = :statusSuspending, ")
                .append("sysModelingBehaviorLog.fdSuspendStartTime = :fdSuspendStartTime ")
                .append("where sysModelingBehaviorLog.fdId = :fdId and sysModelingBehaviorLog.fdStatus=:statusRunning")
                .toString();
        try {
            Query query = session.createQuery(hql);
            query.setParameter("statusSuspending",5);
            query.setParameter("fdSuspendStartTime",new Date().getTime());
            query.setParameter("fdId",logId);
            query.setParameter("statusRunning",1);
            query.executeUpdate();
        } finally {
            session.close();
        }
    }

    /**
     * Floors the minute to a multiple of five and zeroes seconds and milliseconds, in the default
     * time zone. The integer division truncates before Math.round, so 10:07:42 gives 10:05:00 and
     * 10:04:59 gives 10:00:00.
     */
    public static Date minuteFormat(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int minute = calendar.get(Calendar.MINUTE);
        minute = Math.round(minute / 5) * 5;
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

}
