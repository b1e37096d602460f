/*
 * Persisted model holding a version counter and its update time; getFormClass ties it to
 * ComponentLockerVersionForm for form conversion.
 */
package com.selnotix.kmss.component.locker.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.component.locker.forms.ComponentLockerVersionForm;

import java.util.Date;

public class ComponentLockerVersion extends BaseCoreInnerModel {
	
	private Date fdUpdateTime;

	public Date getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(Date fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	@Override
	public Class getFormClass() {
		return ComponentLockerVersionForm.class;
	}
	
	/**
	 * Starts at 0 on new instances, so an unset version reads as zero rather than null.
	 */
	private Long fdVersion=0l;
	
	public Long getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(Long version) {
		this.fdVersion = version;
	}
	
}
