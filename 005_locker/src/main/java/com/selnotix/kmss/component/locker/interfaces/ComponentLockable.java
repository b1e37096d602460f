/*
 * Lockable model contract: a base model whose Integer version can be read and written.
 */
package com.selnotix.kmss.component.locker.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 *  可加锁
 *
 */
public interface ComponentLockable extends IBaseModel{

	public void setVersion(Integer version);
	
	public Integer getVersion();
}
