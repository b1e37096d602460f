package com.selnotix.kmss.km.institution.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.Map;

/**
 * Lock target with a fixed id, so every instance refers to the same lock of the institution
 * signing.
 */
public class KmInstitutionNumberLock implements ComponentLockable {

	public String getFdId() {
		return "kmInstitutionNumberLock";
	}

	/**
	 * Ignored; the id is fixed.
	 */
	public void setFdId(String id) {

	}

	public void recalculateFields() {

	}

	public SysDictModel getSysDictModel() {
		return null;
	}

	public void setSysDictModel(SysDictModel sysDictModel) {

	}

	public Class getFormClass() {
		return null;
	}

	public ModelToFormPropertyMap getToFormPropertyMap() {
		return null;
	}

	public Map<String, String> getDynamicMap() {
		return null;
	}

	public void setVersion(Integer version) {

	}

	/**
	 * Always 1, and setVersion discards its argument, so the version never changes.
	 */
	public Integer getVersion() {
		return 1;
	}

	public Map<String, Object> getCustomPropMap() {
		return null;
	}
}
