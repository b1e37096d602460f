/*
 * Adds the login name to a changed organisation element, for elements that are persons.
 */
package com.selnotix.kmss.sys.oms.out.interfaces;

/**
 * A changed person.
 */
public interface OrgPersonContext extends OrgElementContext {

	String getFdLoginName();
}
