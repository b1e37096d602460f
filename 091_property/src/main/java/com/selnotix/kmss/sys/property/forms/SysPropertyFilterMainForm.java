package com.selnotix.kmss.sys.property.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterMain;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 自定义过滤器配置表单
 */
@SuppressWarnings("serial")
public class SysPropertyFilterMainForm extends ExtendForm {

	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected AutoArrayList fdFilters = new AutoArrayList(SysPropertyFilterRefForm.class);

	public AutoArrayList getFdFilters() {
		return fdFilters;
	}

	public void setFdFilters(AutoArrayList fdFilters) {
		this.fdFilters = fdFilters;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdFilters = new AutoArrayList(SysPropertyFilterRefForm.class);
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return SysPropertyFilterMain.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdFilters", new FormConvertor_FormListToModelList("fdFilters", "fdMain"));
		}
		return toModelPropertyMap;
	}
}
