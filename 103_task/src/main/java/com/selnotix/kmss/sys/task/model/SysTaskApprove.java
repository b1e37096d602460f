/*
 * Persistent approval option made of a text, a score, an availability flag and an order number.
 * getFormClass ties it to SysTaskApproveForm for model-form conversion.
 */
package com.selnotix.kmss.sys.task.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.task.forms.SysTaskApproveForm;

@SuppressWarnings("serial")
public class SysTaskApprove extends BaseModel {

	protected java.lang.String fdApprove;
	/**
	 * The score, flag and order use wrapper types, so a value that was never set stays null
	 * instead of becoming 0 or false.
	 */
	protected java.lang.Double fdScore;
	protected java.lang.Boolean fdIsAvailable;
	protected java.lang.Integer fdOrder;

	/**
	 * 获取多行文本
	 */
	public java.lang.String getFdApprove() {
		return this.fdApprove;
	}

	/**
	 * 设置多行文本
	 */
	public void setFdApprove(java.lang.String fdApprove) {
		this.fdApprove = fdApprove;
	}

	@Override
	public Class getFormClass() {
		return SysTaskApproveForm.class;
	}
	/**
	 * 获取分数
	 */
	public java.lang.Double getFdScore() {
		return fdScore;
	}
	/**
	 * 设置分数
	 */
	public void setFdScore(java.lang.Double fdScore) {
		this.fdScore = fdScore;
	}
	/**
	 * 获取是否可用
	 */
	public java.lang.Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}
	/**
	 * 设置是否可用
	 */
	public void setFdIsAvailable(java.lang.Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}
	/**
	 * 获取顺序号
	 */
	public java.lang.Integer getFdOrder() {
		return fdOrder;
	}
	/**
	 * 设置顺序号
	 */
	public void setFdOrder(java.lang.Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
}
