/*
 * Holds one count-total row for the form layer: a point in time, a creation time and a Long count,
 * bound to SysModelingBehaviorLogCountTotal through getModelClass. The form-to-model map is built
 * on the first request from the inherited mappings, with docCreateTime added as a no-convert
 * property.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.form;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogCountTotal;

import java.util.Date;

public class SysModelingBehaviorLogCountTotalForm extends ExtendForm {

	/**
	 * Static, so every instance of this form shares the one map once it has been built.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public Class<SysModelingBehaviorLogCountTotal> getModelClass() {
		return SysModelingBehaviorLogCountTotal.class;
	}

	private Date fdPointTime;

	private Date docCreateTime;

	private Long fdCount;

	public Date getFdPointTime() {
		return fdPointTime;
	}

	public void setFdPointTime(Date fdPointTime) {
		this.fdPointTime = fdPointTime;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Long getFdCount() {
		return fdCount;
	}

	public void setFdCount(Long fdCount) {
		this.fdCount = fdCount;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built only while the field is still null, and later calls return that same
		// map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
		}
		return toModelPropertyMap;
	}
}
