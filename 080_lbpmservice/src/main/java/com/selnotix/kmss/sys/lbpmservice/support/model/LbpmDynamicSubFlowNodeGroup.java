/*
 * A node group inside a dynamic sub-flow, pointing back to its owner through docDynamic. It holds
 * name, alias, reference id, string flags, status and parameter content. The form mapping flattens
 * the owner into id and name fields.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;

public class LbpmDynamicSubFlowNodeGroup extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Back reference to the owning sub-flow. The form mapping reads its fdId and fdName.
	 */
	private LbpmDynamicSubFlow docDynamic;

	public LbpmDynamicSubFlow getDocDynamic() {
		return docDynamic;
	}

	public void setDocDynamic(LbpmDynamicSubFlow docDynamic) {
		this.docDynamic = docDynamic;
	}

	private String nodeGroupName;

	private String fdRefId;

	private String nodeGroupAlias;

	/**
	 * Stored as a String, not a Boolean, so callers compare text values.
	 */
	private String isDynamicCreateBranch;

	public String getIsDynamicCreateBranch() {
		return isDynamicCreateBranch;
	}

	public void setIsDynamicCreateBranch(String isDynamicCreateBranch) {
		this.isDynamicCreateBranch = isDynamicCreateBranch;
	}

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFdRefId() {
		return fdRefId;
	}

	public void setFdRefId(String fdRefId) {
		this.fdRefId = fdRefId;
	}

	public String getNodeGroupName() {
		return nodeGroupName;
	}

	public void setNodeGroupName(String nodeGroupName) {
		this.nodeGroupName = nodeGroupName;
	}

	public String getNodeGroupAlias() {
		return nodeGroupAlias;
	}

	public void setNodeGroupAlias(String nodeGroupAlias) {
		this.nodeGroupAlias = nodeGroupAlias;
	}

	private String isParamConfig;

	public String getIsParamConfig() {
		return isParamConfig;
	}

	public void setIsParamConfig(String isParamConfig) {
		this.isParamConfig = isParamConfig;
	}

	private String fdParamContent;

	public String getFdParamContent() {
		// Parameter content is read and written through the lazy-field helpers rather than
		// directly, as in LbpmDynamicSubFlow.
		return (String) readLazyField("fdParamSetContent", this.fdParamContent);
	}

	public void setFdParamContent(String fdParamContent) {
		this.fdParamContent = (String) writeLazyField("fdParamSetContent", this.fdParamContent, fdParamContent);
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The shared static map is built once. It extends the base mapping with the owner's id as
		// docDynamicId and its name as docDynamicName.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docDynamic.fdId", "docDynamicId");
			toFormPropertyMap.put("docDynamic.fdName", "docDynamicName");
		}
		return toFormPropertyMap;

	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getFormClass() {
		// No form class is bound to this model.
		return null;
	}
}
