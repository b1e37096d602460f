package com.selnotix.kmss.sys.oms.out.interfaces;

/**
 * One changed organisation element: fdOrgType 1 organisation, 2 department, 8 person.
 */
public interface OrgElementContext {

	String getFdId();

	String getFdName();

	Integer getFdOrgType();

	Boolean getFdIsAvailable();

	OrgElementContext getFdParent();
}
