package com.selnotix.kmss.common.model;

import java.util.Date;

/**
 * A model that records when it was last changed.
 */
public interface ILastModifiedTimeModel extends IBaseModel {

	public Date getFdLastModifiedTime();

	public void setFdLastModifiedTime(Date fdLastModifiedTime);
}
