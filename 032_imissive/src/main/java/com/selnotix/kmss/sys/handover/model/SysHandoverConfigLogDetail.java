/*
 * Persisted row of the handover log: which record (model id and name, link, description) was
 * handed over or skipped, a note, and a state that callers set to STATE_SUCC or STATE_IGNORE.
 */
package com.selnotix.kmss.sys.handover.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 工作交接日志明细：一条被交接（或被忽略）的记录
 */
public class SysHandoverConfigLogDetail extends BaseModel {

	/**
	 * Fixed so that serialized instances stay readable across builds of this class.
	 */
	private static final long serialVersionUID = -2263520466157372530L;

	/**
	 * 交接成功
	 */
	public static final Integer STATE_SUCC = Integer.valueOf(1);

	/**
	 * 被忽略
	 */
	public static final Integer STATE_IGNORE = Integer.valueOf(2);

	// 记录ID
	private String fdModelId;

	// 记录的模型名
	private String fdModelName;

	// 描述
	private String fdDescription;

	// 记录的链接
	private String fdUrl;

	// 说明（如忽略的原因）
	private String fdContent;

	// 状态：STATE_SUCC或STATE_IGNORE
	private Integer fdState;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public Integer getFdState() {
		return fdState;
	}

	/**
	 * Any Integer is accepted; compare with the constants using equals, since they are Integer
	 * objects.
	 */
	public void setFdState(Integer fdState) {
		this.fdState = fdState;
	}

	/**
	 * 日志明细只由交接执行生成，没有编辑页面
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
