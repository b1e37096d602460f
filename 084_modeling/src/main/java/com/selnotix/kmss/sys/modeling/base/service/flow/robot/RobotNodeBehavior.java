/*
 * Flow robot node that runs one configured business behavior against the document being processed.
 * execute reads the node's config text, takes behaviorId from it and loads that behavior through
 * the behavior service. It builds a BehaviorContext around the behavior and the main model, and
 * FlowNodeUtil fills the context from the same config text. The context is then passed to the
 * behavior trigger. Both collaborators are looked up from Spring by bean name on first use.
 */
package com.selnotix.kmss.sys.modeling.base.service.flow.robot;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.support.AbstractRobotNodeServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingBehaviorService;
import com.selnotix.kmss.sys.modeling.base.util.FlowNodeUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerBehavior;
import com.selnotix.kmss.util.SpringBeanUtil;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 动作
 *
 */
public class RobotNodeBehavior extends AbstractRobotNodeServiceImp {

    private static final Logger logger = LoggerFactory.getLogger(RobotNodeBehavior.class);
    /**
     * This field is filled lazily by the getters below and stays null until first used.
     */
    private IBizTriggerBehavior bizTriggerBehavior;
    private ISysModelingBehaviorService sysModelingBehaviorService;
    /**
     * 业务动作触发入口
     * @return
     */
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
    /**
     * 执行流程机器人动作
     *
     * @param execution
     * @throws Exception
     */
    @Override
    public void execute(TaskExecutionContext execution) throws Exception {

        // behaviorId must be present in the config, because getString throws when the key is
        // missing.
        JSONObject json = JSONObject.fromObject(getConfigContent(execution));
        if(logger.isDebugEnabled()){
            logger.debug("机器人节点存储的数据为："+json.toString());
        }
        IBaseModel mainModel=execution.getMainModel();
        // When no record matches, only an error is logged and execute returns normally. No
        // exception reaches the engine.
        if (getSysModelingBehaviorService().getBaseDao().isExist(SysModelingBehavior.class.getName(), json.getString("behaviorId"))) {
            SysModelingBehavior behavior = (SysModelingBehavior) getSysModelingBehaviorService().findByPrimaryKey(json.getString("behaviorId"));
            // The main model must be a ModelingAppModelMainBase, otherwise this cast throws.
            BehaviorContext behaviorContext = new BehaviorContext(new RequestContext(), (ModelingAppModelMainBase)mainModel,behavior);
            // The config is fetched again as raw text for FlowNodeUtil. The null argument marks
            // the unused scene context.
            FlowNodeUtil.buildBehaviorOrSceneContext(getConfigContent(execution), behaviorContext, null);
            getBizTriggerBehavior().doBehavior(behaviorContext);
        }else {
            logger.error("找不到业务动作的记录："+json.getString("behaviorId")+"!请检查记录是否存在！");
        }

    }

}
