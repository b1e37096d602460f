package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service;

import com.selnotix.kmss.sys.lbpmservice.flowchartimport.model.LbpmFlowchartImportAttribute;

import java.util.List;

import org.w3c.dom.Node;

/**
 * 流程Excel导入规则
 */
public interface AbstractRule {
	
	/**
	 * 获取规则名称
	 * @return
	 */
	public String getName();
	
	/**
	 * 获取默认属性列表
	 * @return
	 */
	public List<LbpmFlowchartImportAttribute> getAttributeList();
	
	/**
	 * 向Node节点设置Value值
	 * @param node
	 * @param value
	 */
	public void setValue(Node node, String value);
	
	/**
	 * 获取Node节点的Value值
	 * @param node
	 * @return
	 */
	public String getValue(Node node);
	
	/**
	 * 校验Excel中的值
	 * @param value
	 * @return
	 */
	public boolean check(String value);
}
