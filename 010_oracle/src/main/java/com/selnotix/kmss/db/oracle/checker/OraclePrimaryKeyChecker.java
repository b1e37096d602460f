/*
 * Reuses the generic primary-key checking unchanged for Oracle.
 */
package com.selnotix.kmss.db.oracle.checker;

import com.selnotix.kmss.sys.admin.dbchecker.checker.AbstractPrimaryKeyChecker;

public class OraclePrimaryKeyChecker extends AbstractPrimaryKeyChecker {
}
