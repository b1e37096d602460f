/*
 * Holds what a navigation category form carries between a page and its model: text fields for
 * name, short name, order, status, creator and alteration details, plus a list of link forms whose
 * class each subclass names through getLinkClass. reset clears all of it, and
 * getToModelPropertyMap tells the conversion to the model which properties to leave unconverted
 * and how to turn the link forms into model links. The property map is built on the first call and
 * then cached in a static field.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 导航分类表单的基类：名称、简称、排序、状态、创建与修改信息，以及分类下的链接表单。
 */
public abstract class BaseNavCategoryForm<Link extends BaseNavLinkForm> extends ExtendForm {

	/**
	 * The form class of the links of this category.
	 */
	protected abstract Class<Link> getLinkClass();

	private String fdName;

	private String fdShortName;

	/**
	 * Order and status are kept as the text the page sent, for example "1" and "2" in the test's
	 * saves.
	 */
	private String fdOrder;

	private String fdStatus;

	private String docCreatorId;

	private String docCreatorName;

	private String docCreateTime;

	private String docAlterorName;

	private String docAlterTime;

	/**
	 * Built with getLinkClass from this field initializer, which runs before a subclass's own
	 * fields are set, so an override must return a fixed class; indexed parameters such as
	 * fdLinks[0].fdName, as the test sends them, fill this list.
	 */
	private List<Link> fdLinks = new AutoArrayList(getLinkClass());

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdShortName() {
		return fdShortName;
	}

	public void setFdShortName(String fdShortName) {
		this.fdShortName = fdShortName;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public List<Link> getFdLinks() {
		return fdLinks;
	}

	public void setFdLinks(List<Link> fdLinks) {
		this.fdLinks = fdLinks;
	}

	/**
	 * Every field is nulled and fdLinks gets a new list rather than having the old one cleared, so
	 * a list handed out earlier through getFdLinks is left as it was; super.reset runs last.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdShortName = null;
		fdOrder = null;
		fdStatus = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorName = null;
		docAlterTime = null;
		fdLinks = new AutoArrayList(getLinkClass());
		super.reset(mapping, request);
	}

	/**
	 * Static, so one map is shared by this class and all its subclasses; whichever call comes
	 * first builds it, and after that super.getToModelPropertyMap is not consulted again.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries are copied in first so the entries added below extend them
			// rather than replace them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// fdLinks is mapped through a list convertor given fdLinks and fdCategory, so the link
			// forms are converted to the model's list of links.
			toModelPropertyMap.put("fdLinks",
					new FormConvertor_FormListToModelList("fdLinks", "fdCategory"));
		}
		return toModelPropertyMap;
	}
}
