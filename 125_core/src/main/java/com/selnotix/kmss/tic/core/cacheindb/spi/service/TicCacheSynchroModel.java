/*
 * Implements ComponentLockable while holding only an id. Every other method is a no-op or returns
 * null, except getVersion, which always returns 1.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.service;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.Map;

public class TicCacheSynchroModel implements ComponentLockable {

	private String fdId;
	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	@Override
	public void recalculateFields() {

	}

	@Override
	public SysDictModel getSysDictModel() {
		return null;
	}

	@Override
	public void setSysDictModel(SysDictModel sysDictModel) {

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
	public void setVersion(Integer i) {

	}

	/**
	 * Stays 1 whatever setVersion receives, because setVersion discards its argument.
	 */
	@Override
	public Integer getVersion() {
		return 1;
	}

	@Override
	public Map<String, Object> getCustomPropMap() {
		return null;
	}

	public Map<String, Object> getMechanismMap() {
		return null;
	}

	public void setMechanismMap(Map<String, Object> map) {

	}
}
