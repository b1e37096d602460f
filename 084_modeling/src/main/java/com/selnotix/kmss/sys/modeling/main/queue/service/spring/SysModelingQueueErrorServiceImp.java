/*
 * Stores failed or erroring modeling queue messages as error records and sends them back to the
 * execution queue. addFromQueue copies a queue record into an error record, flagged "0" when
 * called without a message and "1" when a message is given. add2QueueAndRun rebuilds a queue
 * record from an error record, lowers its remaining retry count, deletes the error record, hands
 * the new record to the execute service and writes behavior logs. updateRunErrorQueue is the
 * scheduled job that runs this for every record flagged "1". getMouduleNames and getMessageTypes
 * build value and text option lists from the distinct stored model names and types.
 */
package com.selnotix.kmss.sys.modeling.main.queue.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.monitor.util.ModelingBehaviorLogUtil;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingBehaviorService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingScenesService;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueueError;
import com.selnotix.kmss.sys.modeling.main.queue.service.IModelingQueueExecuteService;
import com.selnotix.kmss.sys.modeling.main.queue.service.ISysModelingQueueErrorService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingQueueErrorServiceImp extends BaseServiceImp implements ISysModelingQueueErrorService {

    private static final Logger logger = LoggerFactory.getLogger(SysModelingQueueErrorServiceImp.class);

    @Override
    public String addFromQueue(SysModelingQueue sysModelingQueue) throws Exception {

        SysModelingQueueError sysModelingQueueError = getSysModelingQueueError(sysModelingQueue);

        sysModelingQueueError.setFdFlag("0"); // 失败消息
        return add(sysModelingQueueError);
    }

    /**
     * Copies fdId as well, so the error record reuses the queue record's id; add2QueueAndRun does
     * not copy the id back.
     */
    private SysModelingQueueError getSysModelingQueueError( SysModelingQueue sysModelingQueue) {
        SysModelingQueueError sysModelingQueueError = new SysModelingQueueError();
        sysModelingQueueError.setFdId(sysModelingQueue.getFdId());
        sysModelingQueueError.setFdModelId(sysModelingQueue.getFdModelId());
        sysModelingQueueError.setFdModelName(sysModelingQueue.getFdModelName());
        sysModelingQueueError.setFdType(sysModelingQueue.getFdType());
        sysModelingQueueError.setFdKey(sysModelingQueue.getFdKey());
        sysModelingQueueError.setFdUserId(sysModelingQueue.getFdUserId());
        sysModelingQueueError.setFdJson(sysModelingQueue.getFdJson());
        sysModelingQueueError.setFdExecutor(sysModelingQueue.getFdExecutor());
        sysModelingQueueError.setFdTime(sysModelingQueue.getFdTime());
        sysModelingQueueError.setFdOrder(sysModelingQueue.getFdOrder());
        sysModelingQueueError.setFdRepeatHandle(sysModelingQueue.getFdRepeatHandle());
        return sysModelingQueueError;
    }

    @Override
    public String addFromQueue(SysModelingQueue sysModelingQueue, String msg) throws Exception {

        SysModelingQueueError sysModelingQueueError = getSysModelingQueueError( sysModelingQueue);

        // 这里处理repeat handle
        if (StringUtil.isNull(sysModelingQueue.getFdRepeatHandle())) {
            // A blank retry count becomes "3", so a message that fails for the first time gets
            // three more runs.
            sysModelingQueueError.setFdRepeatHandle("3"); // 默认重新执行执行3次
        } else {
            sysModelingQueueError.setFdRepeatHandle(sysModelingQueue.getFdRepeatHandle());
        }
        sysModelingQueueError.setFdFlag("1"); // 错误消息
        sysModelingQueueError.setFdErrorMsg(msg);

        return add(sysModelingQueueError);
    }

    @Override
    public void add2QueueAndRun(SysModelingQueueError sysModelingQueueError) throws Exception {
        SysModelingQueue sysModelingQueue = new SysModelingQueue();
        sysModelingQueue.setFdModelId(sysModelingQueueError.getFdModelId());
        sysModelingQueue.setFdModelName(sysModelingQueueError.getFdModelName());
        sysModelingQueue.setFdType(sysModelingQueueError.getFdType());
        sysModelingQueue.setFdKey(sysModelingQueueError.getFdKey());
        sysModelingQueue.setFdUserId(sysModelingQueueError.getFdUserId());
        sysModelingQueue.setFdJson(sysModelingQueueError.getFdJson());
        sysModelingQueue.setFdExecutor(sysModelingQueueError.getFdExecutor());
        sysModelingQueue.setFdTime(sysModelingQueueError.getFdTime());
        sysModelingQueue.setFdOrder(sysModelingQueueError.getFdOrder());

        // 这里处理repeat handle
        int num = 3;
        if (StringUtil.isNotNull(sysModelingQueueError.getFdRepeatHandle())) {
            num = Integer.parseInt(sysModelingQueueError.getFdRepeatHandle());
        }
        // 0 为不处理，大于0才减步数
        if (num > 0) {
            num = num - 1;
        }
        sysModelingQueue.setFdRepeatHandle(num + "");
        // 重新入队前先移除出错记录
        delete(sysModelingQueueError);

        // Taken before dispatch, so the behavior log time is the moment of requeueing.
        Date nowDate = new Date();
        //执行 add 方法，此方法会发送到队列执行
        getModelingQueueExecuteService().add(sysModelingQueue);

        addToBehaviorLog(nowDate, sysModelingQueue);
    }

    /**
     * Which behaviors are logged depends on fdType. Type "0" reads scenesId from the JSON and logs
     * every behavior of that scene under the id queueId_behaviorId. Type "1" reads behaviorId and
     * logs that single behavior under the queue id. Other types log nothing. In both cases an id
     * that is blank or has no stored record is skipped without error.
     */
    private void addToBehaviorLog(Date nowDate, SysModelingQueue modelingQueue) throws Exception {
        //buildJson并添加到记录表里
        JSONObject json = JSONObject.parseObject(modelingQueue.getFdJson());
        if ("0".equals(modelingQueue.getFdType())) {
            String scenesId = json.getString("scenesId");
            ISysModelingScenesService sysModelingScenesService = (ISysModelingScenesService) SpringBeanUtil
                    .getBean("sysModelingScenesService");
            if (StringUtil.isNotNull(scenesId)
                    && sysModelingScenesService.getBaseDao().isExist(SysModelingScenes.class.getName(), scenesId)) {
                SysModelingScenes scenes = (SysModelingScenes) sysModelingScenesService
                        .findByPrimaryKey(scenesId, SysModelingScenes.class, true);
                for (SysModelingBehavior behavior : scenes.getFdBehaviors()) {
                    ModelingBehaviorLogUtil
                            .addBehaviorLog(modelingQueue.getFdId() + "_" + behavior.getFdId(), behavior, true, nowDate);
                }
            }
        } else if ("1".equals(modelingQueue.getFdType())) {
            // 兼容引用模式的业务，此模块不分发非modeling自身业务(modelName为Modeling开头)
            if (StringUtil.isNotNull(modelingQueue.getFdModelName())
                    && !ModelUtil.isModelMerge(modelingQueue.getFdModelName(), modelingQueue.getFdModelId())) {
                return;
            } else {
                String behaviorId = json.getString("behaviorId");
                ISysModelingBehaviorService sysModelingBehaviorService = (ISysModelingBehaviorService) SpringBeanUtil
                        .getBean("sysModelingBehaviorService");
                if (StringUtil.isNotNull(behaviorId) && sysModelingBehaviorService.getBaseDao()
                        .isExist(SysModelingBehavior.class.getName(), behaviorId)) {
                    SysModelingBehavior behavior = (SysModelingBehavior) sysModelingBehaviorService
                            .findByPrimaryKey(behaviorId, SysModelingBehavior.class, true);
                    ModelingBehaviorLogUtil.addBehaviorLog(modelingQueue.getFdId(), behavior, true, nowDate);
                }
            }
        }
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // The cast means only SysModelingQueueError records may be passed; any other model raises
        // ClassCastException before the delete.
        SysModelingQueueError sysModelingQueueError = (SysModelingQueueError) modelObj;
        if (!StringUtil.isNull(sysModelingQueueError.getFdModelName())
                && sysModelingQueueError.getFdModelName().indexOf("com.selnotix.kmss") != -1) {
            if (!ModelUtil.isModelMerge(sysModelingQueueError.getFdModelName(), sysModelingQueueError.getFdModelId())) {
                super.delete(modelObj);
            } else {
                super.delete(modelObj);
            }
        } else {
            super.delete(modelObj);
        }
    }

    private IModelingQueueExecuteService ModelingQueueExecuteService;

    /**
     * Looked up by bean name on first use and then cached in the field.
     */
    public IModelingQueueExecuteService getModelingQueueExecuteService() {
        if (ModelingQueueExecuteService == null) {
            ModelingQueueExecuteService = (IModelingQueueExecuteService) SpringBeanUtil
                    .getBean("modelingQueueExecuteService");
        }
        return ModelingQueueExecuteService;
    }

    @Override
    public void addRunErrorModeling(SysQuartzJobContext jobContext) {
    }

    @Override
    public void clear(SysQuartzJobContext jobContext) throws Exception {

    }

    private static boolean runErrorModelingLocked = false;

    private static boolean runErrorQueueLocked = false;

    @Override
    public void updateRunErrorQueue(SysQuartzJobContext jobContext) {
        // The flag is static and checked under the class lock, so while one run is in progress any
        // run that overlaps it returns at once, even through another instance of this service.
        synchronized (SysModelingQueueErrorServiceImp.class) {
            if (runErrorQueueLocked) {
                return;
            }
            runErrorQueueLocked = true;
        }
        try {
            // Only records with fdFlag '1' are retried; records stored by the one-argument
            // addFromQueue carry flag "0" and are never picked up here.
            List errorList = findList("fdFlag='1'", null);
            if(errorList.isEmpty()) {
                // An empty list ends the job with no log message; the finally block still releases
                // the flag.
                return ;
            }
            SysModelingQueueError sysModelingQueueError;
            for (int i = 0 ;i < errorList.size();i ++) {
                sysModelingQueueError = (SysModelingQueueError)errorList.get(i);
                // 剩余重复次数为0的不再执行
                if(!"0".equals(sysModelingQueueError.getFdRepeatHandle())) {
                    // An exception here stops the loop and goes to logError; records already
                    // requeued stay requeued, while the rest keep their error records for the next
                    // run.
                    add2QueueAndRun(sysModelingQueueError);
                }
            }

            // The count is the size of the whole list, including records skipped because their
            // retry count was "0".
            jobContext.logMessage("业务触发执行出错重复执行成功！出错队列消息条数为:" + errorList.size());
        } catch (Exception e) {
            jobContext.logError("业务触发执行出错重复执行失败！",e);
        } finally {
            synchronized (SysModelingQueueErrorServiceImp.class) {
                // Released in finally so that an exception or the early return never leaves later
                // runs blocked.
                runErrorQueueLocked = false;
            }
        }
    }

    private ISysOrgCoreService sysOrgCoreService;

    /**
     * Looked up by bean name on first use and then cached.
     */
    public ISysOrgCoreService getSysOrgCoreService() {
        if (sysOrgCoreService == null) {
            sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
        }
        return sysOrgCoreService;
    }

    @Override
    public List getMouduleNames() throws Exception {
        // Queries the distinct fdModelName values over all error records, since the where clause
        // "1=1" filters nothing.
        HQLInfo info = new HQLInfo();
        info.setSelectBlock("distinct fdModelName");
        info.setFromBlock("SysModelingQueueError sysModelingQueueError");

        StringBuffer whereBlock = new StringBuffer();
        whereBlock.append("1=1");
        info.setDistinctType(1);
        info.setWhereBlock(whereBlock.toString());
        List list = findList(info);
        List returnList = new ArrayList<>();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Object modelName = iter.next();
            String modelKey = (String) modelName;
            Map<String, String> node = new HashMap<>();
            // Null model names are dropped, so the list has one entry for each distinct non-null
            // name.
            if (modelName != null) {
                // The text falls back to the raw model name; it becomes a localized label only
                // when the data dictionary knows the model and the model has a message key.
                String text = modelKey;// 先放进来，下面再尝试修改
                SysDictModel dict = SysDataDict.getInstance().getModel(modelKey);
                if (dict != null) {
                    if (!StringUtil.isNull(dict.getMessageKey())) {
                        text = ResourceUtil.getString(SysDataDict.getInstance().getModel(modelKey).getMessageKey());
                    }
                }
                node.put("value", modelKey);
                node.put("text", text);
                node.put("isAutoFetch","false");
                returnList.add(node);
            }
        }
        return returnList;
    }

    @Override
    public List getMessageTypes() throws Exception {
        HQLInfo info = new HQLInfo();
        info.setSelectBlock("distinct fdType");
        info.setFromBlock("SysModelingQueueError sysModelingQueueError");

        StringBuffer whereBlock = new StringBuffer();
        whereBlock.append("1=1");
        info.setDistinctType(1);
        info.setWhereBlock(whereBlock.toString());
        List list = findList(info);
        List returnList = new ArrayList<>();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            // Types are shown as stored, with the same value and text, because no dictionary
            // lookup is done for them; null types are dropped.
            String fdType = (String) iter.next();
            Map<String, String> node = new HashMap<>();
            if (fdType != null) {
                node.put("value", fdType);
                node.put("text", fdType);
                node.put("isAutoFetch","false");
                returnList.add(node);
            }
        }
        return returnList;
    }
}
