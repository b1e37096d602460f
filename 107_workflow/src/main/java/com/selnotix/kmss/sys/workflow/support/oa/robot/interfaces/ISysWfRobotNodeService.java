package com.selnotix.kmss.sys.workflow.support.oa.robot.interfaces;

import com.selnotix.kmss.sys.workflow.engine.INodeServiceActionResult;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;

/**
 * 机器人节点
 */
public interface ISysWfRobotNodeService {

	/**
	 * 执行
	 * @param context 上下文环境
	 * @param node 配置信息
	 * @return 返回节点服务执行结果，如果为null则为挂起，返回实现类{@link DefaultNodeServiceActionResultImp}表示继续执行<br>
	 * 继续执行<br>
	 * <pre>return new DefaultNodeServiceActionResultImp();</pre>
	 * 挂起<br>
	 * <pre>return null;</pre>
	 * */
	public INodeServiceActionResult execute(
			WorkflowEngineContext context, SysWfNode node) throws Exception;

}
