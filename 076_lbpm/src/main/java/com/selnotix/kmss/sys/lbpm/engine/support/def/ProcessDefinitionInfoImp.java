/*
 * Wraps a ProcessDefinitionLoader as ProcessDefinitionInfo, loading the parsed definition on first
 * request and caching it in a field. The XML views are not cached: each call asks the loader to
 * build them again. Node views are cached per node id and read through the outer instance, so
 * every node's definition comes from the same cached process definition.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;

import java.util.HashMap;
import java.util.Map;

public class ProcessDefinitionInfoImp implements ProcessDefinitionInfo{

	private ProcessDefinitionLoader  loader;
	private ProcessDefinition processDefinition;
	/**
	 * Created on the first getNodeInfo call; each id then maps to one NodeDefinitionInfoImp for
	 * the life of this object.
	 */
	private Map<String, NodeDefinitionInfo> nodeDefInfos;
	
	public ProcessDefinitionInfoImp(ProcessDefinitionLoader  loader){
		this.loader = loader;
	}
	
	@Override
	public ProcessDefinition getDefinition() {
		if(this.processDefinition ==null){
			this.processDefinition = loader.load();
		}
		return processDefinition;
	}

	@Override
	public String getDetailDefinitionXml() {
		return loader.buildDetailXml();
	}
	
	@Override
	public String getSimpleDefinitionXml() {
		return loader.buildSimpleXml();
	}
	
	@Override
	public NodeDefinitionInfo getNodeInfo(String nodeId) {
		if(nodeDefInfos == null){
			nodeDefInfos = new HashMap<String, NodeDefinitionInfo>();
		}
		if(nodeDefInfos.containsKey(nodeId)){
			return nodeDefInfos.get(nodeId);
		}
		// The node view holds only the id, so nothing is loaded until its methods run.
		NodeDefinitionInfo nodeDefInfo = new NodeDefinitionInfoImp(nodeId);
		nodeDefInfos.put(nodeId, nodeDefInfo);
		return nodeDefInfo;
	}
	
	class NodeDefinitionInfoImp implements NodeDefinitionInfo{
		
		private String nodeId;

		public NodeDefinitionInfoImp(String nodeId){
			
			this.nodeId = nodeId;
		}
		
		@Override
		public NodeDefinition getDefinition() {
			return ProcessDefinitionInfoImp.this.getDefinition().findActivity(nodeId);
		}

		@Override
		public String getDetailXml() {
			return ProcessDefinitionInfoImp.this.loader.buildNodeDetailXml(nodeId);
		}
		
	}

	/**
	 * @return the processEntity
	 */
	@Override
	public LbpmProcessDefinition getDefinitionEntity() {
		// Only loaders that also implement ProcessDefinitionEntityLoader expose an entity; for any
		// other loader this returns null.
		if(this.loader instanceof ProcessDefinitionEntityLoader)
		return ((ProcessDefinitionEntityLoader)this.loader).getDefinitionEntity();	
		return null;
	}
	
}
