/*
 * Runs a configured business behavior or business scene for the flow's main document when an
 * engine event fires, driven by the JSON text passed as the listener parameter. handleEvent parses
 * that text and picks a branch from serviceType. It loads the record named by serviceId through
 * the matching service and wraps it with the main model in a new context. FlowNodeUtil then fills
 * that context from the same raw text before it is handed to the trigger. The four collaborating
 * services are looked up from Spring by bean name on first use and cached in fields of this
 * instance.
 */
package com.selnotix.kmss.sys.modeling.base.service.flow.event;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingBehaviorService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingScenesService;
import com.selnotix.kmss.sys.modeling.base.util.FlowNodeUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;
import com.selnotix.kmss.sys.modeling.main.service.context.ScenesContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerBehavior;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerScenes;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程事件监听实现
 *
 */
public class ModelingProcessListener implements IEventListener {

    private static final Logger logger = LoggerFactory.getLogger(ModelingProcessListener.class);
    /**
     * These cached bean references each stay null until their getter first runs.
     */
    private IBizTriggerScenes bizTriggerScenes;
    private ISysModelingScenesService sysModelingScenesService;
    private IBizTriggerBehavior bizTriggerBehavior;
    private ISysModelingBehaviorService sysModelingBehaviorService;
    @Override
    public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
        // A null or empty parameter means there is no configuration, so the event is ignored
        // without logging.
        if(StringUtil.isNotNull(parameter)){
            JSONObject json = JSONObject.fromObject(parameter);
            if(logger.isDebugEnabled()){
                logger.debug("机器人节点存储的数据为："+json.toString());
            }
            IBaseModel mainModel=execution.getMainModel();
            // getString in net.sf.json throws when the key is absent, so the parameter must carry
            // both serviceType and serviceId.
            String serviceType = json.getString("serviceType");
            // Only the exact value "behavior" selects this branch. Any other value, for example
            // "scene" or "Behavior", falls through to the scene branch.
            if ("behavior".equals(serviceType)) {
                // The record is loaded only after the existence check passes. An unknown id is
                // logged as an error instead of thrown, so no exception leaves this method.
                if (getSysModelingBehaviorService().getBaseDao().isExist(SysModelingBehavior.class.getName(), json.getString("serviceId"))) {
                    SysModelingBehavior behavior = (SysModelingBehavior) getSysModelingBehaviorService().findByPrimaryKey(json.getString("serviceId"));
                    // The main model must be a ModelingAppModelMainBase or this cast throws. A
                    // newly constructed RequestContext is used rather than one passed in by a
                    // caller.
                    BehaviorContext behaviorContext = new BehaviorContext(new RequestContext(), (ModelingAppModelMainBase) mainModel, behavior);
                    // The raw parameter string, not the parsed object, is passed on. Null marks
                    // the scene context that this branch does not use.
                    FlowNodeUtil.buildBehaviorOrSceneContext(parameter, behaviorContext, null);
                    getBizTriggerBehavior().doBehavior(behaviorContext);
                }else {
                    logger.error("找不到业务动作的记录：" + json.getString("serviceId") + "!请检查记录是否存在！");
                }
            }else {
                if (getSysModelingScenesService().getBaseDao().isExist(SysModelingScenes.class.getName(), json.getString("serviceId"))) {
                    SysModelingScenes scenes = (SysModelingScenes) getSysModelingScenesService().findByPrimaryKey(json.getString("serviceId"));
                    // This mirrors the behavior branch: the same cast requirement applies, and a
                    // fresh RequestContext is built.
                    ScenesContext scenesContext = new ScenesContext(new RequestContext(), (ModelingAppModelMainBase) mainModel, scenes);
                    FlowNodeUtil.buildBehaviorOrSceneContext(parameter, null, scenesContext);
                    getBizTriggerScenes().doScenes(scenesContext);
                } else {
                    logger.error("找不到业务场景的记录：" + json.getString("serviceId") + "!请检查记录是否存在！");
                }
            }
        }
    }

    /**
     * Fetches the bean named bizTriggerScenes on the first call and returns the cached field
     * afterwards. The other three getters follow the same pattern with their own bean names.
     */
    protected IBizTriggerScenes getBizTriggerScenes() {
        if (bizTriggerScenes == null) {
            bizTriggerScenes = (IBizTriggerScenes) SpringBeanUtil.getBean("bizTriggerScenes");
        }
        return bizTriggerScenes;
    }


    public ISysModelingScenesService getSysModelingScenesService() {
        if (sysModelingScenesService == null) {
            sysModelingScenesService = (ISysModelingScenesService) SpringBeanUtil
                    .getBean("sysModelingScenesService");
        }
        return sysModelingScenesService;
    }

    protected IBizTriggerBehavior getBizTriggerBehavior() {
        if (bizTriggerBehavior == null) {
            bizTriggerBehavior = (IBizTriggerBehavior) SpringBeanUtil.getBean("bizTriggerBehavior");
        }
        return bizTriggerBehavior;
    }

    public ISysModelingBehaviorService getSysModelingBehaviorService() {
        if (sysModelingBehaviorService == null) {
            sysModelingBehaviorService = (ISysModelingBehaviorService) SpringBeanUtil
                    .getBean("sysModelingBehaviorService");
        }
        return sysModelingBehaviorService;
    }
}
