/*
 * Engine event describing one change to a main document's extra readers or editors. It carries the
 * affected model, which of the four change kinds happened, and the organization elements involved.
 * LbpmMainModelPerstenceServiceImp fires it after it persists a change.
 */
package com.selnotix.kmss.sys.lbpmext.mainmodel;

import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;

import java.util.Collections;
import java.util.List;

/**
 * 主文档模型权限变更事件
 */
public class LbpmMainModelRightChangeEvent extends EngineEvent {

	/**
	 * 基础权限模型
	 */
	private final IBaseAuthModel baseAuthModel;
	/**
	 * 权限变更类型
	 */
	private final RightChangeType rightChangeType;

	/**
	 * 权限变更元素
	 */
	private final List<SysOrgElement> element;

	/**
	 * 权限变更类型
	 */
	public enum RightChangeType {
		/**
		 * 增加可阅读者
		 */
		ADD_READER,
		/**
		 * 移除可阅读者
		 */
		REMOVE_READER,
		/**
		 * 增加可编辑者
		 */
		ADD_EDITOR,
		/**
		 * 移除可编辑者
		 */
		REMOVE_EDITOR
	}

	/**
	 * The list is wrapped in a read-only view, so listeners cannot modify it, but later changes to
	 * the caller's list still show through; a null list throws NullPointerException here.
	 */
	public LbpmMainModelRightChangeEvent(IBaseAuthModel baseAuthModel,
			RightChangeType rightChangeType, List<SysOrgElement> element) {
		super(false, false);
		this.baseAuthModel = baseAuthModel;
		this.rightChangeType = rightChangeType;
		this.element = Collections.unmodifiableList(element);
	}

	public IBaseAuthModel getBaseAuthModel() {
		return baseAuthModel;
	}

	public RightChangeType getRightChangeType() {
		return rightChangeType;
	}

	public List<SysOrgElement> getElement() {
		return element;
	}

}
