/*
 * Primary key checker that adds nothing to its abstract base class.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker;

public class DefaultPrimaryKeyChecker extends AbstractPrimaryKeyChecker {

	public DefaultPrimaryKeyChecker() {
	}

}
