/*
 * Models a user's bookmark: subject, URL, an address in fdIp, an optional category, creator and
 * creation time. getFormClass and getToFormPropertyMap pair it with SysBookmarkMainForm. The map
 * built once per class flattens the category and creator into id and name strings and formats the
 * creation time for display.
 */
package com.selnotix.kmss.sys.bookmark.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.bookmark.forms.SysBookmarkMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * A bookmark of a user: a subject and a URL, filed in a category or in none. A bookmark of a
 * document also names it (fdModelName, fdModelId); its collector is told when that changes.
 */
public class SysBookmarkMain extends BaseCoreInnerModel implements ISysNotifyModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance; volatile lets other threads see it after it is published.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	protected String docSubject;

	protected String fdUrl;

	/**
	 * Has no counterpart in SysBookmarkMainForm or in the map below.
	 */
	protected String fdIp;

	/**
	 * May be null: the jobs test saves a bookmark without docCategoryId and moves it into a
	 * category later.
	 */
	protected SysBookmarkCategory docCategory;

	protected SysOrgPerson docCreator;

	protected Date docCreateTime;

	@Override
	public Class getFormClass() {
		return SysBookmarkMainForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			// Inherited entries go in first; the entries below add to them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Gives the form docCategoryId and docCategoryName from the category's id and name.
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// The Date reaches the form as date-and-time text.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
			// Published only after every entry is in, so no reader sees a partial map.
			SysBookmarkMain.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public SysBookmarkCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysBookmarkCategory docCategory) {
		this.docCategory = docCategory;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
}
