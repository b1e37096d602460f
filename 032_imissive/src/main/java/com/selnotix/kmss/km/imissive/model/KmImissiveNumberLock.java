/*
 * Wraps a model name as a ComponentLockable so the component locker can key a lock by that name.
 * Apart from the id, its members are fixed stubs.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.Map;

public class KmImissiveNumberLock implements ComponentLockable {
	
	/**
	 * The initial value is always replaced, since the only constructor assigns its argument.
	 */
	private String fdModelName = "123";
	
	public KmImissiveNumberLock(String fdModelName) {
		this.fdModelName = fdModelName;
	}
	
	/**
	 * The id is the model name given to the constructor. setFdId ignores its argument, so the id
	 * never changes.
	 */
	public String getFdId() {
		return fdModelName;
	}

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
	 * The version is always 1, and setVersion stores nothing.
	 */
	public Integer getVersion() {
		return 1;
	}

	public Map<String, Object> getCustomPropMap() {
		return null;
	}

}
