/*
 * Model holding the result of a lock check: whether the object is locked, by whom and since when.
 * It is a plain holder with no checks, so the owner and time stay null until they are set.
 */
package com.selnotix.kmss.component.locker.interfaces;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 加锁后信息
 *
 */
public class ComponentLockerInfo extends BaseModel{
	/**
	 * 是否已锁住
	 */
	private boolean locked;
	
	/**
	 * 锁的拥有者
	 */
	private String lockedOwner;
	
	/**
	 * 加锁的时间
	 */
	private Date lockedTime;
	

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getLockedOwner() {
		return lockedOwner;
	}

	public void setLockedOwner(String lockedOwner) {
		this.lockedOwner = lockedOwner;
	}

	public Date getLockedTime() {
		return lockedTime;
	}

	public void setLockedTime(Date lockedTime) {
		this.lockedTime = lockedTime;
	}

	/**
	 * Points the base model at ComponentLockerInfoForm as its form class.
	 */
	@Override
	public Class<?> getFormClass() {
		return ComponentLockerInfoForm.class;
	}

	
	
}
