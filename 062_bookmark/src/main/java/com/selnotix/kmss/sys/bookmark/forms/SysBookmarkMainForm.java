/*
 * Holds a bookmark's subject, URL, category and creator details as strings for its pages.
 * getModelClass ties the form to SysBookmarkMain. The map from getToModelPropertyMap, built once
 * and shared, tells the shared conversion how the strings go back into the model. reset clears
 * each field before the parent reset.
 */
package com.selnotix.kmss.sys.bookmark.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a bookmark. The category id becomes the category; the creator and creation time are
 * shown only.
 */
public class SysBookmarkMainForm extends BaseCoreInnerForm {

	/**
	 * One map for all instances; volatile publishes the finished map to other threads.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	protected String docSubject = null;

	protected String fdUrl = null;

	/**
	 * Filled from the model's docCategory.fdId, and turned back into the docCategory reference on
	 * save.
	 */
	protected String docCategoryId = null;

	/**
	 * Filled from docCategory.fdName for display; nothing in this form's map writes it back.
	 */
	protected String docCategoryName = null;

	protected String docCreatorName = null;

	/**
	 * Filled by the model's datetime converter as text; excluded from conversion back.
	 */
	protected String docCreateTime = null;

	@Override
	public Class getModelClass() {
		return SysBookmarkMain.class;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		fdUrl = null;
		docCategoryId = null;
		docCategoryName = null;
		docCreatorName = null;
		docCreateTime = null;
		// Own fields are cleared before the parent resets the fields it holds.
		super.reset(mapping, request);
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// Built in a local and assigned to the static only when complete. A race can build it
			// twice, and the second build replaces an equal map.
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The string id names a SysBookmarkCategory to set as docCategory.
			toModelPropertyMap.put("docCategoryId", new FormConvertor_IDToModel(
					"docCategory", SysBookmarkCategory.class));
			// Keeps the shown creation time from being written over the model's Date.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			SysBookmarkMainForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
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
