package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;

import org.w3c.dom.Document;

/**
 * 加载流程定义对象，根据流程的加载类型进行加载
 *
 */
public interface ProcessDefinitionLoader {
	
	/**
	 * 加载流程定义对象
	 * @return
	 */
	public ProcessDefinition load();
	
	/**
	 * 获取简洁版流程定义XML
	 * @return
	 */
	public String buildSimpleXml();
	
	/**
	 * 获取详细版流程定义XML
	 * @return
	 */
	public String buildDetailXml();
	
	/**
	 * 获取详细版流程定义Dom
	 * @return
	 */
	public Document buildDetailDom();
	
	/**
	 * 获取节点的详细信息XML
	 * @param nodeId 节点ID
	 * @return
	 */
	public String buildNodeDetailXml(String nodeId);
	
}
