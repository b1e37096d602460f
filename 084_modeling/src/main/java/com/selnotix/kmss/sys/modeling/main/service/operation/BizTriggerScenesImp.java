/*
 * Runs the behaviors configured on a modeling scene, either right away or by putting the scene
 * into a queue. doScenes returns at once when the context has no scene. In asynch mode it writes
 * one queue record through addQueue, logs each behavior under that record, and runs nothing
 * itself. Otherwise it builds a BehaviorContext for each behavior in scene order and passes it to
 * the behavior trigger in the same thread. The scene, behavior and queue services are fetched from
 * Spring by bean name on first use and then cached in fields.
 */
package com.selnotix.kmss.sys.modeling.main.service.operation;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.monitor.util.ModelingBehaviorLogUtil;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingScenesService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;
import com.selnotix.kmss.sys.modeling.main.queue.service.IModelingQueueExecuteService;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;
import com.selnotix.kmss.sys.modeling.main.service.context.ScenesContext;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class BizTriggerScenesImp extends AbstractBizTrigger
        implements IBizTriggerScenes {

    /**
     * Filled on the first call to getSysModelingScenesService, so the rest of the class reads it
     * only through that getter.
     */
    private ISysModelingScenesService sysModelingScenesService;

    private IBizTriggerBehavior bizTriggerBehavior;

    private IModelingQueueExecuteService modelingQueueExecuteService;

    @Override
    public void doScenes(ScenesContext context) throws Exception {
        if (context.getScenes() == null) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("执行场景中的触发数：")
                    .append(context.getScenes().getFdBehaviors().size()).toString());
        }
        // In asynch mode the behaviors only get log entries; the queue record holds the scene id
        // and variables needed to run them later.
        if(context.isAsynch()){
            // One timestamp is shared by every log entry written in this call.
            Date nowDate = new Date();
            String queueId = addQueue(context);
            for (SysModelingBehavior behavior : context.getScenes().getFdBehaviors()) {
                // The log key is the queue id, an underscore and the behavior id: queue "Q1" and
                // behavior "B7" give "Q1_B7", and a null queue id becomes "null_B7".
                ModelingBehaviorLogUtil.addBehaviorLog(new StringBuilder(String.valueOf(queueId)).append("_").append(behavior.getFdId()).toString(), behavior, context.isAsynch(), nowDate);
            }
            return ;
        }
        for (SysModelingBehavior behavior : context.getScenes().getFdBehaviors()) {

            // The notify handling is looked up separately for each behavior and may be null.
            String doMsgType = getNotifyDealWay(context.getScenes(), behavior);

            BehaviorContext behaviorContext = new BehaviorContext(context
                    .getRequestContext(), null, behavior, doMsgType,context.getScenes().getFdType());

            // With no current model, a new main model is built from the behavior's target model
            // name and id, and the flag lets the behavior see that it was created here.
            if (context.getCurrentModel() == null) {
                behaviorContext.setCurrentModelNull(true);
                behaviorContext.setCurrentModel(ModelingFormulaUtil.newMainModel(
                        behavior.getModelTarget().getFdMainModelName(),
                        behavior.getModelTarget().getFdId()));
            } else {
                behaviorContext.setCurrentModel(context.getCurrentModel());
            }

            behaviorContext.setVars(context.getVars());
            behaviorContext.setWhereVars(context.getWhereVars());
            behaviorContext.setConstVars(context.getConstVars());

            // Set explicitly so each behavior also runs synchronously, as this branch does.
            behaviorContext.setAsynch(false);

            // Passes the scene context's queue id through to each behavior.
            behaviorContext.setScenesQueueId(context.getQueueId());
            getBizTriggerBehavior().doBehavior(behaviorContext);
        }
    }


    /**
     * Builds JSON shaped as
     * {"inputs":{"where":{...},"target":{"vars":{...},"const":{...}}},"scenesId":...}; null or
     * empty maps are left out, but "target" is always written, possibly as {}. It returns the
     * record's fdId as read after add.
     */
    private String addQueue(ScenesContext context){
        SysModelingQueue sysModelingQueue = new SysModelingQueue();
        JSONObject queueJsonObject = new JSONObject();
        JSONObject inputsJsonObject = new JSONObject();
        JSONObject constJsonObject = new JSONObject();
        if(context.getWhereVars() != null && !context.getWhereVars().isEmpty()){
            JSONObject whereJSONObject = new JSONObject();
            whereJSONObject.putAll(context.getWhereVars());
            inputsJsonObject.put("where", whereJSONObject);
        }
        if(context.getVars() != null && !context.getVars().isEmpty()){
            JSONObject whereJSONObject = new JSONObject();
            whereJSONObject.putAll(context.getVars());
            constJsonObject.put("vars", whereJSONObject);
        }
        if(context.getConstVars() != null && !context.getConstVars().isEmpty()){
            JSONObject whereJSONObject = new JSONObject();
            whereJSONObject.putAll(context.getConstVars());
            constJsonObject.put("const", whereJSONObject);
        }
        inputsJsonObject.put("target", constJsonObject);
        queueJsonObject.put("inputs", inputsJsonObject);
        queueJsonObject.put("scenesId", context.getScenes().getFdId());
        sysModelingQueue.setFdJson(queueJsonObject.toString());
        // Model id and class name are stored only when a current model exists.
        if(context.getCurrentModel() != null){
            sysModelingQueue.setFdModelId(context.getCurrentModel().getFdId());
            sysModelingQueue.setFdModelName(ModelUtil.getModelClassName(context.getCurrentModel()));
        }
        sysModelingQueue.setFdExecutor("scenesExecutor");
        sysModelingQueue.setFdType("0");
        sysModelingQueue.setFdKey("modelingBizTriggerScenes");
        // The current time in milliseconds is used as the queue order value.
        sysModelingQueue.setFdOrder(System.currentTimeMillis());
        sysModelingQueue.setFdTime(DateUtil.getDateQueue().getTime());
        sysModelingQueue.setFdUserId(UserUtil.getKMSSUser().getUserId());
        getModelingQueueExecuteService().add(sysModelingQueue);
        return sysModelingQueue.getFdId();
    }


    /**
     * 获取消息处理方式
     */
    private String getNotifyDealWay(SysModelingScenes modelingScenes, SysModelingBehavior behavior) {
        // Precondition: fdExtension is JSON with an object under each behavior's id. For
        // {"B7":{"type":"0","doMsgType":"x"}} this returns "x"; a numeric 0 for type does not
        // equal the string "0", so it returns null.
        JSONObject extension = JSONObject.parseObject(modelingScenes.getFdExtension());
        JSONObject object = extension.getJSONObject(behavior.getFdId());
        if ("0".equals(object.get("type"))) {
            return object.getString("doMsgType");
        }
        return null;
    }


    @Override
    public SysModelingScenes getScenesById(String fdId) throws Exception {
        return (SysModelingScenes) getSysModelingScenesService().findByPrimaryKey(fdId);
    }

    // 延迟加载 ISysModelingScenesService
    protected ISysModelingScenesService getSysModelingScenesService() {
        if (this.sysModelingScenesService == null) {
            this.sysModelingScenesService = (ISysModelingScenesService) SpringBeanUtil.getBean("sysModelingScenesService");
        }
        return this.sysModelingScenesService;
    }

    /**
     * Resolved from the Spring bean "bizTriggerBehavior" on first use and cached after that.
     */
    protected IBizTriggerBehavior getBizTriggerBehavior() {
        if (this.bizTriggerBehavior == null) {
            this.bizTriggerBehavior = (IBizTriggerBehavior) SpringBeanUtil.getBean("bizTriggerBehavior");
        }
        return this.bizTriggerBehavior;
    }

    /**
     * Resolved from the Spring bean "modelingQueueExecuteService" on first use and cached after
     * that.
     */
    protected IModelingQueueExecuteService getModelingQueueExecuteService() {
        if (this.modelingQueueExecuteService == null) {
            this.modelingQueueExecuteService = (IModelingQueueExecuteService) SpringBeanUtil.getBean("modelingQueueExecuteService");
        }
        return this.modelingQueueExecuteService;
    }
}
