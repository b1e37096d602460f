/*
 * Model contract for models that hold a ComponentLockerVersion, adding its getter and setter to
 * IBaseModel.
 */
package com.selnotix.kmss.component.locker.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.component.locker.model.ComponentLockerVersion;

public interface IComponentLockerVersionModel extends IBaseModel {

	public ComponentLockerVersion getComponentLockerVersion();

	public void setComponentLockerVersion(
			ComponentLockerVersion componentLockerVersion);
}
