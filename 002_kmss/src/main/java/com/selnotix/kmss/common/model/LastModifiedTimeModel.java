/*
 * Holds the model's last-change time. The getter and setter only read and write the field, so any
 * stamping of the time has to happen elsewhere.
 */
package com.selnotix.kmss.common.model;

import java.util.Date;

/**
 * A model that records when it was last changed.
 */
public abstract class LastModifiedTimeModel extends BaseModel implements ILastModifiedTimeModel {

	private static final long serialVersionUID = 1L;

	protected Date fdLastModifiedTime;

	@Override
	public Date getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(Date fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}
}
