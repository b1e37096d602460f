/*
 * Flow robot node that runs one configured business scene against the document being processed,
 * keyed by sceneId. execute parses the node config and loads the scene through the scenes service.
 * It wraps the scene with the main model in a ScenesContext, and FlowNodeUtil fills that context
 * from the raw config text. The context is then handed to the scene trigger. Collaborators are
 * fetched from Spring by bean name on first use and cached in fields.
 */
package com.selnotix.kmss.sys.modeling.base.service.flow.robot;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.support.AbstractRobotNodeServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingScenesService;
import com.selnotix.kmss.sys.modeling.base.util.FlowNodeUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.context.ScenesContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerScenes;
import com.selnotix.kmss.util.SpringBeanUtil;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务场景
 *
 */
public class RobotNodeScene extends AbstractRobotNodeServiceImp {

    private static final Logger logger = LoggerFactory.getLogger(RobotNodeScene.class);
    /**
     * These cached bean references stay null until their getter first runs.
     */
    private IBizTriggerScenes bizTriggerScenes;
    private ISysModelingScenesService sysModelingScenesService;

    /**
     * 业务场景触发入口
     * @return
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
    /**
     * 执行流程机器人动作
     *
     * @param execution
     * @throws Exception
     */
    @Override
    public void execute(TaskExecutionContext execution) throws Exception {
        // sceneId is required, since getString in net.sf.json throws if the key is absent. Unlike
        // the behavior node, the parsed config is not debug-logged here.
        JSONObject json = JSONObject.fromObject(getConfigContent(execution));
        IBaseModel mainModel=execution.getMainModel();
        // A missing scene record is only logged as an error, so execute returns without running
        // anything.
        if (getSysModelingScenesService().getBaseDao().isExist(SysModelingScenes.class.getName(), json.getString("sceneId"))) {
            SysModelingScenes sysModelingScenes = (SysModelingScenes) getSysModelingScenesService().findByPrimaryKey(json.getString("sceneId"));
            // The main model must be a ModelingAppModelMainBase or this cast throws.
            ScenesContext scenesContext = new ScenesContext(new RequestContext(), (ModelingAppModelMainBase)mainModel,sysModelingScenes);
            // The first null stands for the unused behavior context. The config text is passed
            // unparsed.
            FlowNodeUtil.buildBehaviorOrSceneContext(getConfigContent(execution), null, scenesContext);
            getBizTriggerScenes().doScenes(scenesContext);
        }else {
            logger.error("找不到业务场景的记录："+json.getString("sceneId")+"!请检查记录是否存在！");
        }

    }

}
