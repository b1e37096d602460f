/*
 * Model of a feed category that can sit under a parent category, with a name, an order and the
 * person and time of the last change. getFormClass pairs it with SysRssCategoryForm.
 * getToFormPropertyMap lists how nested values reach that form: the parent's id and name, the
 * creator's name, and the creation time formatted as a date and time.
 */
package com.selnotix.kmss.sys.rss.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.rss.forms.SysRssCategoryForm;

import java.util.Date;

/**
 * A category of RSS feeds. Categories nest under a parent category (none at the top level) and
 * are ordered by fdOrder.
 */
public class SysRssCategory extends BaseCreateInfoModel {

	/**
	 * Filled on the first call of getToFormPropertyMap and then shared by all instances of the
	 * class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	protected String fdName;

	protected Integer fdOrder;

	protected SysRssCategory fdParent;

	protected SysOrgPerson docAlteror;

	protected Date docAlterTime;

	@Override
	public Class getFormClass() {
		return SysRssCategoryForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Dotted paths read through the parent reference into flat form fields.
			toFormPropertyMap.put("fdParent.fdId", "fdParentId");
			toFormPropertyMap.put("fdParent.fdName", "fdParentName");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// The creation time goes through a convertor set to the datetime type instead of a
			// plain copy, so the form gets both the date and the time.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public SysRssCategory getFdParent() {
		return fdParent;
	}

	public void setFdParent(SysRssCategory fdParent) {
		this.fdParent = fdParent;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}
}
