/*
 * Lockable object with no state of its own: its ID is always "123" and its version always 1, its
 * setters do nothing, and its other accessors return null, so every instance names the same lock
 * target.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.Map;

/**
 * 会议资源加锁对象，固定ID为"123"
 *
 */
public class KmImeetingResLock implements ComponentLockable {

	@Override
	public String getFdId() {
		// Every instance returns this same ID, so all of them refer to one lock.
		return "123";
	}

	/**
	 * Ignored, so the fixed ID cannot be changed.
	 */
	@Override
	public void setFdId(String id) {

	}

	@Override
	public void recalculateFields() {
	}

	@Override
	public SysDictModel getSysDictModel() {
		return null;
	}

	@Override
	public void setSysDictModel(SysDictModel transferBean) {
	}

	@Override
	public Class getFormClass() {
		return null;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		return null;
	}

	@Override
	public Map<String, String> getDynamicMap() {
		return null;
	}

	@Override
	public void setVersion(Integer version) {
	}

	@Override
	public Integer getVersion() {
		return 1;
	}

	@Override
	public Map<String, Object> getCustomPropMap() {
		return null;
	}

}
