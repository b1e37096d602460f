/*
 * Holds one notify setting of a document (type, subject, content, JSON replacement text and the
 * organisation elements to notify) as a model whose form class is SysNotifySettingForm.
 * getToFormPropertyMap builds its conversion map once per class. It takes the parent's entries and
 * adds a rule that turns the target list into the form's id and name fields.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.notify.forms.SysNotifySettingForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档的一条通知设置（按fdKey区分）：通知方式、主题、内容、替换文本与通知对象。
 */
public class SysNotifySetting extends BaseCoreInnerModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 通知方式
	 */
	private String fdNotifyType;

	/**
	 * 主题
	 */
	private String fdSubject;

	/**
	 * 内容
	 */
	private String fdContent;

	/**
	 * 替换文本（JSON）
	 */
	private String fdReplaceText;

	/**
	 * 通知对象
	 */
	private List<SysOrgElement> notifyTargets = new ArrayList<SysOrgElement>();

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public String getFdReplaceText() {
		return fdReplaceText;
	}

	public void setFdReplaceText(String fdReplaceText) {
		this.fdReplaceText = fdReplaceText;
	}

	public List<SysOrgElement> getNotifyTargets() {
		return notifyTargets;
	}

	/**
	 * Replaces the list reference itself, so passing null makes getNotifyTargets return null
	 * instead of the initial empty list.
	 */
	public void setNotifyTargets(List<SysOrgElement> notifyTargets) {
		this.notifyTargets = notifyTargets;
	}

	@Override
	public Class getFormClass() {
		return SysNotifySettingForm.class;
	}

	/**
	 * Shared by all instances and null until the first call of getToFormPropertyMap fills it.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is filled completely before the volatile assignment, so a reader sees either
		// null or a full map. Two racing first calls can each build one, and the later assignment
		// stays.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			// Maps notifyTargets through the list-to-string converter, given the form fields
			// fdNotifyTargetIds:fdNotifyTargetNames and the element properties fdId:fdName; it is
			// added after the parent entries.
			map.put("notifyTargets", new ModelConvertor_ModelListToString("fdNotifyTargetIds:fdNotifyTargetNames", "fdId:fdName"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
