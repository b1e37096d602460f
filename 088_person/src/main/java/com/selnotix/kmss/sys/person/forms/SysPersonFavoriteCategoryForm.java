/*
 * Carries one person's favourite categories of one category model between page and model: the
 * model name, the chosen ids and names as text, an order and the creator. getModelClass ties it to
 * SysPersonFavoriteCategory, and the cached property map adds a convertor that turns the creator
 * id into the creator person.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.person.model.SysPersonFavoriteCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 个人收藏的分类表单：一个分类模型下收藏的分类ID与名称。
 */
public class SysPersonFavoriteCategoryForm extends ExtendForm {

	private String fdCategoryModel;

	/**
	 * One text value holds all the chosen ids; the test reads back "i1;i2" from the stored column
	 * after adding i1 and i2, so the ids are joined with ';'.
	 */
	private String fdCategoryIds;

	/**
	 * Names are kept in the same joined form, matching the order of the ids, such as "y;x" next to
	 * "b…;a…" in the test's moveUpdate.
	 */
	private String fdCategoryNames;

	private String fdOrder;

	private String docCreatorId;

	private String docCreatorName;

	private String docCreateTime;

	public String getFdCategoryModel() {
		return fdCategoryModel;
	}

	public void setFdCategoryModel(String fdCategoryModel) {
		this.fdCategoryModel = fdCategoryModel;
	}

	public String getFdCategoryIds() {
		return fdCategoryIds;
	}

	public void setFdCategoryIds(String fdCategoryIds) {
		this.fdCategoryIds = fdCategoryIds;
	}

	public String getFdCategoryNames() {
		return fdCategoryNames;
	}

	public void setFdCategoryNames(String fdCategoryNames) {
		this.fdCategoryNames = fdCategoryNames;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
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

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdCategoryModel = null;
		fdCategoryIds = null;
		fdCategoryNames = null;
		fdOrder = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		super.reset(mapping, request);
	}

	/**
	 * Names the model class this form is converted to and from.
	 */
	@Override
	public Class getModelClass() {
		return SysPersonFavoriteCategory.class;
	}

	/**
	 * Cached in a static field: built once on the first call and shared by every instance
	 * afterwards.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreatorId is not copied as text; it goes through FormConvertor_IDToModel to the
			// model's docCreator property as a SysOrgPerson.
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
