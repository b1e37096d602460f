package com.selnotix.kmss.common.model;

/**
 * A document with a status ("10" draft, "20" under review, "30" published, ...).
 */
public interface IDocStatusModel extends IBaseModel {

	public String getDocStatus();

	public void setDocStatus(String docStatus);
}
