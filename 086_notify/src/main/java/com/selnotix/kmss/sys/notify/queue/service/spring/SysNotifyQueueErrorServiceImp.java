/*
 * Keeps failed notification-queue entries as error records and moves them back into the live queue
 * for retry. addFromQueue copies a queue entry into an error record: the manual variant sets flag
 * "0", and the timed variant sets flag "1", stores the error message and defaults the retry count
 * to 3. updateRunErrorQueue takes each flag-"1" record whose retry count is not "0", deletes it,
 * and re-adds it as a queue entry with the count reduced by one. addRunErrorNotify sends at most
 * one to-do alert per run about a new error to the targets in the notify config, and clear
 * bulk-deletes old records. Two class-wide flags stop each timed job from overlapping with itself.
 */
package com.selnotix.kmss.sys.notify.queue.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyConfig;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueueError;
import com.selnotix.kmss.sys.notify.queue.service.INotifyQueueExecuteService;
import com.selnotix.kmss.sys.notify.queue.service.ISysNotifyQueueErrorService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysNotifyQueueErrorServiceImp extends BaseServiceImp implements
        ISysNotifyQueueErrorService {

    private static final Log logger = LogFactory.getLog(SysNotifyQueueErrorServiceImp.class);

    /**
     * Class-wide guard so that only one addRunErrorNotify run proceeds at a time across all
     * instances; it is read and set under the class lock and cleared in that method's finally
     * block.
     */
    private static boolean runErrorNotifyLocked = false;

    /**
     * Same guard for updateRunErrorQueue, kept separate so the alert job and the retry job can
     * still run at the same time as each other.
     */
    private static boolean runErrorQueueLocked = false;

    private INotifyQueueExecuteService notifyQueueExecuteService;

    private ISysOrgCoreService sysOrgCoreService;

    /**
     * Looks the bean up by name on first use and caches it in the field; the three getters below
     * follow the same lazy pattern.
     */
    public INotifyQueueExecuteService getNotifyQueueExecuteService() {
        if (notifyQueueExecuteService == null) {
            notifyQueueExecuteService = (INotifyQueueExecuteService) SpringBeanUtil
                    .getBean("notifyQueueExecuteService");
        }
        return notifyQueueExecuteService;
    }


    public ISysOrgCoreService getSysOrgCoreService() {
        if (sysOrgCoreService == null) {
            sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
                    .getBean("sysOrgCoreService");
        }
        return sysOrgCoreService;
    }

    private ISysNotifyMainCoreService sysNotifyMainCoreService = null;

    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
                    .getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    private ISysNotifyTodoService sysNotifyTodoService = null;
    public ISysNotifyTodoService getSysNotifyTodoService() {
        if (sysNotifyTodoService == null) {
            sysNotifyTodoService = (ISysNotifyTodoService) SpringBeanUtil
                    .getBean("sysNotifyTodoService");
        }
        return sysNotifyTodoService;
    }

    /**
     * Keeps whatever retry count the queue entry carried, possibly null, and returns the id
     * produced by add.
     */
    @Override
    public String addFromQueue(SysNotifyQueue sysNotifyQueue) throws Exception {
        SysNotifyQueueError sysNotifyQueueError = getSysNotifyQueueError(
                sysNotifyQueue);
        sysNotifyQueueError.setFdFlag("0"); // 0为手动执行错误队列，1为定时器执行错误队列
        return add(sysNotifyQueueError);
    }

    /**
     * The error record reuses the queue entry's fdId; flag and error message are left unset for
     * the callers to fill in.
     */
    private SysNotifyQueueError getSysNotifyQueueError(
            SysNotifyQueue sysNotifyQueue) {
        SysNotifyQueueError sysNotifyQueueError = new SysNotifyQueueError();
        sysNotifyQueueError.setFdId(sysNotifyQueue.getFdId());
        sysNotifyQueueError.setFdModelId(sysNotifyQueue.getFdModelId());
        sysNotifyQueueError.setFdModelName(sysNotifyQueue.getFdModelName());
        sysNotifyQueueError.setFdType(sysNotifyQueue.getFdType());
        sysNotifyQueueError.setFdKey(sysNotifyQueue.getFdKey());
        sysNotifyQueueError.setFdUserId(sysNotifyQueue.getFdUserId());
        sysNotifyQueueError.setFdJson(sysNotifyQueue.getFdJson());
        sysNotifyQueueError.setFdExecutor(sysNotifyQueue.getFdExecutor());
        sysNotifyQueueError.setFdMethodType(sysNotifyQueue.getFdMethodType());
        sysNotifyQueueError.setFdTime(sysNotifyQueue.getFdTime());
        sysNotifyQueueError.setFdOrder(sysNotifyQueue.getFdOrder());
        sysNotifyQueueError.setFdRepeatHandle(sysNotifyQueue.getFdRepeatHandle());
        sysNotifyQueueError.setFdTodoExtendType(
                sysNotifyQueue.getFdTodoExtendType());
        return sysNotifyQueueError;
    }

    @Override
	public String addFromQueue(SysNotifyQueue sysNotifyQueue, String msg)
            throws Exception {
        SysNotifyQueueError sysNotifyQueueError = getSysNotifyQueueError(
                sysNotifyQueue);
        if (StringUtil.isNull(sysNotifyQueue.getFdRepeatHandle())) {   //未设置补偿次数时默认为3次
            sysNotifyQueueError.setFdRepeatHandle("3");
        } else {
            sysNotifyQueueError.setFdRepeatHandle(sysNotifyQueue.getFdRepeatHandle());
        }
        sysNotifyQueueError.setFdFlag("1"); // 0为手动执行错误队列，1为定时器执行错误队列
        // Stored so that addRunErrorNotify can use it as the alert content.
        sysNotifyQueueError.setFdErrorMsg(msg);
        return add(sysNotifyQueueError);
    }

    @Override
    public void add2QueueAndRun(SysNotifyQueueError sysNotifyQueueError)
            throws Exception {
        // The fdId is not copied back, unlike the copy made into the error record.
        SysNotifyQueue sysNotifyQueue = new SysNotifyQueue();
        sysNotifyQueue.setFdModelId(sysNotifyQueueError.getFdModelId());
        sysNotifyQueue.setFdModelName(sysNotifyQueueError.getFdModelName());
        sysNotifyQueue.setFdType(sysNotifyQueueError.getFdType());
        sysNotifyQueue.setFdKey(sysNotifyQueueError.getFdKey());
        sysNotifyQueue.setFdUserId(sysNotifyQueueError.getFdUserId());
        sysNotifyQueue.setFdJson(sysNotifyQueueError.getFdJson());
        sysNotifyQueue.setFdExecutor(sysNotifyQueueError.getFdExecutor());
        sysNotifyQueue.setFdMethodType(sysNotifyQueueError.getFdMethodType());
        sysNotifyQueue.setFdTime(sysNotifyQueueError.getFdTime());
        sysNotifyQueue.setFdOrder(sysNotifyQueueError.getFdOrder());
        sysNotifyQueue.setFdTodoExtendType(
                sysNotifyQueueError.getFdTodoExtendType());
        // Worked values: a null count becomes 3 and is stored as "2"; "3" becomes "2"; "0" stays
        // "0" and is never made negative. A non-numeric count makes parseInt throw.
        int num = 3;
        if (StringUtil.isNotNull(sysNotifyQueueError.getFdRepeatHandle())) {
            num = Integer.parseInt(sysNotifyQueueError.getFdRepeatHandle());
        }
        if (num > 0) {
            num--;
        }
        sysNotifyQueue.setFdRepeatHandle(num + "");

        // Deletion goes through the override below, so any merged to-dos tied to this record are
        // removed before the new queue entry is added.
        delete(sysNotifyQueueError);
        getNotifyQueueExecuteService().add(sysNotifyQueue);
    }

    /**
     * Records whose model name is empty or lacks the package prefix, or whose model ModelUtil does
     * not report as merged, are deleted directly. Otherwise the main model is loaded, and the
     * to-dos returned for it under key "sysNotifyQueueError" and this record's id are removed
     * first.
     */
    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        SysNotifyQueueError sysNotifyQueueError = (SysNotifyQueueError) modelObj;
        if (StringUtil.isNull(
                sysNotifyQueueError.getFdModelName()) || sysNotifyQueueError
                        .getFdModelName().indexOf("com.selnotix.kmss") == -1) {
            super.delete(modelObj);
            return;
        }
        // 如果该数据是合并的，则要先删除合并的待办

        if (!ModelUtil.isModelMerge(sysNotifyQueueError.getFdModelName(),
                sysNotifyQueueError.getFdModelId())) {
            super.delete(modelObj);
            return;
        }
        IBaseModel mainModel = findByPrimaryKey(
                sysNotifyQueueError.getFdModelId(),
                sysNotifyQueueError.getFdModelName(), true);
        // 查找相关的待办信息来删除
        if (mainModel != null) {
            // If the main model is not found, to-do removal is skipped and only the record is
            // deleted.
            List todos = getSysNotifyTodoService()
                    .getCoreModels(mainModel, "sysNotifyQueueError",
                            sysNotifyQueueError.getFdId(), null);
            for (int i = 0; i < todos.size(); i++) {
                SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
                getSysNotifyTodoService().remove(todo);
            }
        }
        super.delete(modelObj);
    }

    /* 定时器定时发送出错通知给指定人 fdFlag = 1*/
    @Override
    public void addRunErrorNotify(SysQuartzJobContext jobContext) {
        // Check-and-set under the class lock: a second caller returns at once without doing any
        // work.
        synchronized (SysNotifyQueueErrorServiceImp.class) {
            if (runErrorNotifyLocked) {
                return;  //防止重复执行
            }
            runErrorNotifyLocked = true;
        }
        try {
            List errorList = findList("fdFlag='1'", (String)null);
            if (errorList.isEmpty()) {
                return;
            }
            SysNotifyConfig sysNotifyConfig = new SysNotifyConfig();
            // The targets are stored as one semicolon-separated id list, split below; with no
            // targets configured the job ends without moving the saved time mark.
            String crashTargetIds = sysNotifyConfig.getNotifyCrashTargetIds();
            if (StringUtil.isNull(crashTargetIds)) {
                return;
            }
            List<SysOrgElement> listOrg = getSysOrgCoreService()
                    .findByPrimaryKeys(crashTargetIds.split(";"));
            String notifyType = "todo";//消息出错通知类型
            // When no mark is saved, lastTime stays 0, so the first run considers every record
            // stamped up to now.
            long lastTime = 0;
            long currTime = System.currentTimeMillis();  //通知后要改变通知时间，防止重复通知
            //获取上次通知的时间位置，这样以后就可以不发送重复消息
            if (StringUtil.isNotNull(sysNotifyConfig.getNotifyNotifyCrashTime())) {
                lastTime = Long.parseLong(sysNotifyConfig.getNotifyNotifyCrashTime());
            }
            int n = 0;
            for (int i = 0; i < errorList.size(); i++) {
                SysNotifyQueueError sysNotifyQueueError = (SysNotifyQueueError)errorList.get(i);
                //如果出错信息的时间不大于上次的时间，就不用发送
                if (sysNotifyQueueError.getFdTime() <= lastTime ||
                        sysNotifyQueueError.getFdTime() > currTime) {
                    continue;
                }
                // The main model is loaded before the JSON check and is cast to ISysNotifyModel
                // when the alert is sent.
                IBaseModel mainModel = findByPrimaryKey(sysNotifyQueueError.getFdModelId(),
                        sysNotifyQueueError.getFdModelName(), true);
                // 跳过本身就是出错通知的消息
                if (!StringUtil.isNull(sysNotifyQueueError.getFdJson())) {
                    JSONObject json = JSONObject.fromObject(sysNotifyQueueError.getFdJson());
                    logger.debug("----------错误信息json:" + sysNotifyQueueError.getFdJson());
                    // A payload key of "sysNotifyQueueError" marks an error raised by one of these
                    // alerts; alerting on it would feed errors back into this job.
                    if ("sysNotifyQueueError".equals(json.get("key"))) { //防止死循环
                        continue;
                    }
                }
                //每次只发一次消息就退出不发啦
                if (n > 0) {
                    break;
                }
                n++;
                NotifyContext notifyContext = getSysNotifyMainCoreService().
                        getContext("sys-notify:sysNotifyQueueError.runErrorNotify");
                notifyContext.setNotifyType(notifyType);
                notifyContext.setKey("sysNotifyQueueError");
                notifyContext.setLink("/sys/notify/queue/sysNotifyQueueError.do?method=viewPage&fdId=" + sysNotifyQueueError.getFdId());
                notifyContext.setFlag(2);
                notifyContext.setContent(sysNotifyQueueError.getFdErrorMsg());
                notifyContext.setNotifyTarget(listOrg);
                getSysNotifyMainCoreService().send((ISysNotifyModel) mainModel,
                        notifyContext, null);
            }
            //更新一下时间
            sysNotifyConfig.setNotifyNotifyCrashTime(""+currTime);
            // The mark moves to currTime even when several records were eligible, so the records
            // that were not alerted fall at or below the new mark and are not picked up by later
            // runs.
            sysNotifyConfig.save();
            jobContext.logMessage("消息发送出错通知指定人成功！");
        } catch (Exception e) {
            // Failures are logged to the job rather than rethrown; the finally block releases the
            // guard on every path, including the early returns.
            jobContext.logError("消息发送出错通知指定人失败！", e);
        } finally {
            synchronized (SysNotifyQueueErrorServiceImp.class) {
                runErrorNotifyLocked = false;
            }
        }
    }

    /* 定时器更新错误的Queue fdFlag = 1 */
    @Override
    public void updateRunErrorQueue(SysQuartzJobContext jobContext) {
        // Same check-and-set guard as the alert job, using its own flag.
        synchronized (SysNotifyQueueErrorServiceImp.class) {
            if (runErrorQueueLocked) {
                return;  //防止重复执行
            }
            runErrorQueueLocked = true;
        }
        try {
            List errorList = findList("fdFlag='1'", (String)null);
            if (errorList.isEmpty()) {
                return;
            }
            //对错误消息队列中的数据重新执行
            for (int i = 0; i < errorList.size(); i++) {
                SysNotifyQueueError sysNotifyQueueError = (SysNotifyQueueError)errorList.get(i);
                // A count of "0" means the retries are used up; such records stay in the table
                // until clear removes them by age. A null count is retried using the default of 3.
                if (!"0".equals(sysNotifyQueueError.getFdRepeatHandle())) {
                    add2QueueAndRun(sysNotifyQueueError);
                }
            }
            // The logged count covers every flag-"1" record, including those skipped because their
            // count was "0".
            jobContext.logMessage("消息发送出错重复执行成功！出错队列消息条数为:" + errorList.size());
        } catch (Exception e) {
            // An exception on one record stops the loop, and the remaining records wait for the
            // next run.
            jobContext.logError("消息发送出错重复执行失败！", e);
        } finally {
            synchronized (SysNotifyQueueErrorServiceImp.class) {
                runErrorQueueLocked = false;
            }
        }
    }
    /**
     * 相关模块搜索下拉筛选
     */
    @Override
    public List getMouduleNames() throws Exception {
        HQLInfo info = new HQLInfo();
        info.setSelectBlock("distinct fdModelName");
        info.setFromBlock("SysNotifyQueueError sysNotifyQueueError"); // 表
        StringBuffer whereBlock = new StringBuffer(); // 构建where字句
        whereBlock.append("1=1");
        info.setDistinctType(1); //设置消除集合重复选项
        info.setWhereBlock(whereBlock.toString()); // 设置where字句
        List list = findList(info);
        List returnList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Object modelName = iter.next();
            String modelKey = (String) modelName;
            Map node = new HashMap();
            if (modelName != null) {
                // 设置下拉框的显示值
                String text = modelKey;
                SysDictModel dict = (SysDataDict.getInstance()).getModel(
                        modelKey);
                if (dict != null && !StringUtil
                        .isNull((SysDataDict.getInstance()).getModel(
                                modelKey).getMessageKey())) {
                    text = ResourceUtil.getString((SysDataDict.getInstance()).getModel(
                            modelKey).getMessageKey());// 获取国际化键值
                }

                node.put("value", modelKey);
                node.put("text", text);
                node.put("isAutoFetch", "false");
                returnList.add(node);
            }
        }
        return returnList;
    }

    /**
     * 相关类型搜索下拉筛选
     */
    @Override
    public List getMessageTypes() throws Exception {
        HQLInfo info = new HQLInfo();
        info.setSelectBlock("distinct fdType");
        info.setFromBlock("SysNotifyQueueError sysNotifyQueueError"); // 表
        StringBuffer whereBlock = new StringBuffer(); // 构建where字句
        whereBlock.append("1=1");
        info.setDistinctType(1); //设置消除集合重复选项
        info.setWhereBlock(whereBlock.toString()); // 设置where字句
        List list = findList(info);
        List returnList = new ArrayList();
        Map node;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            String fdType = (String) iter.next();
            node = new HashMap();
            if (fdType != null) {
                // 设置下拉框的显示值
                node.put("value", fdType);
                node.put("text", fdType);
                node.put("isAutoFetch", "false");
                returnList.add(node);
            }
        }
        return returnList;
    }

    @Override
	public void clear(com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext jobContext) throws Exception {
        SysNotifyConfig config = new SysNotifyConfig();
        Integer day = config.getClDayQueueError(); // 获取后台的设置值
        // A missing or zero setting disables cleanup. Any other value below 30, including a
        // negative one, is raised to 30; for example, 7 becomes 30.
        if (day == null || day == 0) {
            jobContext.logMessage("后台配置不清理该日志，本次任务忽略");
            return;
        }

        if (day < 30) { // 起码要保留30天
            day = 30;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -day);
        Date time = calendar.getTime();
        jobContext.logMessage("开始清理" + day + "天前的错误队列日志");

        // fdTime is compared with the cutoff as epoch milliseconds, matching how addRunErrorNotify
        // compares it with System.currentTimeMillis.
        String hql = "delete " + SysNotifyQueueError.class.getName()
                + " where fdTime < :time";

        // This bulk HQL delete does not go through the delete override, so merged to-dos are not
        // removed for these records.
        int count = getBaseDao().getHibernateSession().createQuery(hql)
                .setParameter("time", time.getTime()).executeUpdate();

        jobContext.logMessage("已经清除 " + count + " 条 " + day + "天前的错误队列日志");
    }
}
