/*
 * Web form for a DbEchartsTemplate tree node, holding the name, the parent id and the order as
 * strings. Its property map adds one rule to the parent's so that fdParentId becomes the fdParent
 * reference, the reverse of the model's fdParent.fdId to fdParentId entry.
 */
package com.selnotix.kmss.dbcenter.echarts.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsTemplate;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;

/**
 * Form of a dbcenter template (chart category).
 */
public class DbEchartsTemplateForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdParentId;

	/**
	 * Held as text here, although the model stores fdOrder as an Integer.
	 */
	private String fdOrder;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdParentId = null;
		fdOrder = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return DbEchartsTemplate.class;
	}

	/**
	 * Built on the first getToModelPropertyMap call and then shared by every instance of this
	 * form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * fdParentId is turned into the parent template.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// The parent's entries are copied in first, so its rules still apply alongside the
			// fdParentId rule.
			map.putAll(super.getToModelPropertyMap());
			map.put("fdParentId", new FormConvertor_IDToModel("fdParent", DbEchartsTemplate.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
