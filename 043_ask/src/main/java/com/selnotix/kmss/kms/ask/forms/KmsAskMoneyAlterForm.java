/*
 * Holds one change of points as strings (the amount, the time, the list of person ids, and the
 * creator's id and name) for binding to KmsAskMoneyAlter. reset clears all five fields before
 * calling the parent's reset. Its property map only copies the parent's entries and adds no
 * convertor of its own for any field here.
 */
package com.selnotix.kmss.kms.ask.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.ask.model.KmsAskMoneyAlter;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * Form for one change of points given to a list of persons.
 */
public class KmsAskMoneyAlterForm extends ExtendForm {

	// 变更积分
	protected String fdMoneyAlter = null;

	public String getFdMoneyAlter() {
		return fdMoneyAlter;
	}

	public void setFdMoneyAlter(String fdMoneyAlter) {
		this.fdMoneyAlter = fdMoneyAlter;
	}

	// 变更时间
	protected String fdAlterTime = null;

	public String getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(String fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	// 变更人员ID列表
	protected String fdPersonList = null;

	public String getFdPersonList() {
		return fdPersonList;
	}

	public void setFdPersonList(String fdPersonList) {
		this.fdPersonList = fdPersonList;
	}

	/**
	 * The creator id and name are plain strings with no entry of their own in the property map.
	 */
	protected String docCreatorId = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	protected String docCreatorName = null;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdMoneyAlter = null;
		fdAlterTime = null;
		fdPersonList = null;
		docCreatorId = null;
		docCreatorName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsAskMoneyAlter.class;
	}

	/**
	 * One map for all instances, built on first use.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built once from the parent's entries only; later calls return that same copy.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}
