/*
 * Find-specific operator type; declares nothing beyond IUserOper.
 */
package com.selnotix.kmss.sys.log.util.oper;

public interface IUserFindOper extends IUserOper {
	
}
