/*
 * Form contract for carrying a ComponentLockerInfo through a getter and a setter.
 */
package com.selnotix.kmss.component.locker.interfaces;

public interface ComponentLockerInfoForm {

	public void setLockerInfo(ComponentLockerInfo lockerInfo);
	
	public ComponentLockerInfo getLockerInfo();
}
