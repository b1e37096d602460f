/*
 * Carries an RSS feed's fields as strings between the web layer and the SysRssMain model.
 * getModelClass names the model that the form converts to. getToModelPropertyMap tells the shared
 * conversion which fields need special handling: docCategoryId is resolved into a SysRssCategory
 * for the model's docCategory, and docCreateTime is not copied back. reset clears every field and
 * then hands over to the base class.
 */
package com.selnotix.kmss.sys.rss.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.rss.model.SysRssCategory;
import com.selnotix.kmss.sys.rss.model.SysRssMain;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of an RSS feed. The category id becomes the feed's category; the creator and creation
 * time are shown only.
 */
public class SysRssMainForm extends ExtendForm {

	/**
	 * Built on the first call of getToModelPropertyMap and then shared by every instance of this
	 * form; it stays null until that call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	protected String docSubject = null;

	protected String fdLink = null;

	protected String fdOrder = null;

	protected String docCategoryId = null;

	protected String docCategoryName = null;

	protected String docCreatorName = null;

	protected String docCreateTime = null;

	@Override
	public Class getModelClass() {
		return SysRssMain.class;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field goes back to null before the base reset runs, so no value from an earlier
		// use of this instance carries over.
		docSubject = null;
		fdLink = null;
		fdOrder = null;
		docCategoryId = null;
		docCategoryName = null;
		docCreatorName = null;
		docCreateTime = null;
		super.reset(mapping, request);
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the base class mappings, and the entries below are added on top of them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCategoryId", new FormConvertor_IDToModel(
					"docCategory", SysRssCategory.class));
			// Marked as not converted, so the creation time the form carries for display is not
			// written onto the model.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
		}
		return toModelPropertyMap;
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

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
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
}
