/*
 * Update-specific detail operator type; declares nothing beyond IUserDetailOper.
 */
package com.selnotix.kmss.sys.log.util.oper;

public interface IUserUpdateDetailOper extends IUserDetailOper {
	
}
