/*
 * Model of one RSS feed, holding its subject, link, display order, category, and the person and
 * time of the last change. getFormClass ties it to SysRssMainForm. getToFormPropertyMap flattens
 * the category into docCategoryId and docCategoryName and the creator into docCreatorName, and it
 * formats docCreateTime as a date and time.
 */
package com.selnotix.kmss.sys.rss.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.rss.forms.SysRssMainForm;

import java.util.Date;

/**
 * An RSS feed: its subject, the link of the feed, its category and its place (fdOrder) in the
 * lists.
 */
public class SysRssMain extends BaseCreateInfoModel {

	/**
	 * Created on the first call of getToFormPropertyMap and then reused by every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	protected String docSubject;

	protected String fdLink;

	protected Integer fdOrder;

	protected SysRssCategory docCategory;

	protected SysOrgPerson docAlteror;

	protected Date docAlterTime;

	@Override
	public Class getFormClass() {
		return SysRssMainForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// SysRssMainForm's own map turns docCategoryId back into docCategory and skips
			// docCreateTime. The id therefore travels both ways, while the category and creator
			// names only reach the form.
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdLink() {
		return fdLink;
	}

	public void setFdLink(String fdLink) {
		this.fdLink = fdLink;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public SysRssCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysRssCategory docCategory) {
		this.docCategory = docCategory;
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
