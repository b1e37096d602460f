/*
 * Holds a bookmark category's fields as request strings for its edit and view pages. getModelClass
 * ties the form to SysBookmarkPublicCategory. getToModelPropertyMap tells the shared conversion
 * how to turn these strings back into model properties. reset clears every field before the parent
 * reset, so a reused form instance carries no value from an earlier request.
 */
package com.selnotix.kmss.sys.bookmark.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkPublicCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a bookmark category. As it stands it is the form of the public categories; the
 * personal one binds it to its own model. The parent id becomes the parent category; the creator
 * and creation time are shown only.
 */
public class SysBookmarkCategoryForm extends ExtendForm {

	/**
	 * Built once per class and shared by every instance; volatile lets other threads see the map
	 * once it has been published.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	protected String fdName = null;

	/**
	 * Kept as text here, while the model holds an Integer.
	 */
	protected String fdOrder = null;

	/**
	 * Filled from the model's hbmParent.fdId by SysBookmarkCategory's map, and converted back into
	 * hbmParent on save.
	 */
	protected String fdParentId = null;

	/**
	 * Filled from hbmParent.fdName; no entry in the map below writes it back.
	 */
	protected String fdParentName = null;

	protected String docCreatorName = null;

	protected String docCreateTime = null;

	@Override
	public Class getModelClass() {
		return SysBookmarkPublicCategory.class;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdOrder = null;
		fdParentId = null;
		fdParentName = null;
		docCreatorName = null;
		docCreateTime = null;
		// Own fields are cleared first, and the parent then resets the fields it holds.
		super.reset(mapping, request);
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// Filled in a local and published only at the end, so a thread reading the static
			// field never sees a half-built map. Two threads may both build one; the later simply
			// replaces an equal map.
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The submitted parent id becomes a SysBookmarkCategory reference set on hbmParent.
			toModelPropertyMap.put("fdParentId", new FormConvertor_IDToModel(
					"hbmParent", SysBookmarkCategory.class));
			// Marked not to convert, so the displayed creation time is not copied onto the model.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			SysBookmarkCategoryForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdParentName() {
		return fdParentName;
	}

	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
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
