/*
 * Carries one KmsAppConfig entry as plain strings: module, key, value and last-modified time.
 * reset clears all four fields before the parent's own reset. The property map adds no converters,
 * so only the parent's mappings apply.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.common.model.KmsAppConfig;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 模块集成(应用集成参数配置)功能Form
 */
public class KmsAppConfigForm extends ExtendForm {

	/**
	 * 模块名称
	 */
	protected String fdModel = null;

	public String getFdModel() {
		return fdModel;
	}

	public void setFdModel(String fdModel) {
		this.fdModel = fdModel;
	}

	protected String fdKey = null;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	protected String fdValue = null;

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	protected String fdLastModifiedTime = null;

	public String getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(String fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdModel = null;
		fdKey = null;
		fdValue = null;
		fdLastModifiedTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsAppConfig.class;
	}

	/**
	 * Static, so it is shared by every instance. It is built on the first getToModelPropertyMap
	 * call, and later calls return the same map.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}
