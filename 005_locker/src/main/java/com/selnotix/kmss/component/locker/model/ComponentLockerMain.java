package com.selnotix.kmss.component.locker.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.component.locker.forms.ComponentLockerMainForm;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;

import java.util.Date;

/**
 * The stored lock of one lockable object: who holds it, since when and for how long (ms).
 */
public class ComponentLockerMain extends BaseModel {

	/**
	 * The id of the lock of a lockable object: the object's own id, so each object has at most one
	 * stored lock.
	 */
	public static String getLockerId(ComponentLockable lockable) {
		return lockable.getFdId();
	}

	private String fdModelId;

	private String fdModelName;

	private Date fdLockedTime;

	private String fdLockerOwner;

	private Long fdTimeout;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public Date getFdLockedTime() {
		return fdLockedTime;
	}

	public void setFdLockedTime(Date fdLockedTime) {
		this.fdLockedTime = fdLockedTime;
	}

	public String getFdLockerOwner() {
		return fdLockerOwner;
	}

	public void setFdLockerOwner(String fdLockerOwner) {
		this.fdLockerOwner = fdLockerOwner;
	}

	public Long getFdTimeout() {
		return fdTimeout;
	}

	public void setFdTimeout(Long fdTimeout) {
		this.fdTimeout = fdTimeout;
	}

	@Override
	public Class getFormClass() {
		return ComponentLockerMainForm.class;
	}
}
