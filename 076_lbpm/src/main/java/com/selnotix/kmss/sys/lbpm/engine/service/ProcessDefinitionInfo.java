/*
 * Declares the service-level view of one process definition: the parsed builder object, its XML in
 * simple and detailed form, per-node info looked up by node id, and the persisted definition
 * record.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.api.ProcessDefinitionHolder;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;

/**
 * service层流程定义的信息对象<p/>
 */
public interface ProcessDefinitionInfo extends ProcessDefinitionHolder {

	/**
	 * builder层定义对象定义对象，如果异常， 则返回null
	 */
	public ProcessDefinition getDefinition();

	/**
	 * @return 简化的定义对象xml，如果异常，则xml内容为exception中的异常信息
	 */
	public String getSimpleDefinitionXml();

	/**
	 * @return 详细的定义对象xml，如果异常，则xml内容为exception中的异常信息
	 */
	public String getDetailDefinitionXml();

	/**
	 * 加载一个节点的service层的信息对象
	 * 
	 * @param nodeId 节点id
	 * @return 节点的service层的信息对象，如果不存在，返回null
	 */
	public NodeDefinitionInfo getNodeInfo(String nodeId);

	/**
	 * Returns the stored definition entity behind the parsed definition.
	 */
	public LbpmProcessDefinition getDefinitionEntity();
}
