package com.selnotix.kmss.common.model;

/**
 * A document with a subject.
 */
public interface IDocSubjectModel extends IBaseModel {

	public String getDocSubject();
}
