/*
 * Flowless modeling record that adds a read count to the base record and points at its own form
 * class. It inherits the base record's model-to-form mapping unchanged.
 */
package com.selnotix.kmss.sys.modeling.main.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppSimpleMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;

/**
 * A record of a modeling form model that runs without a flow. It counts its reads like the flow
 * records do.
 */
public class ModelingAppSimpleMain extends ModelingAppModelMainBase implements InterceptFieldEnabled,
		ISysReadLogAutoSaveModel, ISysNotifyModel {

	private static final long serialVersionUID = 1L;

	private Long docReadCount;

	@Override
	public Long getDocReadCount() {
		return docReadCount;
	}

	@Override
	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	@Override
	public Class getFormClass() {
		return ModelingAppSimpleMainForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Built on the first call and then cached in the static field for the whole class. It copies
	 * the parent's mapping, so the base record's form properties carry over, and since nothing is
	 * added it holds the same entries as the parent's.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
