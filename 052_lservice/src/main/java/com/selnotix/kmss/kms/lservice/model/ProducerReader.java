/*
 * Abstract base model for one reader entry of a producer main. It records the triggering model's
 * id and class name, the reader's id, a hierarchy id, and a reference to the owning IProducerMain,
 * whose fdProducerReaders list holds such entries.
 */
package com.selnotix.kmss.kms.lservice.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 客户出品阅读者权限的基类
 * 
 */
public abstract class ProducerReader extends BaseModel {
	/**
	 * This always returns null, so the model has no form class, and any code that asks for one
	 * gets null.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

	// 触发对象ID
	private String fdModelId;

	// 触发对象类名
	private String fdModelName;

	// 阅读者ID
	private String fdReaderId;

	// 主表对象（客户出品单子）
	private IProducerMain fdProducerMain;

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

	public String getFdReaderId() {
		return fdReaderId;
	}

	public void setFdReaderId(String fdReaderId) {
		this.fdReaderId = fdReaderId;
	}

	public IProducerMain getFdProducerMain() {
		return fdProducerMain;
	}

	/**
	 * Point this at the same IProducerMain whose reader list contains this entry, so that both
	 * sides of the link agree.
	 */
	public void setFdProducerMain(IProducerMain fdProducerMain) {
		this.fdProducerMain = fdProducerMain;
	}

	private String fdHierarchyId;

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

}
