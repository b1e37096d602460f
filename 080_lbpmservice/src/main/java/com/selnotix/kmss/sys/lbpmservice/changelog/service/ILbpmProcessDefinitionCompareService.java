package com.selnotix.kmss.sys.lbpmservice.changelog.service;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.w3c.dom.Node;

/**
 * Compares two process definitions, or two single nodes, and reports each changed attribute as a
 * name with its old and new value. getConfigByName returns the attribute config for one element
 * type.
 */
public interface ILbpmProcessDefinitionCompareService {
	/**
	 * 比较两个流程定义的差异
	 * @param oldProcessDefinition
	 * @param newProcessDefinition
	 * @return  [{name : '属性名称', oldVal : '', newVal : '' }]
	 * @throws Exception 
	 */
	public JSONArray compare(LbpmProcessDefinition oldProcessDefinition, LbpmProcessDefinition newProcessDefinition) throws Exception;

	/**
	 * 比较两个流程定义的差异
	 * @param oldXml
	 * @param newXml
	 * @return [{name : '属性名称', oldVal : '', newVal : '' }]
	 * @throws Exception 
	 */
	public JSONArray compare(String oldXml, String newXml) throws Exception;

	/**
	 * 比较节点的属性值
	 * @param oldNodeEle 旧节点
	 * @param newNodeEle 新节点
	 * @return [{name : '属性名称', oldVal : '', newVal : '' }]
	 */
	public String compareAttr(Node oldNodeEle, Node newNodeEle);

	/**
	 * 获取正则配置
	 * @param elementType
	 * @param name
	 * @return
	 */
	public JSONObject getConfigByName(String elementType,String name);

}
