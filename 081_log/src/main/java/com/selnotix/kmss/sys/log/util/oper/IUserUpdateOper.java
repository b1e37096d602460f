/*
 * Update operator contract: the create methods return update-specific types, and putSimple records
 * a field with both its old and new value.
 */
package com.selnotix.kmss.sys.log.util.oper;

public interface IUserUpdateOper extends IUserOper {
	
	public IUserUpdateOper createOper4Model(String modelName, String fdId, String displayName);
	
	public IUserUpdateDetailOper createOper4Detail(String fieldName);
	
	public IUserUpdateDetailOper createOper4Detail(String fieldName, String modelName);

	public IUserUpdateOper createOper4Mechs(String modelName, String fdId, String displayName, String mechModelName);
	
	public IUserUpdateOper putSimple(String fieldName, Object oldValue, Object newValue);
}
