/*
 * Declares the getters a process form exposes: the flow content, the node and work item being
 * handled, several XML payloads, per-node additional info, a privilege flag, whether the main
 * document may be modified, and a version.
 */
package com.selnotix.kmss.sys.workflow.engine.interfaces;

import java.util.Map;

/**
 * 工作流系统流程表单接口。流程表单在XForm方式下，会自动生成，已废弃
 */
@Deprecated
public interface ISysWfProcessForm {

	public String getFdFlowContent();

	public String getFdHandleNodeId();

	public String getFdHandleWorkItemId();

	public String getFdWorkItemParameter();

	public String getFdTranProcessXML();

	public Map<String, String> getFdNodeAdditionalInfo();

	public String getFdProcessorInfoXML();

	public String getFdNodeInfoXML();

	public String getFdDrafterInfoXML();

	public String getFdAuthorityInfoXML();

	public String getPrivilegerFlag();

	public boolean getCanModifyMainDoc();

	public String getFdRelationWorkitemXML();

	public String getFdVersion();
}
