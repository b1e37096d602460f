/*
 * Pairs a process definition XML with a modify type telling whether the definition changed fully,
 * partly or not at all; both fields can still be changed after construction.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

public class ProcessDefinitionModifyParameter {

	private ProcessDefinitionModifyType modifyType;

	private String xml;

	public enum ProcessDefinitionModifyType {
		// 全部修改
		ALL,
		// 没有改动
		NULL,
		// 部分改动
		PART;
	}

	public ProcessDefinitionModifyParameter(ProcessDefinitionModifyType modifyType, String xml) {
		this.modifyType = modifyType;
		this.xml = xml;
	}

	/**
	 * 返回类型
	 */
	public ProcessDefinitionModifyType getModifyType() {
		return modifyType;
	}

	/**
	 * 设置流程定义修改类型
	 * @param modifyType
	 */
	public void setModifyType(ProcessDefinitionModifyType modifyType) {
		this.modifyType = modifyType;
	}

	/**
	 * 获取流程定义xml
	 * @return
	 */
	public String getXml() {
		return xml;
	}

	/**
	 * 设置流程定义xml
	 * @param xml
	 */
	public void setXml(String xml) {
		this.xml = xml;
	}

}
