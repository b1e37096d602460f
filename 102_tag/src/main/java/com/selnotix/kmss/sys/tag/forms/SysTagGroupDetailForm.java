/*
 * Form bean for a tag group detail that holds every value as a string. reset sets all six fields
 * back to null before handing over to the superclass reset. getToModelPropertyMap tells the
 * framework how to fill a SysTagGroupDetail from the form: the inherited entries, plus the group
 * id turned into the group model and the category ids turned into a list of category models. That
 * map is built once and shared by every instance.
 */
package com.selnotix.kmss.sys.tag.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagGroup;
import com.selnotix.kmss.sys.tag.model.SysTagGroupDetail;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 标签组明细 form: the group and the categories as id/name strings.
 */
public class SysTagGroupDetailForm extends ExtendForm {

	private String fdName;

	private String fdOrder;

	private String fdGroupId;

	private String fdGroupName;

	private String fdCateIds;

	private String fdCateNames;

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

	public String getFdGroupId() {
		return fdGroupId;
	}

	public void setFdGroupId(String fdGroupId) {
		this.fdGroupId = fdGroupId;
	}

	public String getFdGroupName() {
		return fdGroupName;
	}

	public void setFdGroupName(String fdGroupName) {
		this.fdGroupName = fdGroupName;
	}

	public String getFdCateIds() {
		return fdCateIds;
	}

	public void setFdCateIds(String fdCateIds) {
		this.fdCateIds = fdCateIds;
	}

	public String getFdCateNames() {
		return fdCateNames;
	}

	public void setFdCateNames(String fdCateNames) {
		this.fdCateNames = fdCateNames;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears every field so that no value from an earlier fill stays in the form.
		fdName = null;
		fdOrder = null;
		fdGroupId = null;
		fdGroupName = null;
		fdCateIds = null;
		fdCateNames = null;
		// The superclass reset runs last, after this form's own fields are cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysTagGroupDetail.class;
	}

	/**
	 * Static, so all forms of this type share the map after its first build.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Filled only on the first call; later calls return the same map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Copies the inherited entries first, and the two converters below are added after
			// them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The single id in fdGroupId becomes the fdGroup property, as a SysTagGroup model.
			toModelPropertyMap.put("fdGroupId",
					new FormConvertor_IDToModel("fdGroup", SysTagGroup.class));
			// The ids in fdCateIds become the fdCates list of SysTagCategory models.
			toModelPropertyMap.put("fdCateIds",
					new FormConvertor_IDsToModelList("fdCates", SysTagCategory.class));
		}
		return toModelPropertyMap;
	}
}
